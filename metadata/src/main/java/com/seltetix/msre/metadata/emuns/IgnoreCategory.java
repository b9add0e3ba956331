/*
 * Statement kinds a field can be left out of; Ignore.category defaults to INSERT.
 */
package com.seltetix.msre.metadata.emuns;

public enum IgnoreCategory {
    INSERT,
    UPDATE,
    ALL
}
