/*
 * A checked exception that can carry an integer status code alongside its message and cause. Every
 * constructor that takes no statusCode argument leaves the code at -1, and setStatusCode can
 * change it after construction.
 */
package com.lanvelor.union;

/**
 * 自定义异常
 *
 */
public class SsjjsyException extends Exception {
    private static final long serialVersionUID = 475022994858770424L;
    /**
     * 状态码，默认 -1
     *
     */
    private int statusCode = -1;

    public SsjjsyException(String msg) {
        super(msg);
    }

    /**
     * When the argument's static type is Exception, Java picks this overload over the Throwable
     * one. Both set the message to the cause's toString().
     */
    public SsjjsyException(Exception cause) {
        super(cause);
    }

    public SsjjsyException(String msg, int statusCode) {
        super(msg);
        this.statusCode = statusCode;
    }

    public SsjjsyException(String msg, Exception cause) {
        super(msg, cause);
    }

    public SsjjsyException(String msg, Exception cause, int statusCode) {
        super(msg, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    /**
     * Leaves the message and cause null and the status code at -1.
     */
    public SsjjsyException() {
    }

    public SsjjsyException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SsjjsyException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Sets only the code; getMessage() returns null.
     */
    public SsjjsyException(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
