// Stand-in for the ViewPager page-transformer library that PlayerPager picks its transitions from
// (called by obfuscated names com.a.a.a.b_2 ... r; not served by any registry). This is the shared
// base: every page starts from its resting state, then the subclass moves it. Position is the
// page's offset from the centre in page widths (-1 left, 0 centred, 1 right).
package com.a.a.a;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class a_2 implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float w = page.getWidth();
        float h = page.getHeight();
        page.setRotation(0);
        page.setRotationX(0);
        page.setRotationY(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(w / 2);
        page.setPivotY(h / 2);
        page.setTranslationX(0);
        page.setTranslationY(0);
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        if (position > -1f && position < 1f) onTransform(page, position, w, h);
    }

    protected abstract void onTransform(View page, float position, float w, float h);
}
