/*
 * A Button that turns its own touch events into one recording per press. ACTION_DOWN creates and
 * starts a MediaRecorder, ACTION_UP or ACTION_CANCEL stops and releases it, and the button text
 * flips between the two prompts. The recorder, file path and start time are fields shared by the
 * press and release steps, so they describe only the current press.
 */
package com.selrovia.hospital.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;

/**
 * Press-and-hold voice button: recording starts on press and stops on release, and the listener
 * gets the length in seconds and the file path (AMR, in the app's cache folder). A press that the
 * system cancels, or a recording that could not be made, is dropped without a callback.
 */
public class AudioRecordButton extends Button {
    /**
     * Set by the constructor and replaceable by setContext; startRecord reads it to find the cache
     * folders.
     */
    private Context context;
    private AudioRecordFinishListener audioRecordFinishListener;
    private MediaRecorder recorder;
    private String filePath;
    private long startTime;

    public AudioRecordButton(Context context) {
        super(context);
        init(context);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioRecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setText("按住 说话");
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAudioRecordFinishListener(AudioRecordFinishListener audioRecordFinishListener) {
        this.audioRecordFinishListener = audioRecordFinishListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getActionMasked drops the pointer index bits, so extra fingers give pointer actions that
        // fall to default.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                setText("松开 结束");
                return true;
            case MotionEvent.ACTION_UP:
                setText("按住 说话");
                stopRecord(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                setText("按住 说话");
                stopRecord(false);
                return true;
            default:
                // Every event, moves included, is consumed, so the button keeps receiving the
                // gesture through ACTION_UP.
                return true;
        }
    }

    private void startRecord() {
        // Uses the external cache folder when the device offers one, otherwise the internal cache.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // The name carries a millisecond timestamp, e.g. voice_1583413323000.amr.
        filePath = new File(dir, "voice_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            // elapsedRealtime is not affected by wall clock changes, so the measured length cannot
            // go negative if the time is changed.
            startTime = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            e.printStackTrace();
            // recorder becomes null, so stopRecord on release returns at once and no callback
            // runs.
            releaseRecorder();
        }
    }

    private void stopRecord(boolean send) {
        if (recorder == null) {
            return;
        }
        boolean ok = true;
        try {
            recorder.stop();
        } catch (Exception e) {
            // stop fails when nothing was captured, for example on a very short press.
            e.printStackTrace();
            ok = false;
        }
        releaseRecorder();
        // The length is kept as fractional seconds, e.g. 2350 ms gives 2.35. No minimum length is
        // enforced here.
        float seconds = (SystemClock.elapsedRealtime() - startTime) / 1000f;
        // With no listener set, even a good recording is deleted.
        if (send && ok && audioRecordFinishListener != null) {
            audioRecordFinishListener.onFinish(seconds, filePath);
        } else {
            new File(filePath).delete();
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 录音结束的回调
     */
    public interface AudioRecordFinishListener {
        void onFinish(float seconds, String filePath);
    }
}
