package com.elvovia.ad.internal;

// An error: its code, a message, the exception that caused it and a detail.
public class AdError {
    public final AdErrorCode code;
    public final String message;
    public final Exception exception;
    public final String detail;

    public AdError(AdErrorCode code, String message, Exception exception, String detail) {
        this.code = code;
        this.message = message;
        this.exception = exception;
        this.detail = detail;
    }
}
