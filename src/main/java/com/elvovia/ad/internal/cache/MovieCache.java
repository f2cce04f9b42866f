package com.elvovia.ad.internal.cache;

import java.io.File;

// Movie cache: the movie file stored on the device.
public class MovieCache {
    // path of the cached movie file
    public final String path;

    public MovieCache(String path) {
        this.path = path;
    }

    // make the cached file readable (or not) for everyone, so the media player can open it
    public com.elvovia.ad.internal.util.Result setReadable(boolean readable) {
        if (!new File(path).setReadable(readable, false)) {
            return new com.elvovia.ad.internal.util.Result(false, "cannot set readable: " + path);
        }
        return new com.elvovia.ad.internal.util.Result(true, null);
    }

    // path of the cached movie file, for the media player's data source
    public String getPath() {
        return path;
    }
}
