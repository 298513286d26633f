/*
 * An abstract base whose methods return fixed defaults (false, null or -1) or do nothing, apart
 * from D, which tests a string for WPA or WEP, and do_, which wraps a list in an f_2 with 0L.
 */
package com.baidu.location.h;

import android.text.TextUtils;

import java.util.List;
import java.util.regex.Pattern;

public abstract class k {

  public k() {}

  // True when the capability string mentions WPA or WEP (case-insensitive).
  public boolean D(String s) {
    // Null or empty input gives false; otherwise the pattern, compiled on each call, may match
    // anywhere, so "[WPA2-PSK-CCMP]" returns true.
    if (TextUtils.isEmpty(s))
      return false;
    else
      return Pattern.compile("wpa|wep", Pattern.CASE_INSENSITIVE).matcher(s).find();
  }

  public boolean c0() {
    return false;
  }

  public void c1() {}

  public f_2 c2() {
    return null;
  }

  public boolean c3() {
    return false;
  }

  public synchronized void c4() {}

  public String c5() {
    return null;
  }

  public f_2 c6() {
    return null;
  }

  public String c7() {
    return null;
  }

  public boolean c8() {
    return false;
  }

  public boolean c9() {
    return false;
  }

  public f_2 do_(List list) {
    if (list == null) return null;
    else return new f_2(list, 0L);
  }

  public boolean cY() {
    return false;
  }

  public boolean cZ() {
    return false;
  }

  public int da() {
    return -1;
  }

  public synchronized void db() {}

  public f_2 dc() {
    return null;
  }
}
