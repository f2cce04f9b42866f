/*
 * Fetches a JSON object from a URL with OkHttp in the background, stores the parsed result in the
 * shared json field and reports success or failure to an optional listener. getValue reads keys
 * from the most recently parsed response.
 */
package obtavia.utils;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonLoader {

    public interface LoaderResultListener {
        abstract void OnSuccess(JSONObject json);

        abstract void OnFail(String msg);
    }

    public JSONObject json;

    public void load(String url) {
        load(url, null);
    }

    public void load(String url, LoaderResultListener listener) {
        try {
            // A new client is built for each load, with a five-second read timeout and retries on
            // connection failure.
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            Request request = new Request.Builder().url(url).get().build();
            // enqueue returns at once and the callbacks run later on an OkHttp thread, so json can
            // still be null or stale right after load returns.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (listener != null) {
                        listener.OnFail(e.getMessage());
                    }
                    System.out.println("Fail");
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // If the body is not a JSON object, the constructor throws before the
                        // assignment, so json keeps its previous value.
                        json = new JSONObject(response.body().string());
                        if (listener != null) {
                            listener.OnSuccess(json);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.OnFail(e.getMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Errors while building the request, such as a malformed URL, are only logged, and the
            // listener is not called.
            Log.e("JSON", "load: ", e);
        }
    }

    /**
     * Returns defaultValue when no response has been parsed or the key is absent. The cast is
     * unchecked, so a wrong T shows up as an exception where the caller uses the result.
     */
    public <T> T getValue(String key, T defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        try {
            return (T) json.get(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }
}
