/*
 * Checked exception for database failures; every instance reports the fixed code
 * DATABASE_EXCEPTION through getExceptionCode, whatever its message.
 */
package com.seltetix.msre.database.exception;

public class SeltetixDBException extends Exception {

    private static final long serialVersionUID = 1L;

    private String exceptionCode = "DATABASE_EXCEPTION";

    public SeltetixDBException() {
        super();
    }

    public SeltetixDBException(String message) {
        super(message);
    }

    public String getExceptionCode() {
        return exceptionCode;
    }

}
