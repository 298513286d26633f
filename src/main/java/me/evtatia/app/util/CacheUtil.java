/*
 * Resolves URLs against a process-wide cache object that is created lazily from the application
 * context. URLs are first passed through URLHelper.getIPByUrl, and empty input yields an empty
 * string or false without reaching the cache.
 */
package me.evtatia.app.util;

import android.text.TextUtils;

import java.io.File;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.net.URLHelper;

public class CacheUtil {

    static com.b.a.f_2 cache;

    /**
     * 取得代理缓存
     */
    public static com.b.a.f_2 getCache() {
        // Built on first use and reused by every later call.
        if (cache == null) {
            cache = new com.b.a.f_2(EvtaTiaApplication.getInstance());
        }
        return cache;
    }
    
    /**
     * 从代理缓存中取缓存路径
     */
    public static String getCachedPath(String urlString) {
        if (!TextUtils.isEmpty(urlString)) {

            String url = URLHelper.getIPByUrl(urlString);

            return getCache().a(url);
        } else {
            return "";
        }
    }
    
    /**
     * @return
     *          resolve the proxyUrl by real url
     */
    public static String resolveUrl(String urlString, boolean isNeedProxy) {
        if (!TextUtils.isEmpty(urlString)) {
            
            String url = URLHelper.getIPByUrl(urlString);
            // Without proxying, the IP-resolved URL is returned as is; with proxying, the result
            // of the cache's a method is returned.
            if (isNeedProxy) {
                url = getCache().a(url);
            }
            
            return url;
        } else {
            return "";
        }
    }

    /**
     * 判断文件是否已缓存
     */
    public static boolean isCached(String urlString) {
        // Checks the original URL first, then the IP-resolved URL only when it differs ignoring
        // case, so a file existing on disk under either form counts as cached.
        if (!TextUtils.isEmpty(urlString)) {
            // 判断原始地址文件是否存在
            File file = getCache().a().a(urlString);
            if (file != null && file.exists()) {
                return true;
            }
            
            String url = URLHelper.getIPByUrl(urlString);
            if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase(urlString)) {
                // 如果原始URL不同于IP URL，再判断一次IP URL文件是否存在
                file = getCache().a().a(url);
                if (file != null && file.exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    public interface Callback2 extends com.b.a.d_2 {
        public void onFinished();
    }
}
