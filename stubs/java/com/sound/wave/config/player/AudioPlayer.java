// Stand-in for the sound-pairing library's player: plays a sound file (or an asset) with MediaPlayer.
package com.sound.wave.config.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Creates and prepares a MediaPlayer lazily on first play, from an asset descriptor or a path;
 * stop releases it so the next play prepares anew, and a failed play stops.
 */
public class AudioPlayer {
    private final Context context;
    private final boolean fromAssets;
    private final String path;
    private MediaPlayer mediaPlayer;

    public AudioPlayer(Context context, boolean fromAssets, String path) {
        this.context = context;
        this.fromAssets = fromAssets;
        this.path = path;
    }

    // Starts playing (again after stop); nothing happens while it already plays
    public void play(boolean looping) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                if (fromAssets) {
                    AssetFileDescriptor descriptor = context.getAssets().openFd(path);
                    mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    descriptor.close();
                } else {
                    mediaPlayer.setDataSource(path);
                }
                mediaPlayer.prepare();
            }
            mediaPlayer.setLooping(looping);
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } catch (IOException | RuntimeException e) {
            Log.w("AudioPlayer", "cannot play " + path, e);
            stop();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.w("AudioPlayer", "stop", e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
