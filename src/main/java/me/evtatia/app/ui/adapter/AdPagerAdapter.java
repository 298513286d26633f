/*
 * Builds one page per start ad on demand: a full-size picture, loaded with Picasso or falling back
 * to the splash drawable, with a skip label pinned at the top right. Pages are created in
 * instantiateItem and removed in destroyItem. The page view itself is the key the pager matches in
 * isViewFromObject.
 */
package me.evtatia.app.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.squareup.picasso.Picasso;

import me.evtatia.app.model.Advertisement;
import me.evtatia.app.model.AdvertisementType;
import me.evtatia.app.widget.Callback;

/**
 * Pages of the splash ad (the start ads). Tapping a picture that has a link calls the ad callback;
 * the skip label calls the skip listener.
 */
public class AdPagerAdapter extends PagerAdapter {
    private final Context context;
    private final AdvertisementType[] ads;
    private final Callback<Void, Void> adCallback;
    private final View.OnClickListener skipListener;

    public AdPagerAdapter(Context context, Advertisement ad, Callback<Void, Void> adCallback,
                          View.OnClickListener skipListener) {
        this.context = context;
        // A null start-ad array gives zero pages rather than an error.
        this.ads = ad.getStart();
        this.adCallback = adCallback;
        this.skipListener = skipListener;
    }

    @Override
    public int getCount() {
        return ads != null ? ads.length : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final AdvertisementType type = ads[position];
        FrameLayout page = new FrameLayout(context);
        ImageView image = new ImageView(context);
        // FIT_XY stretches the picture over the whole page, ignoring its aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        if (TextUtils.isEmpty(type.getPic())) {
            image.setImageResource(R.drawable.splash);
        } else {
            // The splash drawable shows until the picture arrives.
            Picasso.with(context).load(type.getPic()).placeholder(R.drawable.splash).into(image);
        }
        // Pictures without a link get no click listener, so taps on them do nothing.
        if (!TextUtils.isEmpty(type.getHref())) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback receives null for both arguments, so it is not told which ad
                    // was tapped.
                    adCallback.onCallback(null, null);
                }
            });
        }
        page.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView skip = new TextView(context);
        skip.setText(R.string.start_skip);
        skip.setTextColor(0xFFFFFFFF);
        skip.setBackgroundColor(0x88000000);
        // A padding unit of 8 dp in pixels. For example, at density 2 it is 16 px, giving the
        // label 32 px of side padding, 16 px of top and bottom padding, and a top margin of 48 px.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        skip.setPadding(2 * pad, pad, 2 * pad, pad);
        skip.setOnClickListener(skipListener);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        lp.setMargins(pad, 3 * pad, pad, pad);
        page.addView(skip, lp);
        // The page is added to the container before it is returned as this position's key.
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
