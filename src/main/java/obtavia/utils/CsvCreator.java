package obtavia.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Each line's first field is the key and the second its value. Extra fields are ignored, a line
 * without a comma (such as a blank one) is skipped, and a repeated key keeps the value from its
 * last line.
 */
public class CsvCreator {
    public static HashMap<String, String> createMap(Context context, String file) {
        String line;
        HashMap<String, String> map = new HashMap<>();
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open(file)))) {
            // do reading, usually loop until end of file reading
            while ((line = bufferedReader.readLine()) != null) {
                String[] arr = line.split(",");
                if (arr.length < 2) {
                    continue;
                }
                //process the line 1st colum = key 2nd value
                map.put(arr[0], arr[1]);
            }
        } catch (IOException e) {
            //log the exception
            e.printStackTrace();
        }
        // If an IOException occurs, the entries read before it are still returned.
        return map;
    }

}
