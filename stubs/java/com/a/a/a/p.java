// Stand-in for one of the ViewPager page transformers PlayerPager picks from (obfuscated name
// com.a.a.a.p; not served by any registry). Zoom out and slide: the page shrinks to 85% and fades to half while it slides.
package com.a.a.a;

import android.view.View;

public class p extends a_2 {
    @Override
    protected void onTransform(View page, float position, float w, float h) {
        float scale = Math.max(0.85f, 1 - Math.abs(position));
        float vertical = h * (1 - scale) / 2;
        float horizontal = w * (1 - scale) / 2;
        page.setTranslationX(position < 0 ? horizontal - vertical / 2 : -horizontal + vertical / 2);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(0.5f + (scale - 0.85f) / 0.15f * 0.5f);
    }
}
