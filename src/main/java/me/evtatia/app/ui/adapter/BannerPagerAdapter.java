/*
 * Shows one full-width banner image per PicHot in a ViewPager. Tapping a page opens the screen
 * DisplayUtils builds for that item. Pages are added to and removed from the container directly,
 * and each page object is the image view itself.
 */
package me.evtatia.app.ui.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calmetro.evtatia.R;

import java.util.List;

import me.evtatia.app.model.PicHot;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.widget.AsyncImageView;

public class BannerPagerAdapter extends PagerAdapter {
    private List<PicHot> pics;

    /**
     * The list is kept by reference; null or empty gives zero pages.
     */
    public void setPics(List<PicHot> pics) {
        this.pics = pics;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pics != null ? pics.size() : 0;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        AsyncImageView iv = new AsyncImageView(container.getContext());
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        DisplayMetrics dm = container.getResources().getDisplayMetrics();
        // The height is 0.46666667 of the screen width, e.g. 1080 px wide gives 504 px high.
        iv.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, (int)(dm.widthPixels * 0.46666667F)));
        final PicHot pic = pics.get(position);
        iv.load(pic.getThumb(), R.drawable.default_cover_banner);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click handler uses the item this page was built for. No page opens when
                // buildIntent returns null.
                Intent intent = DisplayUtils.getPicHotIntent(container.getContext(), pic);
                if (intent != null) {
                    container.getContext().startActivity(intent);
                }
            }
        });
        container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so
        // new pics from setPics replace the old ones.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
