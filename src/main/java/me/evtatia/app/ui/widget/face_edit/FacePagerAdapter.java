/*
 * Pages a fixed list of ready-made views: each page is added to the pager when instantiated and
 * removed when destroyed, and the view itself serves as the page key.
 */
package me.evtatia.app.ui.widget.face_edit;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class FacePagerAdapter extends PagerAdapter {
    List<View> pages;

    public List<View> getPages() {
        return pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The identity match works because instantiateItem returns the page view itself as its
        // key.
        return view == obj;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pages.get(position), 0);
        return pages.get(position);
    }
}
