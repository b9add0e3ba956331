/*
 * Splits a list of entities into consecutive slices, builds one multi-row INSERT or UPDATE
 * statement per slice, and runs those statements concurrently on a thread pool that each call
 * creates for itself. Table name, column fields and key strategy are read once from the first
 * non-null element through the EntityProcessor, and every slice is built with them. Results are
 * collected from an ExecutorCompletionService as the tasks finish, and the first unsuccessful
 * slice makes the whole call return a failing Result. Both batch methods share the JdbcTemplate
 * and processor fields, which the setters can replace.
 */
package com.seltetix.msre.database.engine;

import com.seltetix.msre.common.model.Result;
import com.seltetix.msre.common.utils.Lists;
import com.seltetix.msre.database.builder.BatchInsertSQLBuilder;
import com.seltetix.msre.database.builder.BatchSQLBuilder;
import com.seltetix.msre.database.builder.BatchUpdateSQLBuilder;
import com.seltetix.msre.database.convertor.EntityProcessor;
import com.seltetix.msre.database.exception.SeltetixDBException;
import com.seltetix.msre.database.thread.SQLExecuteTask;
import com.seltetix.msre.metadata.meta.ColumnField;
import com.seltetix.msre.metadata.meta.PKStrategy;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StringUtils;

/**
 * The type Batch engine.
 *
 */
public class BatchEngine {

    /**
     * The Logger.
     */
    private static Logger logger = LoggerFactory.getLogger(BatchEngine.class);

    /**
     * The Core pool size.
     */
    private static int corePoolSize = Runtime.getRuntime().availableProcessors() * 5;

    /**
     * The constant DEFAULT_SIZE.
     */
    private static Integer DEFAULT_SIZE = 1000;

    /**
     * The Jdbc template.
     */
    private JdbcTemplate jdbcTemplate;

    /**
     * The Processor.
     */
    private EntityProcessor processor;


    /**
     * Instantiates a new Batch engine.
     *
     * @param jdbcTemplate the jdbc template
     * @param processor    the processor
     */
    public BatchEngine(JdbcTemplate jdbcTemplate, EntityProcessor processor) {
        this.jdbcTemplate = jdbcTemplate;
        this.processor = processor;
    }

