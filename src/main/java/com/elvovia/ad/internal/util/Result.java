package com.elvovia.ad.internal.util;

// Result of an operation: success, and a message when it failed.
public class Result {
    public final boolean success;
    public final String message;

    public Result(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
