/*
 * Appends conditions, ORDER BY, GROUP BY and LIMIT to a caller's SQL from Param and Pager models.
 * build runs each Param through processParam and writes relation tag.column sign :key, leaving
 * values to be bound separately. buildRaw instead writes the values inline as literals from
 * quoteLiteral. In both, columns come from EntityProcessor.fieldToColumn with an optional tag
 * prefix, and buildSort runs last; the Pager variants then add buildPage. Neither adds WHERE, so
 * the given sql has to end where a relation word can follow.
 */
package com.seltetix.msre.database.builder;

import com.seltetix.msre.common.enums.Relation;
import com.seltetix.msre.common.model.Pager;
import com.seltetix.msre.common.model.Param;
import com.seltetix.msre.common.model.Sign;
import com.seltetix.msre.common.utils.Maps;
import com.seltetix.msre.database.convertor.EntityProcessor;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.StringUtils;

public class QueryBuilder {

    private static final String SPACE = " ";

    private static final String LEFTB = "(";

    private static final String RIGHTB = ")";

    private static final String DOT = ".";

    /**
     * The leading space keeps the sign text and :key apart.
     */
    private static final String PLACEHOLDER = " :";

    private static final String GROUPBY = " GROUP BY ";

    private static final String ORDERBY = " ORDER BY ";

    /**
     * ASC and DESC end in a comma that buildSort trims after the last entry.
     */
    private static final String ASC = " ASC,";

    private static final String DESC = " DESC,";

    private static final String QUOTE = "'";

    /**
     * Chooses the LikeBuilder wrapper inside processLike; processParam passes only FULL.
     */
    enum LikeMode {
        /**
         * 前后都有%
         */
        FULL,
        /**
         * 值后加%
         */
        LEFT,
        /**
         * 值前加%
         */
        RIGHT;
    }

    /**
     * Conditions and sort come first and LIMIT from getPage and getRows last, so ORDER BY always
     * precedes LIMIT.
     */
    public static String build(String sql, Pager page, String tag) {
        StringBuffer resultSql = new StringBuffer(build(sql, page.getParamList(), page.getSorterMap(), tag));
        resultSql.append(buildPage(page.getPage(), page.getRows()));
        return resultSql.toString();
    }

    public static String buildRaw(String sql, Pager page, String tag) {
        StringBuffer resultSql = new StringBuffer(buildRaw(sql, page.getParamList(), page.getSorterMap(), tag));
        resultSql.append(buildPage(page.getPage(), page.getRows()));
        return resultSql.toString();
    }

    /**
     * A non-blank tag becomes a qualifier with a trailing dot, e.g. t gives t.col; params are
     * appended in list order, then the sort.
     */
    public static String build(String sql, List<Param> params, Map<String, String> sorter, String tag) {
        StringBuffer sqlBuffer = new StringBuffer(sql);

        if (StringUtils.hasText(tag)) {
            tag = tag + DOT;
        } else {
            tag = "";
        }
        if (null != params && !params.isEmpty()) {
            for (Param param : params) {
                processParam(sqlBuffer, param, tag);
            }
        }
        sqlBuffer.append(buildSort(sorter, tag));
        return sqlBuffer.toString();
    }

    /**
     * Trace: select * from t with {a:1,b:null} gives select * from t WHERE 1=1 AND a= :a. Keys are
     * used as written, without fieldToColumn, for both column and placeholder, and null values add
     * no condition.
     */
    public static String buildByPlaceHolder(String source, Map<String, Object> paramMap) {
        if (Maps.isEmpty(paramMap)) {
            return source;
        }
        StringBuffer buffer = new StringBuffer(source);
        // A plain case-insensitive substring test, so any WHERE in the text, even inside a
        // subquery, suppresses WHERE 1=1. The 1=1 lets every condition start with AND.
        if (!source.toUpperCase().contains("WHERE")) {
            buffer.append(SPACE + "WHERE 1=1");
        }
        for (String key : paramMap.keySet()) {
            if (null == paramMap.get(key)) {
                continue;
            }
            buffer.append(" AND ").append(key).append("=").append(PLACEHOLDER).append(key);

        }
        return buffer.toString();
    }

    private static void processParam(StringBuffer buffer, Param param, String tag) {
        Sign sign = param.getSign();
        Relation relation = param.getRelation();
        if (null == tag) {
            tag = "";
        }
        // 处理子查询或OR查询
        if (param.isSub()) {
            // The group's relation text goes before the parenthesized group.
            buffer.append(SPACE).append(param.getRelation().getRelation());
            processSubParam(buffer, param, tag);
            return;
        }
        // 非子查询
        switch (sign) {
            // NUL writes only the sign text, with no placeholder and nothing to bind.
            case NUL:
                for (String key : param.getParam().keySet()) {
                    buffer.append(SPACE + relation.getRelation() + SPACE + tag + fieldToColumn(key) + SPACE
                            + sign.getSign());
                }
                break;
            case LK:
                // LIKE values are rewritten in the param map before the text is built, so
                // assembleParam can find the !_ escapes it checks for.
                processLike(param, LikeMode.FULL);
                assembleParam(buffer, param, tag);
                break;
            default:
                assembleParam(buffer, param, tag);
                break;
        }
    }

