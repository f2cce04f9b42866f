package com.elvovia.ad.internal.movie;

// Movie player: what the ad's movie screen asks of it.
public interface MoviePlayer {
    // Hears what the player does. Called on the player's main handler.
    interface Listener {
        // the first frame is ready (paused with a player)
        void onFirstFrame();

        // playback reached the end
        void onComplete();

        // playback paused
        void onPause();

        // the player failed and stays in ERROR
        void onError(com.elvovia.ad.internal.AdError error);
    }

    // play
    void play();

    // release the media player
    void release();

    // request the surface for rendering the first frame
    void renderFirstFrame();

    // current playback position (msec)
    int getCurrentPosition();

    // reset to the first frame
    void reset();

    // release the media player when the screen goes away
    void destroy();

    // pause
    void pause();

    // sound on or off
    void setAudioEnabled(boolean audioEnabled);
}
