package me.evtatia.app.ui.activity.welcome;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import me.evtatia.app.model.NewbeeClass;
import me.evtatia.app.net.Api;

/**
 * Takes the beginner course reply to the training screen: fills its list and stops the spinner.
 */
class RefreshHandler extends Handler {

    private final NewPlayerTrainingActivity activity;

    RefreshHandler(NewPlayerTrainingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing())
            return;
        SparseArray<NewbeeClass> course = Api.isHttpResponseSuccess(activity, NewbeeClass.class, msg);
        if (course != null)
            activity.trainingAdapter.setData(course);
        activity.refreshLayout.setRefreshing(false);
    }
}
