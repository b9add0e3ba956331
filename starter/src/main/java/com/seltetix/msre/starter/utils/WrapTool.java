/*
 * Checks whether request data maps onto a WrapBean and turns a map into a sorted key=value&…
 * string. Both functions go through fastjson: maps and values are serialized to JSON text, and
 * double quotes are stripped before use.
 */
package com.seltetix.msre.starter.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WrapBean 判断与参数串拼接工具
 *
 */
public class WrapTool {

    private static Logger logger = LoggerFactory.getLogger(WrapTool.class);

    /**
     * Round-trips the map through JSON into WrapBean, giving true when the parse returns a
     * non-null object; a parse exception is logged and yields false.
     */
    public static boolean isWrapBean(Map<String,Object> data){
        WrapBean wrapBean = null;
        try {
            String dataJSON = JSONObject.toJSONString(data);
            wrapBean = JSONObject.parseObject(dataJSON,WrapBean.class);
        }catch (Exception e){
            logger.error("Wrap Request data exception:",e);
        }
        return null != wrapBean;
    }

    /**
     * 按 key 排序拼接为 key=value&key=value，
     * params 项只拼接其 URL 编码后的值（不带 key）
     */
    public static String mapToString(Map<String,Object> map){
        // null or empty input returns null, not "", which also keeps the trailing-character delete
        // below from running on an empty buffer.
        if (null == map || map.isEmpty()){
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        List<String> keyList = new ArrayList<>();
        keyList.addAll(map.keySet());
        // Natural String order, so uppercase keys sort before lowercase ones.
        Collections.sort(keyList);
        try {
            for (String key : keyList) {
                // Matched case-insensitively; the value is appended without a key, so
                // {"a":"x","params":{"k":"v"}} gives "a=x&" and then the URL-encoded "{k:v}",
                // which is "%7Bk%3Av%7D".
                if (key.equalsIgnoreCase("params")) {
                    String value = JSONObject.toJSONString(map.get(key)).replace("\"","");
                    value = URLEncoder.encode(value,"utf-8");
                    stringBuffer.append(value).append("&");
                } else {
                    // Quotes are removed from every serialized value, including quotes inside
                    // strings, and a null value is written as "null".
                    stringBuffer.append(key).append("=").append(JSONObject.toJSONString(map.get(key)).replace("\"","")).append("&");
                }
            }
        }catch (UnsupportedEncodingException e){
            logger.error("URLEncode param exception:", e);
            return null;
        }
        // Removes the "&" left after the last entry; the map is non-empty here, so at least one
        // entry was appended.
        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        return stringBuffer.toString();

    }

}
