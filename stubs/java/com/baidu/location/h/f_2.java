// Stand-in for the Baidu location SDK's Wi-Fi scan record (obfuscated name
// com.baidu.location.h.f_2; not served by any registry): the scan results and when they were taken.
package com.baidu.location.h;

import java.util.List;

public class f_2 {
    public final List results;
    public final long time;

    public f_2(List results, long time) {
        this.results = results;
        this.time = time;
    }
}
