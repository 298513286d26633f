/*
 * Takes the beginner course request's messages for NewPlayerTrainingActivity, which it holds
 * weakly. A successful message (what 1) carrying a MessageObj.Msg is parsed into a SparseArray of
 * classes and handed to the training adapter.
 */
package me.evtatia.app.ui.activity.welcome;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

import me.evtatia.app.model.Base;
import me.evtatia.app.model.NewbeeClass;
import me.evtatia.app.utils.MessageObj;

/**
 * Reply of the beginner course request (NewPlayerTrainingActivity): fills the list and stops the
 * spinner; replies after the screen has gone are dropped.
 */
class RefreshHandler extends Handler {

    private final WeakReference<NewPlayerTrainingActivity> ref;

    RefreshHandler(NewPlayerTrainingActivity activity) {
        ref = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        NewPlayerTrainingActivity activity = ref.get();
        if (activity == null || activity.isFinishing()) return;
        // Any other code, or a message without a Msg object, leaves the list as it was.
        if (msg.what == 1 && msg.obj instanceof MessageObj.Msg) {
            Base<SparseArray<NewbeeClass>> course = NewbeeClass.parse(((MessageObj.Msg) msg.obj).result);
            // A parse that gives no data leaves the list unchanged, but the spinner still stops
            // below.
            if (course != null && course.getData() != null) {
                activity.trainingAdapter.setClasses(course.getData());
            }
        }
        // -1622 only says the cached copy is missing; the network reply follows.
        if (msg.what != -1622) activity.refreshLayout.setRefreshing(false);
    }
}
