/*
 * Plain class with no fields, methods or supertype beyond Object.
 */
package com.seltetix.msre.metadata.exception;

public class SqlBuildException {
}
