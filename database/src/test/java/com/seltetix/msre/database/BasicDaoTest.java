/*
 * Integration tests for BasicDao against a real table in the DatabaseTestConfig Spring context.
 * Before each test the table is dropped and recreated with an auto-increment id, so every test
 * starts empty. The tests cover which save calls write back the generated key, deletes by key or
 * by named fields, an inherited key with a field that updates skip, and plain named-parameter SQL.
 */
package com.seltetix.msre.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seltetix.msre.common.utils.Maps;
import com.seltetix.msre.database.core.BasicDao;
import com.seltetix.msre.database.entity.AutoUser;
import com.seltetix.msre.database.entity.InheritedKey;
import com.seltetix.msre.database.entity.Unkeyed;
import com.seltetix.msre.database.exception.SeltetixDBException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

@SpringJUnitConfig(DatabaseTestConfig.class)
class BasicDaoTest {

    @Autowired
    BasicDao basicDao;

    @Autowired
    JdbcTemplate jdbcTemplate;

    @BeforeEach
    void createTable() {
        // Dropping first clears any rows left by an earlier test, so counts and first-row reads
        // are exact.
        jdbcTemplate.execute("DROP TABLE IF EXISTS msre_auto_user");
        jdbcTemplate.execute("CREATE TABLE msre_auto_user (id BIGINT AUTO_INCREMENT PRIMARY KEY, user_name VARCHAR(64),"
                + " age INT, gmt_create DATETIME, gmt_modify DATETIME, is_deleted BOOLEAN)");
    }

    @Test
    void saveEntityTakesTheKeyAndBaseSaveOnlyInserts() throws Exception {
        AutoUser saved = (AutoUser) basicDao.saveEntity(new AutoUser("kim", 1));
        AutoUser inserted = new AutoUser("lee", 2);

        // saveEntity returns the entity with the generated id filled in. baseSaveEntity only
        // reports success and leaves the id null.
        assertNotNull(saved.getId());
        assertTrue(basicDao.baseSaveEntity(inserted));
        assertNull(inserted.getId());
        assertTrue(basicDao.batchInsert(Arrays.asList(new AutoUser("moe", 3), new AutoUser("ned", 4))));
        // Four rows in total: one from saveEntity, one from baseSaveEntity, and two from
        // batchInsert.
        assertEquals(4L, basicDao.countQuery("SELECT COUNT(*) FROM msre_auto_user"));
    }

    @Test
    void loadEntityAndDeleteByEntityOrNamedFields() throws Exception {
        AutoUser byKey = (AutoUser) basicDao.saveEntity(new AutoUser("oscar", 5));
        AutoUser byName = (AutoUser) basicDao.saveEntity(new AutoUser("pam", 6));
        // A second row shares pam's age but not her name, so it must survive the deletes by name.
        basicDao.saveEntity(new AutoUser("quinn", 6));

        assertEquals("oscar", ((AutoUser) basicDao.loadEntity(AutoUser.class, byKey.getId())).getUserName());
        assertTrue(basicDao.baseDelete(byKey));
        // loadEntity returns null, not an exception, once the row is gone.
        assertNull(basicDao.loadEntity(AutoUser.class, byKey.getId()));
        // Deleting by userName removes pam's row. Matching on userName and age afterwards finds
        // nothing, so the call returns false.
        assertTrue(basicDao.deleteWithColumn(byName, new String[]{"userName"}));
        assertFalse(basicDao.deleteWithColumn(byName, new String[]{"userName", "age"}));
        // no columns: refused, never a delete of the whole table
        assertThrows(SeltetixDBException.class, () -> basicDao.deleteWithColumn(new Unkeyed.NoFields(),
                new String[]{"userName"}));
        // Only quinn remains, because oscar was deleted by key and pam by name.
        assertEquals("quinn", basicDao.queryForList("SELECT user_name FROM msre_auto_user").get(0).get("user_name"));
    }

    @Test
    void inheritedAutoKeyAndAFieldThatIsNeverUpdated() throws Exception {
        InheritedKey.Member member = new InheritedKey.Member();
        member.setUserName("nora");
        basicDao.saveEntity(member);
        // The test expects the generated id to reach the key field that Member inherits.
        assertNotNull(member.getId());

        member.setUserName("renamed");
        member.setAge(9);
        // Both fields are named for the batch update, yet the stored name stays nora while age
        // becomes 9. The test therefore expects userName to be left out of updates.
        assertTrue(basicDao.batchUpdate(Collections.singletonList(member), new String[]{"userName", "age"}, 10));
        Map<String, Object> row = basicDao.queryForList("SELECT user_name, age FROM msre_auto_user").get(0);
        assertEquals("nora", row.get("user_name"));
        assertEquals(9, row.get("age"));
    }

    @Test
    void plainSqlListsRowsOrEntities() throws Exception {
        basicDao.saveEntity(new AutoUser("rose", 7));
        // simpleMap returns a mutable map, so the name can join the same parameter map.
        Map<String, Object> params = Maps.simpleMap("age", 8);
        params.put("name", "rose");

        // update returns the affected row count, and exactly one row has the name rose.
        assertEquals(1, basicDao.update("UPDATE msre_auto_user SET age = :age WHERE user_name = :name", params));
        // Passing an entity class maps columns onto AutoUser, so age reads back as the updated 8.
        assertEquals(8, ((AutoUser) basicDao.queryForList("SELECT * FROM msre_auto_user", AutoUser.class).get(0))
                .getAge());
        // The unused name entry is tolerated when the SQL refers only to :age.
        assertEquals(1, basicDao.queryForList("SELECT * FROM msre_auto_user WHERE age = :age", params).size());
        assertEquals("rose", ((AutoUser) basicDao.queryForList("SELECT * FROM msre_auto_user WHERE age = :age", params,
                AutoUser.class).get(0)).getUserName());
    }
}
