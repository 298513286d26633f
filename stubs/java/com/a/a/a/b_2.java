// Stand-in for one of the ViewPager page transformers PlayerPager picks from (obfuscated name
// com.a.a.a.b_2; not served by any registry). Accordion: the page folds up against its outer edge.
package com.a.a.a;

import android.view.View;

public class b_2 extends a_2 {
    @Override
    protected void onTransform(View page, float position, float w, float h) {
        page.setPivotX(position < 0 ? 0 : w);
        page.setScaleX(position < 0 ? 1 + position : 1 - position);
    }
}
