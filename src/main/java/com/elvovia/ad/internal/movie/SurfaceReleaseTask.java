package com.elvovia.ad.internal.movie;

import android.view.Surface;

// Releases a surface taken from the surface manager. The listener hears first that the surface is
// gone, so the player lets go of it before it is released.
public class SurfaceReleaseTask implements Runnable {
    // the surface manager the surface came from
    public final SurfaceManager surfaceManager;
    public final SurfaceManager.Listener listener;
    public final Surface surface;

    public SurfaceReleaseTask(SurfaceManager surfaceManager, SurfaceManager.Listener listener, Surface surface) {
        this.surfaceManager = surfaceManager;
        this.listener = listener;
        this.surface = surface;
    }

    @Override
    public void run() {
        listener.release();
        surface.release();
    }
}
