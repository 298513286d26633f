// Stand-in for one of the ViewPager page transformers PlayerPager picks from (obfuscated name
// com.a.a.a.d_2; not served by any registry). Cube seen from inside: the page turns the other way about its outer edge, hinged at the top.
package com.a.a.a;

import android.view.View;

public class d_2 extends a_2 {
    @Override
    protected void onTransform(View page, float position, float w, float h) {
        page.setPivotX(position > 0 ? 0 : w);
        page.setPivotY(0);
        page.setRotationY(-90f * position);
    }
}
