/*
 * Collects a name for one video and hands the video on to AddFeedActivity. A record intent arrives
 * with path, size and length; an import intent has none, so onCreate opens the system picker, and
 * onActivityResult turns the picked URI into a file path and reads size and length with
 * MediaMetadataRetriever. The four video values survive recreation through onSaveInstanceState, so
 * a rotation after picking does not lose the file. post() checks the name and path, starts
 * AddFeedActivity and closes.
 */
package me.evtatia.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calmetro.evtatia.R;

import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.util.ToastUtil;

/**
 * Names a recorded or imported video before it is posted: a recorded video comes with its file, size
 * and length; an imported one is picked from the device's videos first. Posting goes on to
 * AddFeedActivity with the video (type 4), for the challenge cid when there is one.
 */
public class FeedVideoInfoActivity extends BaseFragmentActivity {
    /**
     * Matched in onActivityResult; results for any other request are ignored.
     */
    static final int REQUEST_PICK_VIDEO = 1;

    /**
     * Empty until a recording or a pick supplies it; post() does nothing while it is empty.
     */
    String path;
    int width;
    int height;
    int durationMillis;
    String cid;
    EditText nameEdit;

    public static Intent newImportIntent(Context context, String cid) {
        return new Intent(context, FeedVideoInfoActivity.class).putExtra("cid", cid).putExtra("import", true);
    }

    /**
     * Takes height before width; the extras are stored by name, so the order matters only to
     * callers.
     */
    public static Intent newRecordIntent(Context context, String path, int height, int width, int durationMillis, String cid) {
        return new Intent(context, FeedVideoInfoActivity.class).putExtra("cid", cid).putExtra("path", path)
                .putExtra("height", height).putExtra("width", width).putExtra("duration", durationMillis);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A null cid simply travels on to AddFeedActivity.
        cid = intent.getStringExtra("cid");
        path = intent.getStringExtra("path");
        height = intent.getIntExtra("height", 0);
        width = intent.getIntExtra("width", 0);
        durationMillis = intent.getIntExtra("duration", 0);
        // Saved values win over the extras, because after an import the intent still lacks the
        // picked file; the extras serve only as defaults.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path", path);
            width = savedInstanceState.getInt("width", width);
            height = savedInstanceState.getInt("height", height);
            durationMillis = savedInstanceState.getInt("duration", durationMillis);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameEdit = new EditText(this);
        nameEdit.setHint(R.string.works_name);
        Button postButton = new Button(this);
        postButton.setText(R.string.social_post);
        root.addView(nameEdit);
        root.addView(postButton);
        setContentView(root);
        postButton.setOnClickListener(v -> post());

        // The picker opens only on first creation; after recreation the saved path is used instead
        // of asking again.
        if (savedInstanceState == null && intent.getBooleanExtra("import", false)) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_PICK_VIDEO);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
        outState.putInt("width", width);
        outState.putInt("height", height);
        outState.putInt("duration", durationMillis);
    }

    void post() {
        // Blanks and line breaks do not count as a name.
        String name = nameEdit.getText().toString().replace("\n", "").replace(" ", "");
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(R.string.no_work_name);
            return;
        }
        // With no video path, nothing happens and no message is shown.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        startActivity(AddFeedActivity.getRecordedVideoIntent(this, path, width, height, name, durationMillis, false, cid, 0));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_VIDEO) {
            return;
        }
        // Cancelling the picker closes the screen, since an import has nothing else to post.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        path = pathOf(data.getData());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // parse turns missing or non-numeric metadata into 0.
            width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            durationMillis = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            // A file the retriever cannot read keeps size and length 0; the upload still carries it.
        } finally {
            try {
                // Released in finally, so the retriever is freed even after a failure; an error
                // while releasing is ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private String pathOf(Uri uri) {
        // A file URI carries the path directly; any other URI is looked up in the media store's
        // DATA column, and if that finds nothing or throws, the URI's own path is returned.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // try-with-resources closes the cursor, and a query that throws falls through to the last
        // return.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
        }
        return uri.getPath();
    }

    /**
     * A null or malformed value gives 0: "1920" gives 1920, "abc" gives 0.
     */
    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
