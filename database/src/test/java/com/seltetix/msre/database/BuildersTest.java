/*
 * Unit tests for the SQL helpers that need no database. They cover SQLBuilder statements for an
 * annotated entity, raw and named QueryBuilder output, ParamBuilder values, the IN and LIKE
 * helpers, and EntityConvertor row mapping. Expected strings are compared exactly, including the
 * double space after ORDER BY, so any spacing change in the builders fails these tests.
 */
package com.seltetix.msre.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seltetix.msre.common.enums.Relation;
import com.seltetix.msre.common.model.Pager;
import com.seltetix.msre.common.model.Param;
import com.seltetix.msre.common.model.Sign;
import com.seltetix.msre.common.utils.Maps;
import com.seltetix.msre.database.builder.INBuilder;
import com.seltetix.msre.database.builder.LikeBuilder;
import com.seltetix.msre.database.builder.ParamBuilder;
import com.seltetix.msre.database.builder.QueryBuilder;
import com.seltetix.msre.database.builder.SQLBuilder;
import com.seltetix.msre.database.convertor.EntityConvertor;
import com.seltetix.msre.database.entity.Annotated;
import com.seltetix.msre.database.entity.AutoUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class BuildersTest {

    /**
     * Builds a leaf Param whose map holds a single field and value.
     */
    private static Param param(String field, Object value, Sign sign, Relation relation) {
        return new Param(Maps.simpleMap(field, value), sign, relation);
    }

    @Test
    void ignoreAnnotationsDecideTheColumnsOfEachStatement() {
        SQLBuilder builder = new SQLBuilder();
        String insert = builder.buildInsert(Annotated.class);
        String update = builder.buildUpdate(Annotated.class);
        String select = builder.buildSelect(Annotated.class);

        // The expected insert has renamed_col, no_update and ignore_update. It lacks no_insert,
        // no_all, ignore_default and ignore_all.
        for (String column : new String[]{"renamed_col", "no_update", "ignore_update"}) {
            assertTrue(insert.contains(column), column);
        }
        for (String column : new String[]{"no_insert", "no_all", "ignore_default", "ignore_all"}) {
            assertFalse(insert.contains(column), column);
        }
        // Update columns appear as name= pairs; no_update, no_all, ignore_update and ignore_all
        // are absent.
        for (String column : new String[]{"renamed_col=", "no_insert=", "ignore_default="}) {
            assertTrue(update.contains(column), column);
        }
        for (String column : new String[]{"no_update", "no_all", "ignore_update", "ignore_all"}) {
            assertFalse(update.contains(column), column);
        }
        // The update ends with the key condition and a trailing space.
        assertTrue(update.endsWith("WHERE id=:id "));
        // The select list is upper case; only NO_ALL and IGNORE_ALL are missing from it.
        assertTrue(select.contains("NO_INSERT,NO_UPDATE,") && select.contains("IGNORE_UPDATE"));
        assertFalse(select.contains("NO_ALL") || select.contains("IGNORE_ALL"));
    }

    @Test
    void rawQueryQuotesEveryValueAndSorts() {
        List<Param> params = Arrays.asList(
                param("userName", "o'hara", Sign.EQ, Relation.AND),
                param("nickName", "a_b", Sign.LK, Relation.OR),
                param("userName", "o'hara, ann", Sign.IN, Relation.AND),
                param("age", null, Sign.NUL, Relation.AND),
                param("age", 3, Sign.GET, Relation.AND),
                param("enabled", true, Sign.EQ, Relation.AND));

        // Raw form: every value is quoted with inner quotes doubled, so o'hara becomes 'o''hara',
        // and even the number 3 becomes '3', while true stays bare. LIKE wraps the value in % and
        // escapes _ with !, declaring escape '!'. IN splits "o'hara, ann" at the comma and trims
        // each part. Fields become snake_case columns prefixed with the alias u, and sort value
        // "0" gives ASC.
        assertEquals("SELECT * FROM t u WHERE 1=1 AND u.user_name = 'o''hara' OR u.nick_name LIKE '%a!_b%' escape '!'"
                        + " AND u.user_name IN ('o''hara','ann') AND u.age IS NULL AND u.age >= '3' AND u.enabled = true ORDER BY  u.age ASC",
                QueryBuilder.buildRaw("SELECT * FROM t u WHERE 1=1", params, Collections.singletonMap("age", "0"), "u"));
    }

    @Test
    void namedQueryAndItsParameters() {
        Param like = param("userName", "ann", Sign.LK, Relation.AND);
        Param sub = new Param(Arrays.asList(param("age", 1, Sign.LET, Relation.AND),
                param("level", 2, Sign.GET, Relation.OR)), Relation.AND);
        Map<String, String> sorter = new LinkedHashMap<>();
        // LinkedHashMap fixes the sort order as age first, then userName.
        sorter.put("age", "1");
        sorter.put("userName", "0");
        Pager pager = new Pager(3, 5, Arrays.asList(like, sub), sorter);

        // Named form: the leaf becomes :userName, and the group is wrapped in parentheses joined
        // by its own AND and OR. Sort "1" gives DESC, and the empty alias adds no prefix. Page 3
        // of 5 rows gives LIMIT 10,5, since the offset is (3-1)*5.
        assertEquals("SELECT * FROM t WHERE 1=1 AND user_name LIKE :userName AND ( age <= :age  OR level >= :level  )"
                + " ORDER BY  age DESC, user_name ASC LIMIT 10,5", QueryBuilder.build("SELECT * FROM t WHERE 1=1", pager, ""));
        // ParamBuilder wraps the LIKE value as %ann%; an empty Optional gives an empty map.
        assertEquals(Maps.simpleMap("userName", "%ann%"), ParamBuilder.build(Optional.of(Collections.singletonList(like))));
        assertEquals(new HashMap<>(), ParamBuilder.build(Optional.empty()));
    }

    @Test
    void smallHelpers() {
        Map<String, Object> values = Maps.simpleMap("a", 1);
        // b holds null and is expected to be left out, so only a gets a placeholder after WHERE
        // 1=1.
        values.put("b", null);
        assertEquals("SELECT * FROM t WHERE 1=1 AND a= :a", QueryBuilder.buildByPlaceHolder("SELECT * FROM t", values));
        // The blank group name is skipped, and the rest are joined by commas.
        assertEquals("SELECT a FROM t GROUP BY a,b", QueryBuilder.buildGroup("SELECT a FROM t", Arrays.asList("a", "", "b")));
        // Page 0 with 0 rows is expected to become LIMIT 0,10.
        assertEquals(" LIMIT 0,10", QueryBuilder.buildPage(0, 0));
        // A null sorter yields an empty string.
        assertEquals("", QueryBuilder.buildSort(null, ""));
        // IN values are quoted with inner quotes doubled; an empty list appends nothing to the
        // prefix.
        assertEquals("id IN ( 'a','o''b')", INBuilder.append("id IN (", new String[]{"a", "o'b"}) + ")");
        assertEquals("id IN (", INBuilder.append("id IN (", Collections.<String>emptyList()));
        // left appends %, right prepends it, and full of an empty string gives a single %.
        assertEquals("a%", LikeBuilder.left("a"));
        assertEquals("%a", LikeBuilder.right("a"));
        assertEquals("%", LikeBuilder.full(""));
    }

    @Test
    void rowsBecomeEntities() throws Exception {
        Map<String, Object> row = new HashMap<>();
        row.put("id", 7L);
        row.put("user_name", "sam");
        // is_deleted arrives as "0", "TRUE" and 1, covering string, word and number forms.
        row.put("is_deleted", "0");
        Map<String, Object> deletedRow = new HashMap<>(row);
        deletedRow.put("is_deleted", "TRUE");
        Map<String, Object> numericRow = new HashMap<>(row);
        numericRow.put("is_deleted", 1);
        EntityConvertor<AutoUser> convertor = new EntityConvertor<>();

        List<AutoUser> users = convertor.mapToList(Arrays.asList(row, deletedRow, numericRow), AutoUser.class);
        // Snake-case columns fill camel-case fields. "0" reads as false, while "TRUE" and 1 read
        // as true.
        assertEquals(7L, users.get(0).getId());
        assertEquals("sam", users.get(0).getUserName());
        assertFalse(users.get(0).getDeleted());
        assertTrue(users.get(1).getDeleted());
        assertTrue(users.get(2).getDeleted());
        // A row with no known column is expected to throw, and an empty list throws
        // IllegalArgumentException.
        assertThrows(Exception.class, () -> convertor.mapToEntity(Maps.simpleMap("other", 1), AutoUser.class));
        assertThrows(IllegalArgumentException.class, () -> convertor.mapToList(Collections.emptyList(), AutoUser.class));
    }
}
