/*
 * Empty interface with no members; e_2 implements it.
 */
package com.google.android.gms.a;

public interface d_2 {
}
