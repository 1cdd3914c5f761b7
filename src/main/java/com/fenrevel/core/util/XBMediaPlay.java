package com.fenrevel.core.util;

import android.media.MediaPlayer;

/**
 * One shared audio player: a new play stops whatever is playing.
 */
public class XBMediaPlay {

    private static XBMediaPlay mXBMediaPlay;

    private MediaPlayer mediaPlayer;

    private XBMediaPlay() {
    }

    public static synchronized XBMediaPlay getInstance() {
        if (mXBMediaPlay == null) {
            mXBMediaPlay = new XBMediaPlay();
        }
        return mXBMediaPlay;
    }

    /**
     * Plays a local path or URL from the start. A source that cannot be prepared is released
     * again.
     */
    public void play(String path) {
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
            mediaPlayer = player;
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
        }
    }

    /**
     * Stops and releases the current player. Does nothing when idle.
     */
    public void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
