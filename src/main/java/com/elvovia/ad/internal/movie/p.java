package com.elvovia.ad.internal.movie;

// Puts the player in ERROR and reports the error to its listener.
public class p implements Runnable {
    public final t a;
    public final com.elvovia.ad.internal.k b;

    public p(t player, com.elvovia.ad.internal.k error) {
        this.a = player;
        this.b = error;
    }

    @Override
    public void run() {
        synchronized (a.f) {
            a.g = t.a_2.ERROR;
        }
        a.a.a(b);
    }
}
