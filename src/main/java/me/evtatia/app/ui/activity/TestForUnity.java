/*
 * Shows a downloaded lesson inside an embedded Unity player. onCreate looks up the lesson's local
 * folder and shows that path in a label. It then adds the player at full size to the content frame
 * and messages the player with the lesson. The lifecycle callbacks resume, pause and quit the
 * player in step with the screen.
 */
package me.evtatia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.unity3d.player.UnityPlayer;

import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.utils.DownloadLessonsHelper;

/**
 * Plays a downloaded lesson in the Unity player: the lesson's folder on this device (lessons/<id>)
 * is handed to the player's lesson scene.
 */
public class TestForUnity extends BaseActivity {

    private UnityPlayer unityPlayer;
    private int lessonId;

    public static Intent createIntent(Context context, int lessonId) {
        return new Intent(context, TestForUnity.class).putExtra("lesson_id", lessonId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_for_unity);
        initViews();
        // A missing extra reads as lesson 0.
        lessonId = getIntent().getIntExtra("lesson_id", 0);
        setTitle(String.valueOf(lessonId));
        leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The same path is shown in the label and sent to the player below.
        String path = DownloadLessonsHelper.getLessonPath(lessonId, 0);
        ((TextView) findViewById(R.id.label)).setText(path);
        unityPlayer = new UnityPlayer(this);
        ((FrameLayout) findViewById(R.id.content)).addView(unityPlayer,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The message is the id and the path joined by a dash; for example, lesson 7 sends "7-"
        // followed by its folder path to the openLesson method of the LessonPanel object.
        UnityPlayer.UnitySendMessage("LessonPanel", "openLesson", lessonId + "-" + path);
    }

    @Override
    protected void onResume() {
        super.onResume();
        unityPlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unityPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        // The player is quit before the activity's own teardown runs.
        unityPlayer.quit();
        super.onDestroy();
    }
}
