/*
 * Builds the RemoteViews for a media playback notification from a Bundle of track fields. Close
 * and play/pause taps are wired to broadcasts, and a tap on the content area opens the detail
 * screen. The constructor does all the wiring and sets the text. updatePlayState and
 * loadCoverBitmap then change the play icon and cover on the same RemoteViews, and get hands it
 * over for posting.
 */
package me.evtatia.app.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.RemoteViews;

import com.calmetro.evtatia.R;

import me.evtatia.app.ui.activity.FeedDetailActivity;

public final class NotificationPlayerView {

    /**
     * Distinct request codes keep the play and close broadcast PendingIntents apart.
     */
    public final int REQUEST_CODE_PLAY = 1;
    public final int REQUEST_CODE_STOP = 0;

    private RemoteViews remoteViews;

    public NotificationPlayerView(Context context, Bundle bundle, boolean isHigh) {
        // isHigh picks between two layouts; both must contain every view id set below.
        if (isHigh) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_player);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_player_low);
        }
        remoteViews.setOnClickPendingIntent(R.id.imv_close, PendingIntent.getBroadcast(context,
                REQUEST_CODE_STOP, new Intent(
                        "me.evtatia.app.service.ACTION_PLAYSTATE_CLOSE"), PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.play, PendingIntent.getBroadcast(context,
                REQUEST_CODE_PLAY,
                new Intent("me.evtatia.app.service.ACTION_PLAYSTATE_CHANGED"), PendingIntent.FLAG_UPDATE_CURRENT));
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending detail intent, so a
        // tap opens the track from the current bundle with its current extras.
        remoteViews.setOnClickPendingIntent(R.id.content, PendingIntent.getActivity(context, 0,
                FeedDetailActivity.createIntent(context, bundle.getString("id"),
                        null,
                        bundle.getLong("uid"), bundle.getInt("workType")
                ).putExtra("workname", bundle.getString("name")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_CANCEL_CURRENT));
        remoteViews.setTextViewText(R.id.name, bundle.getString("name"));
        remoteViews.setTextViewText(R.id.author, bundle.getString("author"));
        remoteViews.setTextViewText(R.id.score, bundle.getString("plevel"));
        remoteViews.setTextViewText(R.id.praise, bundle.getString("praise"));
    }

    /**
     * Shows the pause icon only for STATE_PLAYING; every other state, such as paused, stopped or
     * buffering, shows the play icon. Returns this so the call can chain into get().
     */
    public NotificationPlayerView updatePlayState(int playState) {
        remoteViews.setImageViewResource(R.id.play, PlaybackStateCompat.STATE_PLAYING == playState ?
                R.drawable.icon_play_pause : R.drawable.icon_play_idel);
        return this;
    }

    public void loadCoverBitmap(Bitmap bitmap) {
        // A null bitmap leaves whatever cover the layout already shows.
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.cover, bitmap);
        }
    }

    public RemoteViews get() {
        return remoteViews;
    }
}
