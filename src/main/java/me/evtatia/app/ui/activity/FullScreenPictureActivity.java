/*
 * Callers build the launch intent with one of the two factories, which store the picture list and
 * the start position as extras. onCreate reads them back, gives the list to a ViewPager adapter
 * and jumps to the start page.
 */
package me.evtatia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.adapter.PhotoPagerAdapter;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;

/**
 * Pictures shown full screen, one a page (zoomable pages of PhotoPagerAdapter), opened at a given one.
 */
public class FullScreenPictureActivity extends BaseFragmentActivity {

    public static Intent newImageListIntent(Context context, List<String> pictures, int index) {
        // The list is copied into a new ArrayList because the string-list extra takes an
        // ArrayList, whatever List type the caller passed.
        return new Intent(context, FullScreenPictureActivity.class)
                .putStringArrayListExtra("pictures", new ArrayList<>(pictures))
                .putExtra("index", index);
    }

    public static Intent newSingleImageIntent(Context context, String picture) {
        ArrayList<String> pictures = new ArrayList<>();
        pictures.add(picture);
        // A single picture becomes a one-element list opened at index 0.
        return newImageListIntent(context, pictures, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> pictures = getIntent().getStringArrayListExtra("pictures");
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PhotoPagerAdapter(pictures, this));
        setContentView(pager);
        // This runs after the adapter is set, so ViewPager can clamp the index to the pages that
        // exist. A missing extra opens the first page.
        pager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }
}
