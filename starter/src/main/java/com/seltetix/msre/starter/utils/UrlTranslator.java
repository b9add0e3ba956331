/*
 * Builds URL strings by putting an id segment in front of the last path segment or by joining
 * three parts with slashes.
 */
package com.seltetix.msre.starter.utils;

import org.springframework.util.StringUtils;

/**
 * Url 校正器
 *
 */
public class UrlTranslator {


    /**
     * 'url/var' = url/{var}/var
     * eg: /log/logInfo -> /log/sysUser/logInfo
     */
    public static String translate(String url, Object uuid) {
        // An empty url becomes "/", which gives "/" + uuid + "/"; a non-empty url needs a "/",
        // because lastIndexOf returns -1 otherwise and substring(-1) throws.
        if (StringUtils.isEmpty(url)) {
            url = "/";
        }
        if (null == uuid) {
            uuid = "";
        }
        // With "/log/logInfo" and "sysUser", lastIndexOf is 4, so "/log/" + "sysUser" + "/logInfo"
        // gives "/log/sysUser/logInfo"; a null uuid gives "/log//logInfo".
        return url.substring(0, url.lastIndexOf("/") + 1) + uuid.toString() + url.substring(url.lastIndexOf("/"), url.length());
    }

    /**
     * merging url
     * url/target/url
     */
    public static String translate(String prefix, Object target, String suffix){
        if(null== target){
            // A null target drops the middle segment, so "a", null, "b" gives "a/b".
            return prefix+"/"+suffix;
        }
        return prefix+"/"+target.toString()+"/"+suffix;
    }
}
