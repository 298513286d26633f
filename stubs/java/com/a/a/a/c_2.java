// Stand-in for one of the ViewPager page transformers PlayerPager picks from (obfuscated name
// com.a.a.a.c_2; not served by any registry). Cube seen from outside: the page turns about its edge next to the neighbour.
package com.a.a.a;

import android.view.View;

public class c_2 extends a_2 {
    @Override
    protected void onTransform(View page, float position, float w, float h) {
        page.setPivotX(position < 0 ? w : 0);
        page.setRotationY(90f * position);
    }
}
