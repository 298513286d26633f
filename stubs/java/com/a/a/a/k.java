// Stand-in for one of the ViewPager page transformers PlayerPager picks from (obfuscated name
// com.a.a.a.k; not served by any registry). Rotate up: the page swings about its top edge.
package com.a.a.a;

import android.view.View;

public class k extends a_2 {
    @Override
    protected void onTransform(View page, float position, float w, float h) {
        page.setPivotY(0);
        page.setRotation(-15f * position);
    }
}
