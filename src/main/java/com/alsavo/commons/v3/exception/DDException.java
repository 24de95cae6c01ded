package com.alsavo.commons.v3.exception;

/**
 * A failure reported by the commons layer (e.g. a Youzan sign-in), with its message.
 */
public class DDException extends Exception {

    /**
     * Only the message is kept; this class records no cause.
     */
    public DDException(String msg) {
        super(msg);
    }
}
