package com.elvovia.ad.internal.util;

// Result of an operation: success, and a message when it failed.
public class d {
    public final boolean a;
    public final String b;

    public d(boolean success, String message) {
        this.a = success;
        this.b = message;
    }
}
