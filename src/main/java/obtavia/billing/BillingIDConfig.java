package obtavia.billing;

import android.app.Application;

import java.util.List;

/**
 * A store id is the app's package name, a dot and the game id, so "com.example.app.7" is game
 * product 7. init must run before the other methods.
 */
public class BillingIDConfig {
    private static String packageName;

    public static void init(Application application) {
        packageName = application.getPackageName();
    }

    public static String[] convert(String[] ids) {
        String[] skus = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            skus[i] = packageName + "." + ids[i];
        }
        return skus;
    }

    /**
     * Returns the game id in ids whose store id is skuId, or null when there is none.
     */
    public static String convertSkuIdToMapId(String skuId, List<String> ids) {
        for (String id : ids) {
            if ((packageName + "." + id).equals(skuId)) {
                return id;
            }
        }
        return null;
    }
}
