/*
 * Wraps one SQL statement and a JdbcTemplate as a Callable, so an executor can run the statement
 * on another thread.
 */
package com.seltetix.msre.database.thread;

import com.seltetix.msre.common.model.Result;

import java.util.concurrent.Callable;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * SQL执行任务
 */
public class SQLExecuteTask implements Callable<Result> {

    private String sql;

    private JdbcTemplate jdbcTemplate;

    public SQLExecuteTask(String sql, JdbcTemplate jdbcTemplate) {
        this.sql = sql;
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public Result call() {
        // A failing statement throws out of call, so the success Result is returned only after
        // execute completes.
        jdbcTemplate.execute(sql);
        return new Result(true, "success");
    }
}
