package com.elvovia.ad.internal.movie;

// Tells the player's listener that the first frame is ready.
public class q implements Runnable {
    public final t a;

    public q(t player) {
        this.a = player;
    }

    @Override
    public void run() {
        a.a.a();
    }
}
