/*
 * Loads bitmaps by URL through three tiers: a shared in-memory table of soft references, a cache
 * file on disk named by FileUtils2.toFileName, and finally a background download. loadBitmap
 * returns a memory hit directly. On a miss it reads the disk file or starts a DownloadThread, and
 * the image then reaches the caller only through OnImageLoadListener, possibly on the download
 * thread. attachContext must be called with a Context before loading, since the disk paths are
 * built from it.
 */
package me.evtatia.app.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

import me.evtatia.app.util.BitmapUtils;
import me.evtatia.app.util.FileUtils2;

public class ImageCache {
    private static ImageCache instance;
    /**
     * Hashtable synchronizes each call, so the download thread and callers can share it; soft
     * references let the collector reclaim bitmaps under memory pressure, leaving keys whose get
     * returns null.
     */
    public static final Hashtable<String, SoftReference<Bitmap>> bitmapCache = new Hashtable<>();

    private Context context;
    private static Bitmap placeholder = null;

    private ImageCache() {

    }

    /**
     * Only the first non-null Context is kept; later calls change nothing, and every call returns
     * the singleton.
     */
    public ImageCache attachContext(Context context){
        if(this.context == null && context != null){
            this.context = context;
            return instance;
        }else{
            return instance;
        }
    }

    public static ImageCache getInstance() {
        if (instance == null) {
            synchronized (ImageCache.class) {
                if (instance == null) {
                    instance = new ImageCache();
                }
            }
        }

        return instance;
    }

    public Bitmap loadBitmap(String _url, OnImageLoadListener listener) {
        if (TextUtils.isEmpty(_url)) return null;

        Bitmap temp = null;

        if (bitmapCache.containsKey(_url)) {
            SoftReference<Bitmap> ref = bitmapCache.get(_url);
            temp = ref.get();

            if (temp != null) {
                // 已缓存到内存中
                if (listener != null) {
                    listener.onLoaded(temp, getImageCachePath(context) + File.separator + FileUtils2.toFileName(_url));
                }
                return temp;
            } else {
                // The entry's bitmap was reclaimed, so it is reloaded as if it had never been
                // cached.
                temp = loadFromDisk(_url, listener);
            }
        } else {
            //如果缓存中没有，则从磁盘中读取
            temp = loadFromDisk(_url, listener);
        }
        return temp;
    }

    @NonNull
    private String getImageCachePath(Context context) {
        return FileUtils2.getCacheDir(context, new String[]{"imageCache"}) ;
    }

    /**
     * Writes the bitmap's bytes to the cache directory under the given name and returns the file
     * path, or null after an IOException.
     */
    public String saveBitmap(Context context, String _fileName, Bitmap _result) {
        try {
            String dir = getImageCachePath(context);

            File f = new File(dir + File.separator + _fileName);

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(BitmapUtils.toBytes(_result));
            fos.flush();
            fos.close();

            return f.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap loadFromDisk(String _url, OnImageLoadListener _listener) {
        String fileName = FileUtils2.toFileName(_url);
        String dir = context.getCacheDir().getPath() + File.separator + "imageCache";
        String path = dir + File.separator + fileName;
        Bitmap img = BitmapFactory.decodeFile(path);

        if (img != null) {
            SoftReference<Bitmap> ref = new SoftReference<>(img);
            bitmapCache.put(_url, ref);

            if (_listener != null) {
                _listener.onLoaded(img, path);
            }
        } else {
            downloadBitmap(_url, _listener);
        }

        // Always returns placeholder, not the decoded image; callers get the bitmap from the
        // listener.
        return placeholder;
    }

    private void downloadBitmap(final String _url, final OnImageLoadListener _listener) {
        DownloadThread thread = new DownloadThread(_url);
        thread.getDownloader().setCallback(new DownloadCallback<DownloadResult>() {
            @Override
            public void onSuccess(DownloadResult result) {
                // Runs on the download thread, so onLoaded here is called off the caller's thread;
                // the memory entry is keyed by result.url, the same string given to the
                // downloader.
                Bitmap bitmap = BitmapUtils.toBitmap(result.data);
                String fileName = FileUtils2.toFileName(_url);
                saveBitmap(context, fileName, bitmap);

                SoftReference<Bitmap> ref = new SoftReference<>(bitmap);
                bitmapCache.put(result.url, ref);

                if (_listener != null) {
                    String dir = getImageCachePath(context);
                    _listener.onLoaded(bitmap, dir + File.separator + fileName);
                }
            }
        });
        thread.start();
    }

    public interface OnImageLoadListener {
        void onLoaded(Bitmap bm, String path);
    }
}
