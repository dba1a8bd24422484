package com.transsion.palmsdk.exception;

/**
 * An error answered by the account server, with its code and message.
 */
public class PalmServerException extends Exception {

    public final int errorCode;
    public final String errorMessage;

    public PalmServerException(int errorCode, String errorMessage) {
        super(errorCode + " " + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
