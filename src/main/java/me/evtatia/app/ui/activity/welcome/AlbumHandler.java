/*
 * Receives the album request's replies and fills the AlbumActivity it refers to. It parses each
 * reply as APIData of Album and, when data is present, sets the title, shows the album and gives
 * it to the adapter.
 */
package me.evtatia.app.ui.activity.welcome;

import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;

import me.evtatia.app.model.APIData;
import me.evtatia.app.model.Album;
import me.evtatia.app.net.Api;
import me.evtatia.app.utils.MessageObj;

/**
 * Reply of the album request (AlbumActivity): the album's name as title, its teacher and its
 * contents; the spinner stops on every reply but the "no cached copy" notice.
 */
class AlbumHandler extends Handler {

    /**
     * Weak, so a pending reply does not keep a closed screen in memory.
     */
    private final WeakReference<AlbumActivity> ref;

    AlbumHandler(AlbumActivity activity) {
        ref = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        AlbumActivity activity = ref.get();
        // Replies for a screen that is gone or closing are dropped before anything is touched.
        if (activity == null || activity.isFinishing() || msg.what == MessageObj.MSG_WHAT_REQUEST_NETWORK) return;
        activity.swipeRefresh.setRefreshing(false);
        // When the parse gives no data, only the spinner stops and the screen keeps what it
        // showed.
        APIData<Album> reply = Api.isHttpResponseSuccess(new TypeToken<APIData<Album>>() {
        }.getType(), msg);
        if (reply != null && reply.getData() != null) {
            Album album = reply.getData();
            activity.titleView.setText(album.getName());
            activity.showAlbum(album);
            activity.adapter.setAlbum(album);
        }
    }
}
