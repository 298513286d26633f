/*
 * Supplies a ViewPager with image pages built from a list of picture URLs, reporting a huge page
 * count so paging seems endless. Each page inflates an ImageView, loads the URL picked by position
 * modulo the list size, and is removed again on destroy.
 */
package me.evtatia.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.util.ImageLoader;

public class CoverPagerAdapter extends PagerAdapter {
    List<String> pictures = new ArrayList<>();
    Context context;

    public CoverPagerAdapter(Context context, List<String> picUrls) {
        this.context = context;
        pictures = picUrls;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = (ImageView) View.inflate(context, R.layout.feed_cover_imageview, null);
        // The modulo wraps any page position onto the list, e.g. with 3 URLs position 7 shows
        // index 1.
        ImageLoader.loadImageDefault(context, imageView, pictures.get(position % pictures.size()));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A quarter of Integer.MAX_VALUE stays within int range while being far larger than any
        // real list, so the wrap in instantiateItem does the repeating.
        return Integer.MAX_VALUE / 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
