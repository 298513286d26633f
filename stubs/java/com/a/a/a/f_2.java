// Stand-in for one of the ViewPager page transformers PlayerPager picks from (obfuscated name
// com.a.a.a.f_2; not served by any registry). Cross-fade: pages stay in place and fade into each other.
package com.a.a.a;

import android.view.View;

public class f_2 extends a_2 {
    @Override
    protected void onTransform(View page, float position, float w, float h) {
        page.setTranslationX(-w * position);
        page.setAlpha(1 - Math.abs(position));
    }
}
