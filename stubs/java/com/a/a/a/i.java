// Stand-in for one of the ViewPager page transformers PlayerPager picks from (obfuscated name
// com.a.a.a.i; not served by any registry). Foreground to background: the leaving page shrinks back while the next slides over it.
package com.a.a.a;

import android.view.View;

public class i extends a_2 {
    @Override
    protected void onTransform(View page, float position, float w, float h) {
        float scale = Math.max(position > 0 ? 1f : Math.abs(1 + position), 0.5f);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setTranslationX(position > 0 ? w * position : -w * position * 0.25f);
    }
}
