package com.elvovia.ad.internal.movie;

import android.view.Surface;

// Releases a surface taken from the surface manager. The listener hears first that the surface is
// gone, so the player lets go of it before it is released.
public class w implements Runnable {
    // the surface manager the surface came from
    public final v a;
    public final v.d b;
    public final Surface c;

    public w(v surfaceManager, v.d listener, Surface surface) {
        this.a = surfaceManager;
        this.b = listener;
        this.c = surface;
    }

    @Override
    public void run() {
        b.b();
        c.release();
    }
}
