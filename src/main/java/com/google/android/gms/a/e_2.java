/*
 * Lazily creates one e_2 and returns it as d_2, synchronized across threads.
 */
package com.google.android.gms.a;

public final class e_2 implements d_2 {

	private static e_2 a;

	public static synchronized d_2 a() {
		if (a == null) {
			a = new e_2();
		}
		return a;
	}
}
