/*
 * Plays music in a bound background service and keeps a custom ongoing notification in step with
 * playback. Clients bind through LocalBinder and call play with a Bundle holding src, id,
 * workType, cover, name and author. play builds both notification views, hands the notification to
 * MusicPlayer, starts a background cover fetch and then starts loading. The service is the
 * player's own listener: it relays state and progress callbacks to every registered listener and
 * updates the notification views on state changes. Two registered broadcast actions either stop
 * playback or toggle between pause and play.
 */
package me.evtatia.app.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.hyphenate.easeui.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import me.evtatia.app.widget.NotificationPlayerView;

/*
 * 音乐播放的后台服务，负责Notification 更新
 * */
public class EvtaTiaPlayerService extends Service implements MusicPlayer.PlaybackListener {

    /**
     * Returned by onBind; its getService gives bound clients direct access to this same service
     * instance.
     */
    private final LocalBinder binder = new LocalBinder();
    public MusicPlayer player;
    public Picasso picasso;
    private NotificationPlayerView notificationViewBig, notificationViewSmall;
    private String mediaId;
    private int workType;
    /**
     * Holds no duplicates because addListener and play check contains first; it is iterated in
     * registration order on every callback.
     */
    private final ArrayList<MusicPlayer.PlaybackListener> listeners = new ArrayList<>();

    @Override
    public void onStateChanged(int state) {

        // The views exist only after buildNotification has run, so before the first play a state
        // change reaches only the listeners.
        if (notificationViewBig != null || notificationViewSmall != null) {
            if (notificationViewBig != null)
                notificationViewBig.updatePlayState(state);
            if (notificationViewSmall != null)
                notificationViewSmall.updatePlayState(state);
            player.updateNotification(state);
        }

        for (MusicPlayer.PlaybackListener listener : listeners) {
            listener.onStateChanged(state);
        }

    }

    @Override
    public void onProgressUpdate(boolean primary,boolean playing, String name, String author, int max, int progress, boolean animate) {
        for (MusicPlayer.PlaybackListener listener : listeners) {
            listener.onProgressUpdate(primary,playing,name,author,max,progress,animate);
        }
    }

    @Override
    public void onPositionChanged(long position) {

    }

    public String getMediaId(){
        return mediaId;
    }
    public int getWorkType(){
        return workType;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The Picasso instance is kept so loadCover can fetch the cover synchronously on its
        // worker thread.
        picasso = Picasso.with(this);
        // One receiver handles both actions; it is registered here and must be unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter("me.evtatia.app.service.ACTION_PLAYSTATE_CHANGED");
        filter.addAction("me.evtatia.app.service.ACTION_PLAYSTATE_CLOSE");
        registerReceiver(playStateReceiver, filter);
        // The player is created after the receiver is registered, and setListener routes its
        // callbacks to this service.
        player = new MusicPlayer(this);
        player.setListener(this);
    }

    public Notification buildNotification(Bundle parameters) {

        // setContent assigns notificationViewSmall as a side effect, so the field always points at
        // the view of the most recently built notification.
        Notification notification = new NotificationCompat.Builder(this)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContent((notificationViewSmall = new NotificationPlayerView(this, parameters, false)).get())
                .setTicker(parameters.getString("author") + "-" + parameters.getString("name"))
                .setSmallIcon(R.drawable.ic_launcher).build();
        // Clears only the FLAG_NO_CLEAR bit; the ongoing flag set by setOngoing is left in place.
        notification.flags &= ~Notification.FLAG_NO_CLEAR;
        // The expanded layout is attached only above API 15; on older devices notificationViewBig
        // keeps whatever it held before.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            notification.bigContentView = (notificationViewBig = new NotificationPlayerView(this, parameters, true)).get();
        }
        return notification;
    }

    public void addListener(MusicPlayer.PlaybackListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(MusicPlayer.PlaybackListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }


    /**
     * Does nothing, and does not register the listener, when the Bundle has no "src" Uri.
     */
    public void play(MusicPlayer.PlaybackListener listener, Bundle parameters) {
        Uri src = parameters.getParcelable("src");
        if (src == null) {
            return;
        }
        if (!listeners.contains(listener))
            listeners.add(listener);
        mediaId = parameters.getString("id");
        workType = parameters.getInt("workType");
        player.setNotification(buildNotification(parameters));
        // The cover arrives asynchronously, possibly after playback has started, and is applied to
        // the views built just above.
        loadCover(parameters.getString("cover"));
        player.loadAutoPlay(parameters.getString("id"), src, null, true);


    }

    public void loadCover(String url) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                // Runs on a worker thread; params is the one-element array passed to execute.
                return decodeCover((String[]) params);
            }

            @Override
            protected void onPostExecute(Object cover) {
                applyCover((Bitmap) cover);
            }

            protected Bitmap decodeCover(String... params) {
                Bitmap bitmap = null;
                // An empty or null url, or an IOException, yields a null bitmap, and applyCover
                // then changes nothing.
                if (!TextUtils.isEmpty(params[0])) {
                    try {
                        bitmap = picasso.load(params[0]).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return bitmap;
            }

            // Runs on the main thread through onPostExecute; each view gets its own copy of the
            // bitmap made by createBitmap.
            protected void applyCover(Bitmap cover) {
                super.onPostExecute(cover);
                if (cover != null && (notificationViewBig != null || notificationViewSmall != null)) {
                    if (notificationViewBig != null)
                        notificationViewBig.loadCoverBitmap(Bitmap.createBitmap(cover));
                    if (notificationViewSmall != null)
                        notificationViewSmall.loadCoverBitmap(Bitmap.createBitmap(cover));
                    player.updateNotification(3);
                }
            }
        }.execute(new String[]{url});
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The receiver is removed before the player is stopped, so later broadcasts cannot reach a
        // stopped player.
        unregisterReceiver(playStateReceiver);
        player.stop();
        listeners.clear();
        super.onDestroy();
    }

    public final class LocalBinder extends Binder {

        public EvtaTiaPlayerService getService() {
            return EvtaTiaPlayerService.this;
        }

    }

    private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // CLOSE stops playback. Any other received action toggles state: playing becomes
            // paused, paused becomes playing, and any other state is left alone.
            if ("me.evtatia.app.service.ACTION_PLAYSTATE_CLOSE".equals(intent.getAction())) {
                player.stop();
                return;
            }
            if (player.isPlaying()) {
                player.pause(false);
                return;
            }
            if (player.isPaused()) {
                player.play(false);
            }
        }

    };

}
