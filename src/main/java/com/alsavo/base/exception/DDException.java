package com.alsavo.base.exception;

/**
 * A framework failure with a code and a message (the code is -1 when none is given).
 */
public class DDException extends Exception {

    private final int code;

    public DDException(String msg) {
        // -1 marks a failure without its own code.
        this(-1, msg);
    }

    public DDException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
