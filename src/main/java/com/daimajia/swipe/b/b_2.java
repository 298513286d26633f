/*
 * Empty interface with no members, so it requires nothing of implementers.
 */
package com.daimajia.swipe.b;

public interface b_2 {

}
