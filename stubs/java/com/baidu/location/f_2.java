// Stand-in for the Baidu location SDK's service state (obfuscated name com.baidu.location.f_2; not
// served by any registry): isServing is true while a LocationClient is started.
package com.baidu.location;

public class f_2 {
    public static volatile boolean isServing;
}
