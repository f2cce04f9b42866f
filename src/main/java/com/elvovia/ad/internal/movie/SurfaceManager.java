package com.elvovia.ad.internal.movie;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;

// Manages the surface the video is drawn on. It comes from the SurfaceTexture of the view.
public class SurfaceManager implements TextureView.SurfaceTextureListener {
    // Hears when a surface is ready and when it is gone.
    public interface Listener {
        // a surface to draw on
        void onSurfaceAvailable(Surface surface);

        // the surface is gone: let go of it before it is released
        void release();
    }

    // Delivers a surface to the listener.
    public static class SurfaceDelivery implements Runnable {
        private final SurfaceManager.Listener listener;
        private final Surface surface;

        public SurfaceDelivery(SurfaceManager.Listener listener, Surface surface) {
            this.listener = listener;
            this.surface = surface;
        }

        @Override
        public void run() {
            listener.onSurfaceAvailable(surface);
        }
    }

    // lock for the fields below
    public final Object lock = new Object();
    // a surface was asked for and not yet delivered
    public boolean surfaceRequested;
    // the view's SurfaceTexture, while it is available
    public SurfaceTexture surfaceTexture;
    // the current surface
    public Surface surface;
    // the listener and the handler it is called on
    public SurfaceManager.Listener listener;
    public Handler handler;

    public SurfaceManager(TextureView view) {
        view.setSurfaceTextureListener(this);
    }

    // register the listener and its handler
    public void setListener(SurfaceManager.Listener listener, Handler handler) {
        synchronized (lock) {
            this.listener = listener;
            this.handler = handler;
        }
    }

    // ask for a surface: it is delivered now if there is one, else when the view has one
    public void requestSurface() {
        Surface surface;
        SurfaceManager.Listener listener;
        Handler handler;
        synchronized (lock) {
            if (this.surface == null && surfaceTexture != null) {
                this.surface = new Surface(surfaceTexture);
            }
            surfaceRequested = this.surface == null;
            surface = this.surface;
            listener = this.listener;
            handler = this.handler;
        }
        if (surface != null && listener != null && handler != null) {
            handler.post(new SurfaceManager.SurfaceDelivery(listener, surface));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        Surface surface;
        SurfaceManager.Listener listener;
        Handler handler;
        synchronized (lock) {
            surfaceTexture = texture;
            this.surface = new Surface(texture);
            if (!surfaceRequested) {
                return;
            }
            surfaceRequested = false;
            surface = this.surface;
            listener = this.listener;
            handler = this.handler;
        }
        if (listener != null && handler != null) {
            handler.post(new SurfaceManager.SurfaceDelivery(listener, surface));
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        Surface surface;
        SurfaceManager.Listener listener;
        Handler handler;
        synchronized (lock) {
            surfaceTexture = null;
            surface = this.surface;
            this.surface = null;
            // a player that lost its surface waits for the next one
            surfaceRequested = surface != null;
            listener = this.listener;
            handler = this.handler;
        }
        if (surface != null) {
            if (listener != null && handler != null) {
                handler.post(new SurfaceReleaseTask(this, listener, surface));
            } else {
                surface.release();
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
