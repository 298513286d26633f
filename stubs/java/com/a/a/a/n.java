// Stand-in for one of the ViewPager page transformers PlayerPager picks from (obfuscated name
// com.a.a.a.n; not served by any registry). Tablet: the page tilts about its centre and shrinks a little while it moves.
package com.a.a.a;

import android.view.View;

public class n extends a_2 {
    @Override
    protected void onTransform(View page, float position, float w, float h) {
        page.setRotationY(-30f * position);
        float scale = 1 - 0.2f * Math.abs(position);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
