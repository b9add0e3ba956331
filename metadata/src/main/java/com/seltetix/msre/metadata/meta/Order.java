/*
 * Two sort directions; DESC has ordinal 0 and ASC has ordinal 1.
 */
package com.seltetix.msre.metadata.meta;

public enum Order {
    DESC,
    ASC
}
