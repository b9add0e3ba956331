/*
 * Gives tests a Spring context that scans the whole database package, with the one `DataSource`
 * from `mariadb` feeding both templates. Other tests call `mariadb` directly to reach other
 * databases on the same server.
 */
package com.seltetix.msre.database;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * What a caller hands the DAO layer: a MariaDB DataSource and both templates.
 */
@Configuration
@ComponentScan("com.seltetix.msre.database")
public class DatabaseTestConfig {

    /**
     * The host and port, user and password come from the `db.host`, `db.user` and `db.password`
     * system properties, with local defaults. The source is a `DriverManagerDataSource`, so each
     * connection request opens a new connection.
     */
    public static DataSource mariadb(String database) {
        return new DriverManagerDataSource("jdbc:mariadb://" + System.getProperty("db.host", "127.0.0.1:3306") + "/"
                + database, System.getProperty("db.user", "root"), System.getProperty("db.password", ""));
    }

    @Bean
    public DataSource dataSource() {
        return mariadb("test");
    }

    @Bean
    public JdbcTemplate jdbcTemplate(DataSource dataSource) {
        return new JdbcTemplate(dataSource);
    }

    @Bean
    public NamedParameterJdbcTemplate npJdbcTemplate(DataSource dataSource) {
        return new NamedParameterJdbcTemplate(dataSource);
    }
}
