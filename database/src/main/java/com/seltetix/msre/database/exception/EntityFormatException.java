/*
 * Checked exception for a malformed entity; every instance carries the fixed code
 * ENTITY_FORMAT_EXCEPTION, which callers read through getExceptionCode.
 */
package com.seltetix.msre.database.exception;

public class EntityFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    private String exceptionCode = "ENTITY_FORMAT_EXCEPTION";

    public EntityFormatException() {
        super();
    }

    public EntityFormatException(String message) {
        super(message);
    }

    public String getExceptionCode() {
        return exceptionCode;
    }

}
