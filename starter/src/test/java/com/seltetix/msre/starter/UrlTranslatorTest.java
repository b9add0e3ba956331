/*
 * Checks both forms of UrlTranslator.translate. The two-argument form puts the segment after the
 * first path segment, so /log/logInfo with sysUser gives /log/sysUser/logInfo, and an empty path
 * gives /sysUser/. The three-argument form joins base, id and tail, leaving out a null id.
 */
package com.seltetix.msre.starter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.seltetix.msre.starter.utils.UrlTranslator;

import org.junit.jupiter.api.Test;

class UrlTranslatorTest {

    @Test
    void translatesBothForms() {
        assertEquals("/log/sysUser/logInfo", UrlTranslator.translate("/log/logInfo", "sysUser"));
        assertEquals("/sysUser/", UrlTranslator.translate("", "sysUser"));
        assertEquals("/api/7/items", UrlTranslator.translate("/api", 7, "items"));
        assertEquals("/api/items", UrlTranslator.translate("/api", null, "items"));
    }
}
