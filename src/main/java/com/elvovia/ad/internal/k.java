package com.elvovia.ad.internal;

// An error: its code, a message, the exception that caused it and a detail.
public class k {
    public final l a;
    public final String b;
    public final Exception c;
    public final String d;

    public k(l code, String message, Exception exception, String detail) {
        this.a = code;
        this.b = message;
        this.c = exception;
        this.d = detail;
    }
}
