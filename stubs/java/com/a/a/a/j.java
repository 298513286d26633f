// Stand-in for one of the ViewPager page transformers PlayerPager picks from (obfuscated name
// com.a.a.a.j; not served by any registry). Rotate down: the page swings about a point below its bottom edge.
package com.a.a.a;

import android.view.View;

public class j extends a_2 {
    @Override
    protected void onTransform(View page, float position, float w, float h) {
        page.setPivotY(h);
        page.setRotation(18.75f * position);
    }
}
