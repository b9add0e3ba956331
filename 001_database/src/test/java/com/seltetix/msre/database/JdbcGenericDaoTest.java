package com.seltetix.msre.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.seltetix.msre.database.core.intf.GenericDao;
import com.seltetix.msre.database.entity.AutoUser;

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
    JdbcTemplate jdbcTemplate;

    @BeforeEach
    void createTable() {
        jdbcTemplate.execute("DROP TABLE IF EXISTS msre_auto_user");
        jdbcTemplate.execute("CREATE TABLE msre_auto_user (id BIGINT AUTO_INCREMENT PRIMARY KEY, user_name VARCHAR(64),"
                + " age INT, gmt_create DATETIME, gmt_modify DATETIME, is_deleted BOOLEAN)");
    }

    @Test
    void saveTakesTheAutoKeyAndGetReadsTheEntityBack() throws Exception {
        AutoUser user = new AutoUser("alice", 30);
        dao.save(user);

        assertNotNull(user.getId());
        AutoUser read = dao.get(AutoUser.class, user.getId());
        assertEquals("alice", read.getUserName());
        assertEquals(30, read.getAge());
        assertNotNull(read.getGmtCreate());
        assertNotNull(read.getGmtModify());
        assertFalse(read.getDeleted());
    }
}
