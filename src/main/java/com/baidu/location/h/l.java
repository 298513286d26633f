/*
 * Static accessor returning the k obtained from e_2.de().
 */
package com.baidu.location.h;

public final class l {

  public l() {}

  public static k a() {
    return e_2.de();
  }
}
