// Stand-in for one of the ViewPager page transformers PlayerPager picks from (obfuscated name
// com.a.a.a.g; not served by any registry). Horizontal flip: the page turns over about its vertical axis.
package com.a.a.a;

import android.view.View;

public class g extends a_2 {
    @Override
    protected void onTransform(View page, float position, float w, float h) {
        page.setTranslationX(-w * position);
        page.setRotationY(180f * position);
        page.setAlpha(Math.abs(position) < 0.5f ? 1 : 0);
    }
}
