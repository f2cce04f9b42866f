// Stand-in for the LayaAir runtime (a host engine that this project does not rebuild): it logs the
// script that the game's JS engine would run, under the tag "LayaAir".
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
    public static void RunJS(String script) {
        Log.i("LayaAir", "RunJS " + script);
    }
}
