/*
 * Holds one recorder and two players that the owning screen drives. Action_Down, Action_Move and
 * Action_Up follow one touch gesture in that order, and the play methods toggle playback. The
 * tempAAC and tempWAV paths outlive the players, so the list can tell which row was played last.
 * Players stay open until released, so the owner must call releaseAAC and releaseWAV when done.
 */
package com.selrovia.hospital.util;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;

import com.selrovia.hospital.myinterface.OnBackInterface;

import java.io.File;
import java.io.IOException;

/**
 * Hold-to-talk recording and voice playback for the chat screens.
 * Pressing the button records AAC into yisheng/record/; sliding up by more than the button's
 * height cancels; releasing hands the File to onBackInterface (recordings under a second are
 * dropped). Received .aac and .wav files are played with separate players; whenever playback
 * starts or ends, onBackInterface gets the played path as a String so the list can redraw its
 * playing icons.
 */
public class VoiceRecorderHelper {

    private static final String RECORD_FOLDER = "/yisheng/record/";
    private static final long MIN_RECORD_MS = 1000;

    private final Activity activity;
    private final OnBackInterface onBackInterface;

    private MediaRecorder recorder;
    private File recordFile;
    private long recordStart;
    private float downY;
    private boolean cancel;

    private MediaPlayer playerAAC;
    private MediaPlayer playerWAV;
    /**
     * Starts empty rather than null, so equals can be called before any playback.
     */
    private String tempAAC = "";
    private String tempWAV = "";

    public VoiceRecorderHelper(Activity activity, OnBackInterface onBackInterface) {
        this.activity = activity;
        this.onBackInterface = onBackInterface;
    }

    public void Action_Down(View v, MotionEvent event) {
        downY = event.getRawY();
        cancel = false;
        // Stops any recording left from a press that had no Action_Up, so its recorder is released
        // before a new one is made.
        stopRecorder();
        // Builds the file name from the current time, e.g. "2020-03-05 13:02:03" becomes
        // "2020-03-05_13_02_03.aac". Two presses in the same second give the same name.
        String name = MyTime.getDateTime().replace(" ", "_").replace(":", "_") + ".aac";
        recordFile = FileUtils.createFile(RECORD_FOLDER, name);
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // AAC_ADTS output with the AAC encoder matches the .aac name. The setter order
            // (source, format, encoder, file, prepare) is the order MediaRecorder requires.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recordStart = System.currentTimeMillis();
            v.setPressed(true);
            ToastShow.toastShow(activity, "正在录音，松开发送，上滑取消");
        } catch (IOException | RuntimeException e) {
            // No microphone or no RECORD_AUDIO permission.
            LocalUtils.write(e);
            // On failure recorder is set to null, so Action_Up returns early and nothing is sent.
            recorder.release();
            recorder = null;
            recordFile.delete();
            recordFile = null;
            ToastShow.toastShow(activity, "录音失败，请检查录音权限");
        }
    }

    public void Action_Move(View v, MotionEvent event) {
        // Recomputed on every move, so sliding back down clears cancel. For a button 100 px high
        // pressed at 800, a finger at 680 is 120 up and cancels, while at 750 it is 50 up and does
        // not.
        cancel = downY - event.getRawY() > v.getHeight();
    }

    public void Action_Up(View v, MotionEvent event) {
        v.setPressed(false);
        if (recorder == null) {
            return;
        }
        boolean ok = stopRecorder();
        // Measured at release, e.g. a press released after 900 ms is under MIN_RECORD_MS and is
        // dropped.
        long length = System.currentTimeMillis() - recordStart;
        if (cancel) {
            recordFile.delete();
            ToastShow.toastShow(activity, "已取消录音");
        } else if (!ok || length < MIN_RECORD_MS) {
            recordFile.delete();
            ToastShow.toastShow(activity, "录音时间太短");
        } else {
            onBackInterface.onBackData(recordFile);
        }
    }

    /**
     * Stops and releases the recorder; false when nothing usable was recorded.
     */
    private boolean stopRecorder() {
        if (recorder == null) {
            return false;
        }
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no audio was captured.
            ok = false;
        }
        recorder.release();
        recorder = null;
        return ok;
    }

    public void playAAC(File file) {
        // A tap on the file that is playing stops it.
        boolean same = isPlayingAAC() && tempAAC.equals(file.getAbsolutePath());
        // Both players are released before either starts, so an AAC tap also stops WAV playback
        // and the other way round.
        releaseAAC();
        releaseWAV();
        if (!same) {
            tempAAC = file.getAbsolutePath();
            playerAAC = play(file);
        }
        // Reported both when starting and when stopping. If play failed, tempAAC still holds the
        // new path.
        onBackInterface.onBackData(tempAAC);
    }

    public void playWAV(File file) {
        boolean same = isPlayingWAV() && tempWAV.equals(file.getAbsolutePath());
        releaseAAC();
        releaseWAV();
        if (!same) {
            tempWAV = file.getAbsolutePath();
            playerWAV = play(file);
        }
        onBackInterface.onBackData(tempWAV);
    }

    private MediaPlayer play(final File file) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is stopped but not released, and stays in its field until the
                    // next play or release call.
                    mp.stop();
                    onBackInterface.onBackData(file.getAbsolutePath());
                }
            });
            player.start();
            return player;
        } catch (IOException | RuntimeException e) {
            LocalUtils.write(e);
            player.release();
            ToastShow.toastShow(activity, "语音播放失败");
            return null;
        }
    }

    /**
     * Path of the last .aac file played ("" before any).
     */
    public String getTempAAC() {
        return tempAAC;
    }

    public String getTempWAV() {
        return tempWAV;
    }

    public boolean isPlayingAAC() {
        return isPlaying(playerAAC);
    }

    public boolean isPlayingWAV() {
        return isPlaying(playerWAV);
    }

    /**
     * isPlaying throws IllegalStateException on a player in an error state, and that case counts
     * as not playing.
     */
    private static boolean isPlaying(MediaPlayer player) {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void releaseAAC() {
        if (playerAAC != null) {
            playerAAC.release();
            playerAAC = null;
        }
    }

    public void releaseWAV() {
        if (playerWAV != null) {
            playerWAV.release();
            playerWAV = null;
        }
    }
}