    /**
     * Batch insert.
     * <p>
     * 按照顺序将新增语句分割为多段，提交到线程池并发执行
     *
     * @param objects   the objects
     * @param batchSize the batch size
     * @return the result
     * @throws SeltetixDBException the seltetix db exception
     */
    public Result batchInsert(List<?> objects, Integer batchSize) throws SeltetixDBException {
        // Rejects a list whose items are all null, so the findFirst().get() below has an element
        // to return.
        checkNull(objects);
        // A null or non-positive size falls back to DEFAULT_SIZE (1000); a zero size would
        // otherwise divide by zero in the slice arithmetic.
        if (null == batchSize || batchSize <= 0) {
            batchSize = DEFAULT_SIZE;
        }
        Object object = objects.stream().filter(Objects::nonNull).findFirst().get();
        PKStrategy strategy = processor.getPkStrategy(object);
        List<ColumnField> columnFields = processor.loadColumnField(object.getClass());
        String tableName = processor.loadTableName(object.getClass());
        BatchSQLBuilder batchSQLBuilder = new BatchInsertSQLBuilder(strategy, columnFields, tableName);
        int size = objects.size();
        int remainder = size % batchSize;
        int fullBatches = size / batchSize;
        // Ceiling division gives the slice count: with 2500 objects and a batch of 1000,
        // fullBatches is 2 and remainder is 500, so step is 3 and the slices are [0,1000),
        // [1000,2000) and [2000,2500).
        int step = (remainder == 0 ? fullBatches : fullBatches + 1);
        int startIndex = 0;
        int stopIndex = 0;
        //线程池创建
        ExecutorService executor = new ThreadPoolExecutor(corePoolSize, corePoolSize, 30, TimeUnit.SECONDS, new LinkedBlockingDeque<>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r);
            }
        });
        CompletionService<Result> completionService = new ExecutorCompletionService<>(executor);
        // The statement head is built once and prepended to each slice's value list.
        String prefix = batchSQLBuilder.buildPrefix();
        String values = null;
        int submitted = 0;
        //多线程执行，每段插入batchSize行数据
        for (int i = 0; i < step; i++) {
            startIndex = i * batchSize;
            stopIndex = (i + 1) * batchSize;
            // Clamps the last slice to the list size so subList does not go past the end.
            if (stopIndex >= size) {
                stopIndex = size;
            }
            values = batchSQLBuilder.buildValues(objects.subList(startIndex, stopIndex));
            // A slice whose values come out empty is skipped without being counted, so submitted
            // holds exactly the number of queued tasks that the wait loop below expects.
            if (StringUtils.isEmpty(values)) {
                logger.warn("No values exist！");
                continue;
            }
            String insertSql = prefix + values;
            completionService.submit(new SQLExecuteTask(insertSql, jdbcTemplate));
            submitted++;
        }
        try {
            int index = 0;
            //整体返回值判断是否正确
            while (index < submitted) {
                Future<Result> future = completionService.take();
                Result result = future.get();
                if (!result.isSuccess()) {
                    return new Result(false, "批量添加失败！");
                }
                index++;
            }
        } catch (InterruptedException | ExecutionException e) {
            logger.error("batch insert error:", e);
            return new Result(false, "批量添加异常！");
        } finally {
            // Runs on every exit path, so the per-call pool stops taking work and its threads end
            // once queued slices finish.
            executor.shutdown();
        }
        return new Result(true, "批量添加成功！");
    }

    /**
     * Batch update.
     * <p>
     * 按照顺序将更新语句分割为多段，提交到线程池并发执行
     *
     * @param objects   the objects
     * @param fields    the fields
     * @param batchSize the batch size
     * @return the result
     * @throws SeltetixDBException the seltetix db exception
     */
    public Result batchUpdate(List<?> objects, String[] fields, Integer batchSize) throws SeltetixDBException {
        checkNull(objects);
        if (null == batchSize || batchSize <= 0) {
            batchSize = DEFAULT_SIZE;
        }
        Object object = objects.stream().filter(Objects::nonNull).findFirst().get();
        PKStrategy strategy = processor.getPkStrategy(object);
        List<ColumnField> columnFields = processor.loadColumnField(object.getClass());
        String tableName = processor.loadTableName(object.getClass());
        // An update needs a key column; getPK returns the first column flagged as key, and a class
        // without one is rejected before any SQL is built.
        ColumnField pk = getPK(columnFields);
        if (null == pk) {
            throw new SeltetixDBException("No Pk is found!");
        }
        BatchSQLBuilder batchSQLBuilder = new BatchUpdateSQLBuilder(strategy, columnFields, tableName, fields, pk);
        int size = objects.size();
        int remainder = size % batchSize;
        int fullBatches = size / batchSize;
        int step = (remainder == 0 ? fullBatches : fullBatches + 1);
        int startIndex = 0;
        int stopIndex = 0;
        // Same pool settings as batchInsert, with the thread factory written as a lambda.
        ExecutorService executor = new ThreadPoolExecutor(corePoolSize, corePoolSize, 30, TimeUnit.SECONDS, new LinkedBlockingDeque<>(), runnable -> new Thread(runnable));
        CompletionService<Result> completionService = new ExecutorCompletionService<>(executor);
        String prefix = batchSQLBuilder.buildPrefix();
        String values = null;
        // Unlike batchInsert there is no empty-values check here, so every slice is submitted and
        // the wait loop counts up to step.
        for (int i = 0; i < step; i++) {
            startIndex = i * batchSize;
            stopIndex = (i + 1) * batchSize;
            if (stopIndex >= size) {
                stopIndex = size;
            }
            values = batchSQLBuilder.buildValues(objects.subList(startIndex, stopIndex));
            // The full statement is written at info level, but only when debug logging is enabled.
            if (logger.isDebugEnabled()) {
                logger.info(prefix + values);
            }
            completionService.submit(new SQLExecuteTask(prefix + values, jdbcTemplate));
        }
        try {
            int index = 0;
            // Waits for one result per slice, returning early on the first unsuccessful one.
            while (index < step) {
                Future<Result> future = completionService.take();
                Result result = future.get();
                if (!result.isSuccess()) {
                    return new Result(false, "批量更新失败！");
                }
                index++;
            }
        } catch (InterruptedException | ExecutionException e) {
            logger.error("batch update error:", e);
            return new Result(false, "批量更新异常！");
        } finally {
            executor.shutdown();
        }
        return new Result(true, "批量更新成功！");
    }

    /**
     * Check null.
     * <p>
     * 对于输入项集合的空值判断
     * <p>
     * 如果所有项为空，抛出异常
     *
     * @param objects the objects
     * @throws SeltetixDBException the seltetix db exception
     */
    private void checkNull(List<?> objects) throws SeltetixDBException {
        // The same check serves batchUpdate, although the message mentions insert.
        if (Lists.allNull(objects)) {
            throw new SeltetixDBException("No Object need to be Insert!");
        }
    }

    /**
     * Gets pk.
     * <p>
     * 遍历columnField集合，判断是isPk是否为True
     *
     * @param columnFields the column fields
     * @return the pk
     */
    private ColumnField getPK(List<ColumnField> columnFields) {
        // A null or empty column list yields null, which batchUpdate turns into a
        // SeltetixDBException.
        if (Lists.isEmpty(columnFields)) {
            return null;
        }
        for (ColumnField columnField : columnFields) {
            if (columnField.isPk()) {
                return columnField;
            }
        }
        return null;
    }

    /**
     * Gets jdbc template.
     *
     * @return the jdbc template
     */
    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    /**
     * Sets jdbc template.
     *
     * @param jdbcTemplate the jdbc template
     */
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        // Each submitted task holds the template it was given, so a replacement applies only to
        // batches started afterwards.
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Gets processor.
     *
     * @return the processor
     */
    public EntityProcessor getProcessor() {
        return processor;
    }

    /**
     * Sets processor.
     *
     * @param processor the processor
     */
    public void setProcessor(EntityProcessor processor) {
        this.processor = processor;
    }
}