    /**
     * Writes a sub group as ( ... ). A leading OR item is held back and appended last, so the
     * group does not start with OR. The relation word of the first item actually written is then
     * cut off.
     */
    private static void processSubParam(StringBuffer buffer, Param param, String tag) {
        StringBuffer subBuffer = new StringBuffer();
        Param specialParam = null;
        String prefix = null;
        int index = 0;
        for (Param subParam : param.getSubParams()) {
            index++;
            if (index == 1 && Relation.OR.equals(subParam.getRelation())) {
                specialParam = subParam;
                continue;
            }
            assembleSubParam(subBuffer, subParam, tag);
            // prefix holds the relation of the first item written: position 1, or position 2 when
            // the first was held back.
            if (index == 1 || index == 2) {
                if (!StringUtils.isEmpty(prefix)) {
                    continue;
                }
                prefix = subParam.getRelation().getRelation();
            }
        }
        if (null != specialParam) {
            assembleSubParam(subBuffer, specialParam, tag);
        }
        if (null != prefix) {
            // Each item starts with a space and its relation text, so prefix.length()+1 characters
            // cover both. Trace, with relations AND then OR and sign =: " AND a = :a  OR b = :b "
            // becomes " a = :a  OR b = :b ".
            subBuffer.delete(0, prefix.length() + 1);
        }
        buffer.append(" ").append(LEFTB).append(subBuffer).append(" ").append(RIGHTB);
    }

    private static void assembleSubParam(StringBuffer buffer, Param param, String tag) {
        if (null == tag) {
            tag = "";
        }
        Set<String> keys = param.getParam().keySet();
        for (String key : keys) {
            // Each key yields a space, relation, tag.column and sign; non-NUL signs add :key and a
            // trailing space.
            buffer.append(" ").append(param.getRelation().getRelation()).append(" ").append(tag).append(fieldToColumn(key)).append(" ").append(param.getSign().getSign());
            if (!Sign.NUL.equals(param.getSign())) {
                buffer.append(PLACEHOLDER).append(key).append(" ");
            }
        }
    }

    private static void assembleParam(StringBuffer buffer, Param param, String tag) {
        Map<String, Object> map = param.getParam();

        for (String key : map.keySet()) {
            buffer.append(SPACE + param.getRelation().getRelation() + SPACE + tag + fieldToColumn(key) + SPACE
                    + param.getSign().getSign() + PLACEHOLDER + key);
            // LK values must be Strings here, or the cast fails; a value that processLike escaped
            // gets escape '!' so !_ matches a literal underscore.
            if (Sign.LK.equals(param.getSign()) && ((String) map.get(key)).contains("!_")) {
                buffer.append(" escape '!'");
            }
        }
    }

    /**
     * Trace: a_b becomes %a_b%, then %a!_b%, written back under the same key; null or empty values
     * stay unchanged.
     */
    private static void processLike(Param param, LikeMode likeMode) {
        if (null == param) {
            return;
        }
        if (Sign.LK.equals(param.getSign())) {
            Map<String, Object> map = param.getParam();

            if (null == map || map.isEmpty()) {
                return;
            }
            for (String key : map.keySet()) {
                String queryValue = (String) map.get(key);
                if (StringUtils.isEmpty(queryValue)) {
                    continue;
                }
                switch (likeMode) {
                    case FULL:
                        queryValue = LikeBuilder.full(queryValue);
                        break;
                    case RIGHT:
                        queryValue = LikeBuilder.right(queryValue);
                        break;
                    case LEFT:
                        queryValue = LikeBuilder.left(queryValue);
                        break;
                }
                if (queryValue.contains("_")) {
                    queryValue = queryValue.replaceAll("_", "!_");
                }
                map.put(key, queryValue);
            }
        }
    }

