/*
 * Exercises the generic DAO against a live MariaDB with three entity types keyed in different
 * ways: an auto-increment Long, a generated UUID string and a code set by the caller. Each test
 * first drops and recreates the three tables, so counts and ids depend only on that test's own
 * saves. The cases cover saving, batch writes, updates, hard and soft deletes, lookups by key or
 * by condition, raw named-parameter SQL, refusal of entities without a single key, the separator
 * check, and paged queries built from `Pager` and `Param`.
 */
package com.seltetix.msre.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seltetix.msre.common.enums.Relation;
import com.seltetix.msre.common.model.Pager;
import com.seltetix.msre.common.model.Param;
import com.seltetix.msre.common.model.Sign;
import com.seltetix.msre.common.utils.Maps;
import com.seltetix.msre.database.core.intf.GenericDao;
import com.seltetix.msre.database.exception.SeltetixDBException;
import com.seltetix.msre.database.entity.AutoUser;
import com.seltetix.msre.database.entity.SelfItem;
import com.seltetix.msre.database.entity.Unkeyed;
import com.seltetix.msre.database.entity.UuidItem;
import com.seltetix.msre.database.utils.Conditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

@SpringJUnitConfig(DatabaseTestConfig.class)
class JdbcGenericDaoTest {

    @Autowired
    GenericDao<AutoUser, Long> dao;

    @Autowired
    GenericDao<UuidItem, String> uuidDao;

    @Autowired
    GenericDao<SelfItem, String> selfDao;

    @Autowired
    JdbcTemplate jdbcTemplate;

    @BeforeEach
    void createTables() {
        // These audit columns are shared by all three tables; the save test expects them filled,
        // with `is_deleted` false.
        String stamps = ", gmt_create DATETIME, gmt_modify DATETIME, is_deleted BOOLEAN)";
        // Dropping first empties every table and restarts the auto-increment counter.
        jdbcTemplate.execute("DROP TABLE IF EXISTS msre_auto_user, msre_uuid_item, msre_self_item");
        jdbcTemplate.execute("CREATE TABLE msre_auto_user (id BIGINT AUTO_INCREMENT PRIMARY KEY, user_name VARCHAR(64),"
                + " age INT" + stamps);
        jdbcTemplate.execute("CREATE TABLE msre_uuid_item (id VARCHAR(32) PRIMARY KEY, title VARCHAR(64)" + stamps);
        jdbcTemplate.execute("CREATE TABLE msre_self_item (code VARCHAR(32) PRIMARY KEY, title VARCHAR(64)" + stamps);
    }

    /**
     * Returns the same object, into which save has written the generated id.
     */
    private AutoUser saved(String name, Integer age) throws Exception {
        AutoUser user = new AutoUser(name, age);
        dao.save(user);
        return user;
    }

    private List<String> names(List<AutoUser> users) {
        return users.stream().map(AutoUser::getUserName).collect(Collectors.toList());
    }

    @Test
    void saveTakesTheAutoKeyAndGetReadsTheEntityBack() throws Exception {
        AutoUser user = saved("alice", 30);

        // `save` writes the auto key back into the entity, and `get` then returns the row with
        // both times set and the deleted flag false.
        assertNotNull(user.getId());
        AutoUser read = dao.get(AutoUser.class, user.getId());
        assertEquals("alice", read.getUserName());
        assertEquals(30, read.getAge());
        assertNotNull(read.getGmtCreate());
        assertNotNull(read.getGmtModify());
        assertFalse(read.getDeleted());
    }

