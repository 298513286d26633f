// Stand-in for one of the ViewPager page transformers PlayerPager picks from (obfuscated name
// com.a.a.a.m; not served by any registry). Stack: the leaving page slides away, the coming page waits underneath.
package com.a.a.a;

import android.view.View;

public class m extends a_2 {
    @Override
    protected void onTransform(View page, float position, float w, float h) {
        page.setTranslationX(position < 0 ? 0 : -w * position);
    }
}
