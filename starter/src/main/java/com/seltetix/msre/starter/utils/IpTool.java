/*
 * Gives the client address of a servlet request, preferring the X-Forwarded-For header over the
 * socket's remote address.
 */
package com.seltetix.msre.starter.utils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;

/**
 * 请求来源地址
 */
public class IpTool {

    /**
     * The first address of X-Forwarded-For, else the remote address.
     */
    public static String getIP(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        // An absent or blank header, or one that is exactly "unknown" in any case, falls back to
        // the remote address.
        if (StringUtils.hasText(forwarded) && !"unknown".equalsIgnoreCase(forwarded)) {
            return forwarded.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
