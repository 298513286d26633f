/*
 * Reads look in memory first and then in the key's file, and a value found on disk is kept in
 * memory for later reads. Writes always go to memory and also go to a file once the folder is
 * known. Until a context has been given, the cache works in memory only. Every method holds the
 * same lock, so memory and files change together.
 */
package me.evtatia.app.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import me.evtatia.app.util.IoUtil;

/**
 * The offline copy of server replies: strings kept under a key (the MD5 of the request URL) in
 * memory and in files under the app's cache folder, so screens can show the last data before the
 * network answers. The first getInstance call with a context sets the folder; later calls pass
 * null.
 */
public class ObjectCache {

    private static ObjectCache instance;

    private final Map<String, String> memory = new HashMap<>();
    private File dir;

    private ObjectCache() {
    }

    public static synchronized ObjectCache getInstance(Context context) {
        if (instance == null) {
            instance = new ObjectCache();
        }
        // The folder is set only once; a later context changes nothing. Only the File is kept, not
        // the context.
        if (instance.dir == null && context != null) {
            File d = new File(context.getApplicationContext().getCacheDir(), "objectCache");
            d.mkdirs();
            instance.dir = d;
        }
        return instance;
    }

    public synchronized String readString(String key) {
        if (key == null) {
            return null;
        }
        String value = memory.get(key);
        // With no folder yet, memory is the only place to look.
        if (value != null || dir == null) {
            return value;
        }
        File f = new File(dir, key);
        if (!f.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            // The buffer is sized from the file's length. The loop fills it until it is full or
            // read returns nothing, and off keeps how much arrived, so a short read decodes only
            // the bytes read.
            byte[] data = new byte[(int) f.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            value = new String(data, 0, off, "UTF-8");
            memory.put(key, value);
            return value;
        } catch (IOException e) {
            return null;
        } finally {
            IoUtil.closeQuietly(in);
        }
    }

    public synchronized void writeString(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        // Memory is updated before the disk write, so a failed write still serves the new value
        // for as long as the process runs.
        memory.put(key, value);
        if (dir == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, key));
            out.write(value.getBytes("UTF-8"));
        } catch (IOException ignored) {
        } finally {
            IoUtil.closeQuietly(out);
        }
    }

    /** Drops the copies held in memory; the files stay for the next start. */
    public synchronized void close() {
        memory.clear();
    }
}
