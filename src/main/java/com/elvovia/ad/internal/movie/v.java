package com.elvovia.ad.internal.movie;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;

// Manages the surface the video is drawn on. It comes from the SurfaceTexture of the view.
public class v implements TextureView.SurfaceTextureListener {
    // Hears when a surface is ready and when it is gone.
    public interface d {
        // a surface to draw on
        void a(Surface surface);

        // the surface is gone: let go of it before it is released
        void b();
    }

    // Delivers a surface to the listener.
    public static class a implements Runnable {
        private final v.d a;
        private final Surface b;

        public a(v.d listener, Surface surface) {
            this.a = listener;
            this.b = surface;
        }

        @Override
        public void run() {
            a.a(b);
        }
    }

    // lock for the fields below
    public final Object d = new Object();
    // a surface was asked for and not yet delivered
    public boolean c;
    // the view's SurfaceTexture, while it is available
    public SurfaceTexture e;
    // the current surface
    public Surface f;
    // the listener and the handler it is called on
    public v.d g;
    public Handler h;

    public v(TextureView view) {
        view.setSurfaceTextureListener(this);
    }

    // register the listener and its handler
    public void a(v.d listener, Handler handler) {
        synchronized (d) {
            this.g = listener;
            this.h = handler;
        }
    }

    // ask for a surface: it is delivered now if there is one, else when the view has one
    public void b() {
        Surface surface;
        v.d listener;
        Handler handler;
        synchronized (d) {
            if (f == null && e != null) {
                f = new Surface(e);
            }
            c = f == null;
            surface = f;
            listener = g;
            handler = h;
        }
        if (surface != null && listener != null && handler != null) {
            handler.post(new v.a(listener, surface));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        Surface surface;
        v.d listener;
        Handler handler;
        synchronized (d) {
            e = texture;
            f = new Surface(texture);
            if (!c) {
                return;
            }
            c = false;
            surface = f;
            listener = g;
            handler = h;
        }
        if (listener != null && handler != null) {
            handler.post(new v.a(listener, surface));
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        Surface surface;
        v.d listener;
        Handler handler;
        synchronized (d) {
            e = null;
            surface = f;
            f = null;
            // a player that lost its surface waits for the next one
            c = surface != null;
            listener = g;
            handler = h;
        }
        if (surface != null) {
            if (listener != null && handler != null) {
                handler.post(new w(this, listener, surface));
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
