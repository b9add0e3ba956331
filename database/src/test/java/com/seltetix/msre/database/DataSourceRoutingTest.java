/*
 * Checks that methods marked `DataSourceSwitch(slave = true)` run their queries on the slave
 * database while every other call reaches the master. `Config` builds a `DynamicDataSource` with
 * Master and Slave targets, which are two databases on the same MariaDB server. It hands that
 * source to `Reader` through a `JdbcTemplate`, and turns on AspectJ auto-proxying so annotated
 * calls on the `Reader` bean can be intercepted. Each check runs `SELECT DATABASE()` to learn
 * which target answered.
 */
package com.seltetix.msre.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.seltetix.msre.database.datasource.DataSourceSwitch;
import com.seltetix.msre.database.datasource.DynamicDataSource;
import com.seltetix.msre.database.enums.DataSourceCategory;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

@SpringJUnitConfig(DataSourceRoutingTest.Config.class)
class DataSourceRoutingTest {

    @Configuration
    @EnableAspectJAutoProxy
    @ComponentScan("com.seltetix.msre.database.datasource")
    static class Config {

        @Bean
        public DataSource dataSource() {
            // The slave database must exist before its `DataSource` is used, so it is created
            // first over a connection to the test database.
            new JdbcTemplate(DatabaseTestConfig.mariadb("test")).execute("CREATE DATABASE IF NOT EXISTS test_slave");
            DynamicDataSource dataSource = new DynamicDataSource();
            Map<Object, Object> targets = new HashMap<>();
            targets.put(DataSourceCategory.Master, DatabaseTestConfig.mariadb("test"));
            targets.put(DataSourceCategory.Slave, DatabaseTestConfig.mariadb("test_slave"));
            dataSource.setTargetDataSources(targets);
            // Calls with no switch in effect fall back to this default, which is why a plain
            // `database()` call answers `test`.
            dataSource.setDefaultTargetDataSource(targets.get(DataSourceCategory.Master));
            return dataSource;
        }

        @Bean
        public Reader reader(DataSource dataSource) {
            return new Reader(new JdbcTemplate(dataSource));
        }
    }

    public static class Reader {

        private final JdbcTemplate jdbcTemplate;

        public Reader(JdbcTemplate jdbcTemplate) {
            this.jdbcTemplate = jdbcTemplate;
        }

        @DataSourceSwitch(slave = true)
        public String onSlave() {
            return database();
        }

        @DataSourceSwitch(slave = true)
        public String failOnSlave() {
            throw new IllegalStateException(database());
        }

        @DataSourceSwitch
        public String onMaster() {
            return database();
        }

        public String database() {
            return jdbcTemplate.queryForObject("SELECT DATABASE()", String.class);
        }
    }

    @Autowired
    Reader reader;

    @Test
    void markedMethodsReadTheSlaveAndOthersTheMaster() {
        assertEquals("test_slave", reader.onSlave());
        // A plain call right after a slave call must reach the master again, so the choice must
        // not outlast the marked method.
        assertEquals("test", reader.database());
        assertEquals("test", reader.onMaster());
        // The exception message holds the name read inside the throwing method, and the next plain
        // call must be back on the master, so the switch has to be undone when the marked method
        // throws as well.
        assertEquals("test_slave", assertThrows(IllegalStateException.class, reader::failOnSlave).getMessage());
        assertEquals("test", reader.database());
    }
}
