// Stand-in for the Baidu location SDK's Wi-Fi scanner (obfuscated name com.baidu.location.h.e_2;
// not served by any registry): no Wi-Fi positioning here, so it keeps the base k's answers.
package com.baidu.location.h;

public class e_2 extends k {
    private static e_2 instance;

    public static synchronized e_2 de() {
        if (instance == null) instance = new e_2();
        return instance;
    }
}
