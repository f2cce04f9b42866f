package com.elvovia.ad.internal.view;

// Posted to the movie view when playback is complete.
public class k implements Runnable {
    public final i a;

    public k(i view) {
        this.a = view;
    }

    @Override
    public void run() {
        a.b();
    }
}
