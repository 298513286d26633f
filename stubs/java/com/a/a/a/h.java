// Stand-in for one of the ViewPager page transformers PlayerPager picks from (obfuscated name
// com.a.a.a.h; not served by any registry). Vertical flip: the page turns over about its horizontal axis.
package com.a.a.a;

import android.view.View;

public class h extends a_2 {
    @Override
    protected void onTransform(View page, float position, float w, float h) {
        page.setTranslationX(-w * position);
        page.setRotationX(-180f * position);
        page.setAlpha(Math.abs(position) < 0.5f ? 1 : 0);
    }
}
