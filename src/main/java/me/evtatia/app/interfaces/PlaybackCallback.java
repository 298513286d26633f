/*
 * Three no-argument notifications that carry no data about the item.
 */
package me.evtatia.app.interfaces;

/**
 * Told when a feed item's audio or video playback starts, stops and plays to its end.
 */
public interface PlaybackCallback {

	void onPlaybackStarted();

	void onPlaybackStopped();

	void onPlaybackFinished();
}
