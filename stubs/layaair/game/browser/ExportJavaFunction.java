// Stand-in for the LayaAir runtime (a host engine that this project does not rebuild): it logs what
// the game's JS would receive under the tag "LayaAir", and does nothing else.
package layaair.game.browser;

import android.util.Log;

public class ExportJavaFunction {
    public static void CallBackToJS(Class<?> cls, String method, Object value) {
        Log.i("LayaAir", "CallBackToJS " + cls.getSimpleName() + "." + method + " " + value);
    }

    public static void captureScreen() {
        Log.i("LayaAir", "captureScreen");
    }
}
