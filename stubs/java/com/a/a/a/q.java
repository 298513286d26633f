// Stand-in for one of the ViewPager page transformers PlayerPager picks from (obfuscated name
// com.a.a.a.q; not served by any registry). Zoom out: the page stays in place and shrinks towards its centre as it fades out.
package com.a.a.a;

import android.view.View;

public class q extends a_2 {
    @Override
    protected void onTransform(View page, float position, float w, float h) {
        page.setTranslationX(-w * position);
        float scale = 1 - 0.5f * Math.abs(position);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1 - Math.abs(position));
    }
}
