package com.elvovia.ad.internal.movie;

// Movie player: what the ad's movie screen asks of it.
public interface u {
    // Hears what the player does. Called on the player's main handler.
    interface a_2 {
        // the first frame is ready (paused with a player)
        void a();

        // playback reached the end
        void b();

        // playback paused
        void c();

        // the player failed and stays in ERROR
        void a(com.elvovia.ad.internal.k error);
    }

    // play
    void a();

    // release the media player
    void b();

    // request the surface for rendering the first frame
    void c();

    // current playback position (msec)
    int d();

    // reset to the first frame
    void e();

    // release the media player when the screen goes away
    void f();

    // pause
    void g();

    // sound on or off
    void a(boolean audioEnabled);
}
