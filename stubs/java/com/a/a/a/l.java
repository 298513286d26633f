// Stand-in for one of the ViewPager page transformers PlayerPager picks from (obfuscated name
// com.a.a.a.l; not served by any registry). Scale in and out: the page shrinks towards its outer edge.
package com.a.a.a;

import android.view.View;

public class l extends a_2 {
    @Override
    protected void onTransform(View page, float position, float w, float h) {
        page.setPivotX(position < 0 ? 0 : w);
        float scale = position < 0 ? 1 + position : 1 - position;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
