// Stand-in for one of the ViewPager page transformers PlayerPager picks from (obfuscated name
// com.a.a.a.r; not served by any registry). Parallax: the leaving page moves at half speed under the coming one.
package com.a.a.a;

import android.view.View;

public class r extends a_2 {
    @Override
    protected void onTransform(View page, float position, float w, float h) {
        if (position < 0) page.setTranslationX(-w * position * 0.5f);
    }
}
