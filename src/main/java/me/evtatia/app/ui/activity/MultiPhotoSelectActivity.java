/*
 * Has no screen of its own. On first creation it launches the picture grid for a result. When that
 * returns, it merges the grid's picked paths with the caller's list and finishes, answering only
 * if the grid succeeded.
 */
package me.evtatia.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.activity.picture.PhotoGridActivity;

/**
 * Adds pictures to a feed's picture list: opens the multi-choice picture grid and answers with the list
 * so far plus the chosen ones, at most 9, as "MultiPhotosSelect". With append false the chosen pictures
 * replace the list.
 */
public class MultiPhotoSelectActivity extends BaseFragmentActivity {
    /**
     * Cap on the merged list, and pictures already selected count toward it: with 7 kept, only 2
     * picks are added.
     */
    public static final int MAX_PICTURES = 9;

    public static Intent createIntent(Context context, ArrayList<String> selected, boolean append) {
        return new Intent(context, MultiPhotoSelectActivity.class)
                .putExtra("selected", selected == null ? new ArrayList<String>() : selected)
                .putExtra("append", append);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start. After re-creation the grid request is already pending and its
        // result still arrives here, so launching again would open a second grid.
        if (savedInstanceState == null) {
            startActivityForResult(PhotoGridActivity.createIntent(this, false, 0), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1) {
            return;
        }
        // A cancelled or empty grid result sets no result, so the caller gets the default cancel
        // when this finishes.
        if (resultCode == Activity.RESULT_OK && data != null) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("MultiPhotosSelect", merge(getIntent(), data)));
        }
        finish();
    }

    @SuppressWarnings("unchecked")
    static ArrayList<String> merge(Intent request, Intent picked) {
        ArrayList<String> result = new ArrayList<>();
        // A missing append extra counts as true, keeping the earlier list. With append false the
        // result starts empty.
        if (request.getBooleanExtra("append", true)) {
            ArrayList<String> selected = (ArrayList<String>) request.getSerializableExtra("selected");
            if (selected != null) {
                result.addAll(selected);
            }
        }
        // The grid reports picks as a count plus one path extra per position, image_path0,
        // image_path1 and so on. With count 3 and 8 kept, only image_path0 is added before the cap
        // of 9 stops the loop. A path already in the list is skipped without using up room.
        int count = picked.getIntExtra("image_count", 0);
        for (int i = 0; i < count && result.size() < MAX_PICTURES; i++) {
            String path = picked.getStringExtra("image_path" + i);
            if (path != null && !result.contains(path)) {
                result.add(path);
            }
        }
        return result;
    }
}
