// Stand-in for one of the ViewPager page transformers PlayerPager picks from (obfuscated name
// com.a.a.a.e_2; not served by any registry). Depth: the leaving page slides away; the coming page rises from behind, growing and fading in.
package com.a.a.a;

import android.view.View;

public class e_2 extends a_2 {
    @Override
    protected void onTransform(View page, float position, float w, float h) {
        if (position <= 0) return;
        page.setAlpha(1 - position);
        page.setTranslationX(-w * position);
        float scale = 0.75f + 0.25f * (1 - position);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
