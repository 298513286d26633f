/*
 * Works out the app's folders and does small file jobs for the rest of the app. Folder helpers
 * build paths under the shared-storage root or the app's cache folder and create any missing
 * folders before returning the path. File helpers return false, 0, "" or null on bad input or I/O
 * failure rather than throwing. Streams opened here are always closed through IoUtil.closeQuietly.
 */
package me.evtatia.app.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import me.evtatia.app.utils.Md5;

/**
 * The app's folders (storage root, cache folders) and small file jobs.
 */
public class FileUtils2 {

    private static final String ROOT_NAME = "EvtaTia";

    /** The app's folder on shared storage, created when missing. */
    public static String getRootDir() {
        File root = new File(Environment.getExternalStorageDirectory(), ROOT_NAME);
        // mkdirs does nothing when the folder is already there, so every call can safely make it;
        // the path is returned whatever mkdirs reports.
        root.mkdirs();
        return root.getAbsolutePath();
    }

    /** A folder under the storage root: getDir("a", "b") is root/a/b; created when missing. */
    public static String getDir(String... names) {
        // Each name becomes one nested level through join; getDir() with no names returns the root
        // itself.
        return ensureDir(join(new File(getRootDir()), names).getAbsolutePath());
    }

    /** A folder under the app's cache folder, created when missing. */
    public static String getCacheDir(Context context, String... names) {
        return ensureDir(join(context.getCacheDir(), names).getAbsolutePath());
    }

    public static String getRecorderDir() {
        return getDir("recorder");
    }

    public static String getVideoDir() {
        return getDir("video");
    }

    /**
     * Null or empty names leave base unchanged; getDir("a", "b") walks root -> root/a -> root/a/b.
     */
    private static File join(File base, String[] names) {
        File f = base;
        if (names != null) {
            for (String name : names) {
                f = new File(f, name);
            }
        }
        return f;
    }

    /**
     * Returns the same string it was given, so callers can create the folder and use the path in
     * one expression.
     */
    public static String ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /** Makes sure the file's folder exists and the file itself does. */
    public static boolean prepareFile(String path) {
        File f = new File(path);
        File parent = f.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // True when the file was already there or has just been created; an IOException from
            // createNewFile gives false.
            return f.exists() || f.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean exists(String path) {
        // Null or empty paths count as missing, so new File is never built from them.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && deleteFile(new File(path));
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(File f) {
        if (f == null || !f.exists()) {
            return false;
        }
        // Children go first because File.delete fails on a folder that is not empty; listFiles may
        // give null, which is skipped. The result only reports whether the top entry went away.
        File[] children = f.isDirectory() ? f.listFiles() : null;
        if (children != null) {
            for (File c : children) {
                deleteFile(c);
            }
        }
        return f.delete();
    }

    public static long getFileSize(String path) {
        // File.length gives 0 for a missing file, so both an empty path and a missing file give 0.
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    /** The last part of a path or URL, without any query. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A file name that stands for the URL in a cache folder. */
    public static String toFileName(String url) {
        // The same URL always gives the same 32-digit name, and it contains no '/' or '?'.
        return Md5.md5(url);
    }

    /** Copies src to dest; an existing dest is kept unless overwrite. False when src is missing. */
    public static boolean copyFile(String src, String dest, boolean overwrite) {
        File in = new File(src);
        File out = new File(dest);
        if (!in.isFile()) {
            return false;
        }
        if (out.exists() && !overwrite) {
            return false;
        }
        // Creates the parent folders and an empty dest before the stream opens.
        prepareFile(dest);
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(in);
            os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = is.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtil.closeQuietly(is);
            IoUtil.closeQuietly(os);
        }
    }

    public static boolean saveFile(String path, byte[] data) {
        // FileOutputStream without append replaces any earlier content of the file.
        prepareFile(path);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            fos.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtil.closeQuietly(fos);
        }
    }

    /** MD5 of the file's bytes as 32 lower-case hex digits, or null when it can't be read. */
    public static String getFileMd5(File file) {
        FileInputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return Md5.toHex(md.digest());
        } catch (Exception e) {
            return null;
        } finally {
            IoUtil.closeQuietly(in);
        }
    }

    /** 16-bit PCM samples to little-endian bytes. */
    public static byte[] shortsToBytes(short[] samples) {
        // Low byte first: the sample 0x1234 becomes 0x34, 0x12, and -1 becomes 0xff, 0xff.
        byte[] out = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            out[2 * i] = (byte) (samples[i] & 0xff);
            out[2 * i + 1] = (byte) ((samples[i] >> 8) & 0xff);
        }
        return out;
    }

    /** Little-endian bytes to 16-bit PCM samples; an odd last byte is dropped. */
    public static short[] toShortArray(byte[] bytes) {
        short[] out = new short[bytes.length / 2];
        for (int i = 0; i < out.length; i++) {
            // Only the low byte is masked, so the high byte keeps its sign: 0xff, 0xff gives -1.
            // With 5 bytes, out has 2 samples and byte 4 is not read.
            out[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        }
        return out;
    }
}
