// Stand-in for the video cache library's cache listener (CacheListener; obfuscated name
// com.b.a.b_2; not served by any registry): told how much of a URL's cache file is available.
package com.b.a;

import java.io.File;

public interface b_2 {
    void a(File cacheFile, String url, int percentsAvailable);
}
