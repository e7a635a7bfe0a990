/*
 * Persists string values as files inside an "ACache" folder of the app cache directory, one file
 * per key. get hands out a single instance per folder path from a static map. The synchronized put
 * and getAsString serialise file access on that instance, and the JSON overloads only convert to
 * and from text around those two. A missing file, an I/O error and unparsable JSON all come back
 * as null, so callers cannot tell them apart.
 */
package hyf.wonengkeji.com.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small key-value cache kept in files under the app's cache folder, one file per key, so values
 * outlive the instance and the process.
 */
public class ACache {
    /**
     * Keyed by absolute folder path; get is static synchronized, so two threads cannot create two
     * instances for one folder.
     */
    private static final Map<String, ACache> INSTANCES = new HashMap<>();
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        ACache cache = INSTANCES.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            INSTANCES.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    private File file(String key) {
        // The file name is the decimal hashCode of the key, e.g. key "a" is stored in file "97".
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, String value) {
        // Recreates the folder in case it was removed after construction, since the system may
        // clear cache files.
        dir.mkdirs();
        // Opening the stream truncates an existing file, so a put replaces the old value.
        try (OutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, JSONArray value) {
        put(key, value.toString());
    }

    public void put(String key, JSONObject value) {
        put(key, value.toString());
    }

    /** The stored text, or null when the key is absent. */
    public synchronized String getAsString(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(f)) {
            byte[] data = new byte[(int) f.length()];
            int off = 0;
            // read may return fewer bytes than asked, so this loops until the buffer is full or
            // the stream ends; off then counts the bytes actually read.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
            return new String(data, 0, off, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONArray getAsJSONArray(String key) {
        String s = getAsString(key);
        try {
            // Text that is not a JSON array yields null, just like an absent key.
            return s == null ? null : new JSONArray(s);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject getAsJSONObject(String key) {
        String s = getAsString(key);
        try {
            return s == null ? null : new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
