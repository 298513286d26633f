/*
 * An event object carrying whether playback is now running; the constructor overwrites the false
 * initializer, and setPlaying can change it later.
 */
package me.evtatia.app.model;

public class PlayStateChangedEvent {
    public PlayStateChangedEvent(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    private boolean isPlaying = false;

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
