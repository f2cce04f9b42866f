package com.elvovia.ad.internal.movie;

// Tells the player's listener that playback is complete.
public class r implements Runnable {
    public final t a;

    public r(t player) {
        this.a = player;
    }

    @Override
    public void run() {
        a.a.b();
    }
}