    /**
     * Inline form of build: values go into the SQL as quoted literals, so nothing is bound; tag
     * and sort handling match build.
     */
    public static String buildRaw(String sql, List<Param> params, Map<String, String> sorter, String tag) {
        StringBuffer sqlBuffer = new StringBuffer(sql);

        if (StringUtils.hasText(tag)) {
            tag = tag + DOT;
        } else {
            tag = "";
        }
        if (null != params && !params.isEmpty()) {
            for (Param param : params) {
                Sign sign = param.getSign();
                Relation relation = param.getRelation();
                switch (sign) {
                    case NUL:
                        for (String key : param.getParam().keySet()) {
                            sqlBuffer.append(SPACE + relation.getRelation() + SPACE + tag + fieldToColumn(key) + SPACE
                                    + sign.getSign());
                        }
                        break;
                    case LK:
                        for (String key : param.getParam().keySet()) {
                            // Wrapped in % on both sides; escape '!' is added only when an
                            // underscore was escaped, e.g. a_b gives '%a!_b%' escape '!'.
                            String value = LikeBuilder.full(param.getParam().get(key).toString());
                            if (value.contains("_")) {
                                value = value.replaceAll("_", "!_");
                                sqlBuffer.append(SPACE + relation.getRelation() + SPACE + tag + fieldToColumn(key)
                                        + SPACE + sign.getSign() + SPACE + quoteLiteral(value) + " escape '!'");
                            } else {
                                sqlBuffer.append(SPACE + relation.getRelation() + SPACE + tag + fieldToColumn(key)
                                        + SPACE + sign.getSign() + SPACE + quoteLiteral(value));
                            }

                        }
                        break;
                    case IN:
                        for (String key : param.getParam().keySet()) {
                            // a comma separated list, each value quoted like the others
                            String[] values = param.getParam().get(key).toString().trim().split("\\s*,\\s*");
                            // The split trims spaces around commas, so x, y gives ('x','y'); trim
                            // removes the space INBuilder puts first.
                            sqlBuffer.append(SPACE + relation.getRelation() + SPACE + tag + fieldToColumn(key) + SPACE
                                    + sign.getSign() + SPACE + LEFTB + INBuilder.append("", values).trim() + RIGHTB);
                        }
                        break;
                    case GET:
                        for (String key : param.getParam().keySet()) {
                            // Written with its sign and a quoted literal, like the other
                            // non-Boolean values.
                            sqlBuffer.append(SPACE + relation.getRelation() + SPACE + tag + fieldToColumn(key) + SPACE
                                    + sign.getSign() + SPACE + quoteLiteral(param.getParam().get(key)));
                        }
                        break;
                    case LET:
                        for (String key : param.getParam().keySet()) {
                            sqlBuffer.append(SPACE + relation.getRelation() + SPACE + tag + fieldToColumn(key) + SPACE
                                    + sign.getSign() + SPACE + quoteLiteral(param.getParam().get(key)));
                        }
                        break;
                    default:
                        for (String key : param.getParam().keySet()) {
                            // Booleans are written bare as true or false; every other value,
                            // numbers included, is quoted.
                            if (param.getParam().get(key) instanceof Boolean) {
                                sqlBuffer.append(SPACE + relation.getRelation() + SPACE + tag + fieldToColumn(key)
                                        + SPACE + sign.getSign() + SPACE + param.getParam().get(key));

                            } else {
                                sqlBuffer.append(SPACE + relation.getRelation() + SPACE + tag + fieldToColumn(key)
                                        + SPACE + sign.getSign() + SPACE + quoteLiteral(param.getParam().get(key)));
                            }

                        }
                        break;
                }
            }
        }
        sqlBuffer.append(buildSort(sorter, tag));
        return sqlBuffer.toString();
    }

    private static String fieldToColumn(String field) {
        return EntityProcessor.fieldToColumn(field);

    }

    /**
     * Doubles each backslash and each single quote, then wraps the text in single quotes: O'a\b
     * becomes 'O''a\\b'. A null value becomes 'null' through String.valueOf.
     */
    static String quoteLiteral(Object value) {
        String text = String.valueOf(value).replace("\\", "\\\\").replace(QUOTE, "''");
        return QUOTE + text + QUOTE;
    }

    /**
     * Blank sql is returned unchanged. Group names are appended raw, without fieldToColumn,
     * skipping null or empty ones, and the last comma is removed: a and b give sql GROUP BY a,b.
     */
    public static String buildGroup(String sql, List<String> groups) {
        if (StringUtils.hasText(sql)) {
            StringBuffer stringBuffer = new StringBuffer(sql);
            stringBuffer.append(GROUPBY);
            for (String group : groups) {
                if (null != group && !group.isEmpty()) {
                    stringBuffer.append(group).append(",");
                }
            }
            stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
            sql = stringBuffer.toString();
        }
        return sql;
    }

    /**
     * Non-positive size becomes 10 and non-positive page becomes 1; offset is (page-1)*size, so
     * page 3 of 20 gives LIMIT 40,20.
     */
    public static String buildPage(int pageNum, int pageSize) {
        pageSize = 0 >= pageSize ? 10 : pageSize;
        pageNum = 0 >= pageNum ? 1 : pageNum;
        return " LIMIT " + (pageNum - 1) * pageSize + "," + pageSize;
    }

    /**
     * A value of "0" sorts ascending and any other value descending; entries follow the map's
     * iteration order, and the trailing comma is removed.
     */
    public static String buildSort(Map<String, String> sorter, String tag) {
        StringBuilder builder = new StringBuilder();
        if (null != sorter && !sorter.isEmpty()) {
            builder.append(ORDERBY);
            for (String column : sorter.keySet()) {
                if (sorter.get(column).equals("0")) {
                    builder.append(" " + tag + fieldToColumn(column) + ASC);
                } else {
                    builder.append(" " + tag + fieldToColumn(column) + DESC);
                }
            }
            builder.delete(builder.length() - 1, builder.length());

        }
        return builder.toString();
    }
}