    @Test
    void saveMakesUuidKeysAndKeepsSelfKeys() throws Exception {
        UuidItem uuidItem = new UuidItem();
        uuidItem.setTitle("made");
        uuidDao.save(uuidItem);
        SelfItem selfItem = new SelfItem();
        selfItem.setCode("own-code");
        selfItem.setTitle("kept");
        selfDao.save(selfItem);

        // The UUID strategy fills a 32-character key, which fits the `VARCHAR(32)` column, while
        // the SELF strategy keeps the caller's code.
        assertEquals(32, uuidItem.getId().length());
        assertEquals("made", uuidDao.get(UuidItem.class, uuidItem.getId()).getTitle());
        assertEquals("own-code", selfItem.getCode());
        assertEquals("kept", selfDao.load(SelfItem.class, "own-code").getTitle());
    }

    @Test
    void batchSaveWritesEveryChunk() throws Exception {
        List<AutoUser> users = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Each name holds a quote and a trailing backslash, so the read-back below shows that
            // both survive batch writing.
            users.add(new AutoUser("it's " + i + "\\", i));
        }

        // Five users in chunks of two make three chunks of 2, 2 and 1. The count of 5 and the rows
        // for ages 0 and 4 show that the short last chunk is written too.
        assertTrue(dao.batchSave(users, 2));
        assertEquals(5L, dao.countQuery("SELECT COUNT(*) FROM msre_auto_user WHERE is_deleted = false", null));
        assertEquals(Arrays.asList("it's 0\\", "it's 4\\"), jdbcTemplate.queryForList(
                "SELECT user_name FROM msre_auto_user WHERE age IN (0, 4) ORDER BY age", String.class));
    }

    @Test
    void emptyBatchIsRefused() {
        assertThrows(Exception.class, () -> dao.batchSave(Collections.emptyList(), 10));
    }

    @Test
    void updateWritesAllColumnsOrOnlyTheNamedFields() throws Exception {
        AutoUser user = saved("bob", 20);
        user.setUserName("robert");
        user.setAge(21);
        assertTrue(dao.update(user));

        user.setUserName("ignored");
        user.setAge(22);
        // With a field list only `age` is written, so the name stays `robert` and the `ignored`
        // value never reaches the row.
        assertTrue(dao.update(user, new String[]{"age"}));

        AutoUser read = dao.get(AutoUser.class, user.getId());
        assertEquals("robert", read.getUserName());
        assertEquals(22, read.getAge());

        // a loaded entity's modify time is refreshed too
        jdbcTemplate.update("UPDATE msre_auto_user SET gmt_modify = '2000-01-01'");
        AutoUser loaded = dao.get(AutoUser.class, user.getId());
        assertTrue(dao.update(loaded));
        // The raw `UPDATE` pushed `gmt_modify` far back, so a value later than this cutoff shows
        // that `update` set a new modify time rather than keeping the loaded one.
        assertTrue(dao.get(AutoUser.class, user.getId()).getGmtModify().after(new Date(1000000000000L)));
    }

    @Test
    void batchUpdateWritesAllOrNamedFieldsByKey() throws Exception {
        AutoUser first = saved("first", 1);
        AutoUser second = saved("second", 2);
        first.setAge(10);
        second.setAge(20);
        second.setUserName("second\\");
        // A chunk size of 1 puts each entity in its own batch; the backslash in `second`'s name
        // must come back unchanged.
        assertTrue(dao.batchUpdate(Arrays.asList(first, second), 1));

        first.setUserName("not written");
        first.setAge(11);
        // Only `age` is written for `first`, so its stored name stays `first`.
        assertTrue(dao.batchUpdate(Collections.singletonList(first), new String[]{"age"}, 10));

        assertEquals("first", dao.get(AutoUser.class, first.getId()).getUserName());
        assertEquals(11, dao.get(AutoUser.class, first.getId()).getAge());
        assertEquals(20, dao.get(AutoUser.class, second.getId()).getAge());
        assertEquals("second\\", dao.get(AutoUser.class, second.getId()).getUserName());
    }

    @Test
    void deleteRemovesTheRowAndRemoveOnlyMarksIt() throws Exception {
        AutoUser gone = saved("gone", 1);
        AutoUser marked = saved("marked", 2);

        // `delete` drops the row, so `load` then gives null and a second `delete` reports false.
        // `remove` keeps the row and only sets the deleted flag, so `get` still finds it.
        assertTrue(dao.delete(AutoUser.class, gone.getId()));
        assertTrue(dao.remove(AutoUser.class, marked.getId()));

        assertNull(dao.load(AutoUser.class, gone.getId()));
        assertTrue(dao.get(AutoUser.class, marked.getId()).getDeleted());
        assertFalse(dao.delete(AutoUser.class, gone.getId()));
    }

    @Test
    void readOneByKeyOrByCondition() throws Exception {
        AutoUser user = saved("carol", 40);
        saved("dave", 40);

        assertEquals("carol", dao.load(AutoUser.class, user.getId()).getUserName());
        // The condition names the field `userName`, while the parameter map is keyed by the column
        // `user_name`; the same pairing appears in the later tests.
        assertEquals(user.getId(), dao.queryForEntity(AutoUser.class, Conditions.simple("userName", Sign.EQ),
                Maps.simpleMap("user_name", "carol")).getId());
        // get and queryForEntity refuse no row and more than one; load gives null for no row
        assertNull(dao.load(AutoUser.class, -1L));
        assertThrows(IllegalArgumentException.class, () -> dao.get(AutoUser.class, -1L));
        // Both saved users are 40, so this condition matches two rows and must be refused.
        assertThrows(IllegalArgumentException.class, () -> dao.queryForEntity(AutoUser.class,
                Conditions.simple("age", Sign.EQ), Maps.simpleMap("age", 40)));
    }

    @Test
    void listAndCountByConditions() throws Exception {
        saved("erin", 18);
        saved("frank", 30);
        saved("gina", null);
        saved("hank", 50);
        Conditions conditions = new Conditions().add(Relation.AND, "age", Sign.LET)
                .add(Relation.OR, "userName", Sign.EQ).add(Relation.OR, "age", Sign.NUL);
        Map<String, Object> params = Maps.simpleMap("age", 40);
        params.put("user_name", "erin");

        // Out of four rows only `erin` is expected, and `count` must agree with the list for the
        // same conditions and parameters.
        assertEquals(Collections.singletonList("erin"), names(dao.queryForList(AutoUser.class, conditions, params)));
        assertEquals(1L, dao.count(AutoUser.class, conditions, params));
        // no conditions: every row
        assertEquals(4, dao.queryForList(AutoUser.class, new Conditions(), null).size());
        // A null parameter map is accepted when the conditions are empty, for both listing and
        // counting.
        assertEquals(4L, dao.count(AutoUser.class, new Conditions(), null));
    }

    @Test
    void plainSql() throws Exception {
        saved("ivan", 1);
        // Without parameters `execute` rewrites every row; the named update then returns its
        // affected row count, 1.
        dao.execute("UPDATE msre_auto_user SET age = 2");
        Map<String, Object> params = Maps.simpleMap("age", 3);
        params.put("name", "ivan");
        assertEquals(1, dao.execute("UPDATE msre_auto_user SET age = :age WHERE user_name = :name", params));

        // Without an entity type, `list` gives maps keyed by column name; with `AutoUser` the
        // columns are mapped onto fields, with `user_name` landing in `userName`.
        assertEquals(3, dao.list("SELECT age FROM msre_auto_user").get(0).get("age"));
        assertEquals("ivan", dao.list(AutoUser.class, "SELECT * FROM msre_auto_user").get(0).getUserName());
        assertEquals(1, dao.list("SELECT * FROM msre_auto_user WHERE age = :age", params).size());
        assertEquals(1, dao.list(AutoUser.class, "SELECT * FROM msre_auto_user WHERE age = :age", params).size());
        assertEquals(1L, dao.countQuery("SELECT COUNT(*) FROM msre_auto_user WHERE age = :age", params));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void entitiesWithoutASingleKeyAreRefusedByKeyJobs() {
        // A raw reference lets other entity types be passed to the `AutoUser` DAO, so the refusals
        // depend only on each entity's key layout.
        GenericDao anyDao = dao;
        // `NoKey` declares no PK, so `delete` and `batchUpdate` raise `SeltetixDBException`;
        // `TwoKeys` declares two, and `load` raises `IllegalArgumentException` instead.
        assertThrows(SeltetixDBException.class, () -> anyDao.delete(Unkeyed.NoKey.class, 1L));
        assertThrows(SeltetixDBException.class, () -> anyDao.batchUpdate(
                Collections.singletonList(new Unkeyed.NoKey()), 10));
        assertThrows(IllegalArgumentException.class, () -> anyDao.load(Unkeyed.TwoKeys.class, 1L));
    }

    @Test
    void injectionCheckRefusesSeparatorsInSqlAndValues() {
        // An `IllegalArgumentException` is expected both for a semicolon in the statement text and
        // for a quote and semicolon inside a bound value.
        assertThrows(IllegalArgumentException.class, () -> dao.list("SELECT 1; DROP TABLE msre_auto_user"));
        assertThrows(IllegalArgumentException.class, () -> dao.execute(
                "UPDATE msre_auto_user SET user_name = :name", Maps.simpleMap("name", "x'; DROP TABLE t --")));
    }

    /**
     * One row per page, with the sort map giving `age` the value `"1"`.
     */
    private Pager pager(int page, Param... params) {
        return new Pager(page, 1, Arrays.asList(params), Collections.singletonMap("age", "1"));
    }

    private Param param(String field, Object value, Sign sign) {
        return new Param(Maps.simpleMap(field, value), sign, Relation.AND);
    }

    @Test
    void pageFiltersSortsAndPages() throws Exception {
        saved("ann", 20);
        saved("bob", 30);
        saved("bo_x", 40);
        saved("carl", null);

        // The `LK b` and `GET 30` filters keep `bob` (30) and `bo_x` (40). With one row per page,
        // page 1 holds `bo_x` and page 2 holds `bob`, so this sort puts the higher age first.
        assertEquals(Collections.singletonList("bo_x"), names(dao.page(AutoUser.class,
                pager(1, param("userName", "b", Sign.LK), param("age", 30, Sign.GET)))));
        assertEquals(Collections.singletonList("bob"), names(dao.page(AutoUser.class,
                pager(2, param("userName", "b", Sign.LK), param("age", 30, Sign.GET)))));
        // If the underscore acted as a wildcard, `o_` would also match the `ob` in `bob`. Only
        // `bo_x` is expected, so the underscore must match only itself.
        assertEquals(Collections.singletonList("bo_x"), names(dao.page(AutoUser.class,
                pager(1, param("userName", "o_", Sign.LK)))));
        // `NUL` with a null value picks `carl`, the one user saved without an age.
        assertEquals(Collections.singletonList("carl"), names(dao.page(AutoUser.class,
                pager(1, param("age", null, Sign.NUL)))));
        assertEquals(Collections.singletonList("ann"), names(dao.page(AutoUser.class,
                pager(1, param("age", 20, Sign.LET), param("userName", "ann", Sign.EQ)))));
        // The nested `Param` groups two OR terms, name `ann` or age 40, under an outer AND. With
        // ten rows per page both matches come back, `bo_x` (40) ahead of `ann` (20) under the age
        // sort.
        Param either = new Param(Arrays.asList(new Param(Maps.simpleMap("userName", "ann"), Sign.EQ, Relation.OR),
                new Param(Maps.simpleMap("age", 40), Sign.EQ, Relation.OR)), Relation.AND);
        assertEquals(Arrays.asList("bo_x", "ann"), names(dao.page(AutoUser.class,
                new Pager(1, 10, Collections.singletonList(either), Collections.singletonMap("age", "1")))));
    }
}
