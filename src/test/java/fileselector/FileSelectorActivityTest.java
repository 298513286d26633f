/*
 * Drives the file selector activity on a temporary folder. It checks that the list shows folders
 * plus only files with the requested suffix, and that the match ignores letter case. It also
 * checks that picking an entry and pressing OK returns that entry's absolute path. openForMp3 puts
 * the config in the "fileConfig" extra and runs the activity through setup(), so the list is
 * filled before the test reads it.
 */
package fileselector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.calmetro.evtatia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileSelectorActivityTest {
    /**
     * TemporaryFolder gives each test a fresh empty root and deletes it afterwards, so a listing
     * never sees files made by another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the selector on root, asking for one ".mp3" file. */
    private static Activity openForMp3(File root) {
        fileselector.config.FileSelectorConfig config = new fileselector.config.FileSelectorConfig();
        // Start and root are the same folder, so the listing is that folder's direct contents.
        config.startPath = root.getPath();
        config.rootPath = root.getPath();
        config.mode = 1;
        config.suffix = ".mp3";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSelectorActivity.class)
                .putExtra("fileConfig", config);
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(FileSelectorActivity.class, intent).setup().get();
    }

    @Test
    public void showsOnlyFoldersAndTheAskedSuffixAndReturnsThePickedFile() throws Exception {
        File root = folder.getRoot();
        new File(root, "songs").mkdir();
        File take = new File(root, "take.mp3");
        take.createNewFile();
        new File(root, "notes.txt").createNewFile();
        Activity activity = openForMp3(root);
        ListView list = (ListView) activity.findViewById(R.id.zhou_file_list);
        // Robolectric does not lay the list out, so populateItems creates its item views. The
        // adapter items are maps whose "name" key holds the shown name.
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(String.valueOf(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("name")));
        }
        // The list must hold exactly the folder and the .mp3 file, in this order; notes.txt is
        // hidden because its suffix differs.
        assertEquals(java.util.Arrays.asList("songs", "take.mp3"), names);

        // Position 1 is take.mp3 in the listing just checked.
        shadowOf(list).performItemClick(1);
        activity.findViewById(R.id.zhou_file_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The "result" extra is a string list, here holding only the one picked absolute path.
        assertEquals(Collections.singletonList(take.getAbsolutePath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("result"));
    }

    @Test
    public void showsTheAskedSuffixWrittenInCapitals() throws Exception {
        File root = folder.getRoot();
        new File(root, "TAKE.MP3").createNewFile();
        Activity activity = openForMp3(root);
        ListView list = (ListView) activity.findViewById(R.id.zhou_file_list);
        shadowOf(list).populateItems();
        // The lowercase suffix ".mp3" still matches TAKE.MP3, so that file is the single entry.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("TAKE.MP3", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("name"));
    }
}
