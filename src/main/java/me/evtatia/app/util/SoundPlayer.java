/*
 * Plays a sound file from the app's assets with a new MediaPlayer per call at half volume;
 * playStartSound plays the start_record.mp3 asset.
 */
package me.evtatia.app.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import me.evtatia.app.EvtaTiaApplication;

/**
 * 目前就一个作用 回调听的...
 */
public class SoundPlayer {
    public static void playStartSound() {
        playStartSound(null);
    }

    public static void playAsset(MediaPlayer.OnCompletionListener listener,String name) {
        try {
            //播放Assert中的文件
            AssetFileDescriptor afd = EvtaTiaApplication.getInstance().getAssets().openFd(name);
            MediaPlayer player = new MediaPlayer();
            // An asset may lie inside the package file, so the descriptor's offset and length pick
            // out its bytes.
            long start = afd.getStartOffset();
            long end = afd.getLength();
            player.setDataSource(afd.getFileDescriptor(), start, end);
            player.prepare();
            player.setVolume(0.5F,0.5F);
            // With no listener the player releases itself on completion; a supplied listener
            // replaces that release.
            player.setOnCompletionListener(listener == null?new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            }:listener);
            player.start();
        } catch (Exception e) {
            Log.e("",e.toString());
        }
    }


    public static void playStartSound(MediaPlayer.OnCompletionListener listener) {
        playAsset(listener, "start_record.mp3");
    }
}
