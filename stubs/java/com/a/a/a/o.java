// Stand-in for one of the ViewPager page transformers PlayerPager picks from (obfuscated name
// com.a.a.a.o; not served by any registry). Zoom in: the page stays in place and grows as it fades out.
package com.a.a.a;

import android.view.View;

public class o extends a_2 {
    @Override
    protected void onTransform(View page, float position, float w, float h) {
        page.setTranslationX(-w * position);
        float scale = 1 + Math.abs(position);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1 - Math.abs(position));
    }
}
