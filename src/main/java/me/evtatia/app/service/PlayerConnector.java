/*
 * Connects to EvtaTiaPlayerService through a bound-service connection and forwards playback and
 * listener calls to the service's player, with instances made by newInstance. bindService starts
 * the bind, and the ServiceConnection callback then stores the service, sets connected and passes
 * the service to the bind listener. unbindService releases the bind and clears that state. The
 * play, pause and stop methods post a PlayEvent on the application event bus before they touch the
 * player.
 */
package me.evtatia.app.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.PlayEvent;

/**
 * Binds to EvtaTiaPlayerService and forwards playback calls to it. Most calls do nothing until the
 * service is connected.
 */
public class PlayerConnector {
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast works only for an in-process bind that returns the service's own
			// LocalBinder.
			EvtaTiaPlayerService.LocalBinder binder = (EvtaTiaPlayerService.LocalBinder) service;
			playerService = binder.getService();
			connected = true;
			if (null != bindListener) {
				bindListener.onBound(playerService);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared and playerService is kept, so isReady and the playback
			// methods can still reach the old instance while isBound reports false.
			connected = false;
		}
	};

	/**
	 * bound holds the result of Context.bindService and is set before any callback, while
	 * connected turns true only once onServiceConnected has run.
	 */
	private boolean bound;
	private EvtaTiaPlayerService playerService;
	private boolean connected;
	private Context context;
	private PlayerBindListener bindListener;

	public interface PlayerBindListener {

		void onBound(EvtaTiaPlayerService service);
	}

	private PlayerConnector(Context context) {
		this.context = context;
	}

	public boolean canPlayUri(String uriStr) {
		if (TextUtils.isEmpty(uriStr))
			return false;
		Uri uri = Uri.parse(uriStr);
		// Returns false until both the service and its player exist, even when the URI matches.
		return playerService != null && playerService.player != null
				&& playerService.player.isSourceUri(uri);
	}

	public void playWithExtras(MusicPlayer.PlaybackListener listener, Bundle extras) {
		if (null == extras)
			return;
		// The URI comes from the "src" extra, and a bundle without it returns before any event is
		// posted.
		Uri uri = (Uri) extras.getParcelable("src");
		if (uri == null)
			return;
		if (playerService != null && playerService.player != null) {
			EvtaTiaApplication.getEventBus().post(new PlayEvent(true));
			// A URI matching the current source resumes with play(true); any other URI passes the
			// listener and extras to the service to start new playback.
			if (playerService.player.isSourceUri(uri)) {
				playerService.player.play(true);
			} else {
				playerService.play(listener, extras);
			}
		}
	}

	public void setPaused(boolean paused) {
		if (playerService != null) {
			EvtaTiaApplication.getEventBus().post(new PlayEvent(false));
			// Like stop(), this checks that player is non-null.
			if (playerService.player != null) {
				playerService.player.pause(paused);
			}
		}
	}

	public void setPlaying(boolean playing) {
		// This only resumes when the player exists and is paused.
		if (playerService != null && playerService.player != null && playerService.player.isPaused()) {
			EvtaTiaApplication.getEventBus().post(new PlayEvent(true));
			playerService.player.play(playing);
		}
	}

	public void stop() {
		if (playerService != null && playerService.player != null) {
			EvtaTiaApplication.getEventBus().post(new PlayEvent(false));
			playerService.player.stop();
		}
	}

	public void addListener(MusicPlayer.PlaybackListener listener) {
		if (playerService != null) {
			playerService.addListener(listener);
		}
	}

	public void removeListener(MusicPlayer.PlaybackListener listener) {
		if (playerService != null) {
			playerService.removeListener(listener);
		}
	}

	public void bindService(PlayerBindListener listener) {
		// Further calls while a bind is pending or live do nothing, so the listener given in such
		// a call is neither stored nor notified.
		if (!bound && !connected) {
			this.bindListener = listener;
			bound = context.bindService(new Intent(context,
					EvtaTiaPlayerService.class), connection,
					Context.BIND_AUTO_CREATE);
		}
	}

	public void unbindService() {
		// Only a bind that bindService reported as started is released, and all three fields are
		// reset so a later bindService can bind again.
		if (null != connection && bound) {
			context.unbindService(connection);
			bound = false;
			connected = false;
			playerService = null;
		}
	}

	public boolean isReady() {
		return playerService != null && playerService.player != null;
	}

	public MusicPlayer getPlayer() {
		return isReady() ? playerService.player : null;
	}

	public boolean isBound() {
		return playerService != null && connected;
	}

	public static PlayerConnector newInstance(Context context) {
		return new PlayerConnector(context);
	}

	public String getTitle() {
		// There is no null check, so this and getPosition throw NullPointerException before
		// connection or after unbindService.
		return playerService.getMediaId();
	}

	public int getPosition() {
		return playerService.getWorkType();
	}

}
