/*
 * Plays one audio file at a time through a single MediaPlayer kept in static fields, so all
 * callers in the process share the same player. playSound creates the player on first use and
 * resets it before each later file. pause, resume and isPlaying act on whatever player is current,
 * and release frees it so the next playSound builds a new one.
 */
package com.selrovia.hospital.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class MediaManager {
    private static MediaPlayer mediaPlayer;
    /**
     * Set by pause and cleared by resume, so resume restarts only a player that pause stopped.
     */
    private static boolean isPause;

    /**
     * 播发音频
     *
     * @param filePath
     * @param onCompletionListener
     */

    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            //发生错误时重置
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false after the reset lets MediaPlayer go on to call the
                    // completion listener.
                    mediaPlayer.reset();
                    return false;
                }
            });
        } else {

            // A reused player must be reset to idle before setDataSource will accept a new file.
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setDataSource(filePath);
            // prepare is synchronous, so playSound blocks until the file is ready. Failures in
            // this block are printed and swallowed, and the caller gets no return value or
            // exception.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }


    }

    //暂停
    public static void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPause = true;
        }
    }

    //继续播放
    public static void resume() {
        if (mediaPlayer != null && isPause) {

            mediaPlayer.start();

            isPause = false;

        }
    }

    //释放

    public static void release() {

        if (mediaPlayer != null) {

            mediaPlayer.release();

            // Clearing the field makes the next playSound build a new player, because a released
            // MediaPlayer cannot be reused.
            mediaPlayer = null;

        }

    }

    public static boolean isPlaying() {
        // Returns false rather than failing when no player exists, including after release.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }
}
