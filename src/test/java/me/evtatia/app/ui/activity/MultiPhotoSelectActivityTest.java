package me.evtatia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A feed holds at most 9 pictures: picks beyond that are dropped. */
@RunWith(RobolectricTestRunner.class)
public class MultiPhotoSelectActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void keepsAtMostNinePictures() {
        ArrayList<String> chosen = new ArrayList<>();
        for (int i = 0; i < 8; i++) chosen.add("/sdcard/p" + i + ".jpg");
        Intent intent = MultiPhotoSelectActivity.createIntent(RuntimeEnvironment.getApplication(), chosen, true);
        MultiPhotoSelectActivity activity = Robolectric.buildActivity(MultiPhotoSelectActivity.class, intent).setup().get();
        Intent picked = new Intent().putExtra("image_count", 3);
        for (int i = 0; i < 3; i++) picked.putExtra("image_path" + i, "/sdcard/new" + i + ".jpg");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, picked);
        ArrayList<String> result = (ArrayList<String>) shadowOf(activity).getResultIntent().getSerializableExtra("MultiPhotosSelect");
        assertEquals(9, result.size());
        assertEquals("/sdcard/new0.jpg", result.get(8));
    }
}
