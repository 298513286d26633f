/*
 * Shows a list of picture URLs as zoomable pages in a ViewPager, creating one EasePhotoView per
 * page on demand and removing it on destroy. The page count is zero for a null or empty list. When
 * thumbnails are enabled in DisplayUtils, the URL part from its last hyphen onward is cut off
 * before the image is loaded.
 */
package me.evtatia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hyphenate.easeui.widget.photoview.EasePhotoView;

import java.lang.ref.WeakReference;
import java.util.List;

import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.util.ListUtils;

public class PhotoPagerAdapter extends PagerAdapter {
    private List<String> pictures = null;
    private Context context = null;
    private WeakReference<Activity> activityRef;

    public PhotoPagerAdapter(List<String> pictures, Activity context) {
        this.context = context;
        this.pictures = pictures;
        activityRef = new WeakReference<>(context);
    }

    @Override
    public int getCount() {
        return ListUtils.isEmpty(pictures) ? 0 : pictures.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EasePhotoView photoView = new EasePhotoView(context);

        String pictureUrl = pictures.get(position);

        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        //设置最大的缩放倍数
        photoView.setMaxScale(8);
        //设置最小的缩放倍数
        photoView.setMinScale(0.2f);
        try {
            if (DisplayUtils.isThumbnailEnabled()) {
                // E.g. "a/b-x" becomes "a/b"; requiring split > 0 keeps URLs with no hyphen or a
                // hyphen only at index 0 unchanged.
                int split = pictureUrl.lastIndexOf("-");
                if (split > 0) {
                    pictureUrl = pictureUrl.substring(0, split);
                }
            }
        } catch (Exception ignored) {
        }
        ImageLoader.loadImageDefault(context, photoView, pictureUrl);

        // The page view's id is its position and its tag starts as Boolean false.
        photoView.setId(position);
        photoView.setTag(false);
        // The page is added with MATCH_PARENT width and height, so it fills the pager.
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
