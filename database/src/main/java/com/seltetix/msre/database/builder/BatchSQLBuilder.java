/*
 * Contract for batch SQL: a statement head plus the row values that follow it.
 */
package com.seltetix.msre.database.builder;

import java.util.List;

public interface BatchSQLBuilder {

    String buildValues(List<?> objects);

    String buildPrefix();
}
