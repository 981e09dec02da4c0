/*
 * Schedules and cancels JPush local notifications tagged as alarms, and plays the alarm sound for
 * that type. Each scheduled notification carries the extras JSON {"type":"alarm"}, which matches
 * the value playSound checks before playing. The static sLastSoundPool keeps only the most recent
 * sound pool alive.
 */
package com.selrovia.hospital.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.selrovia.hospital.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotificationUtils {

    public static final String TYPE = "type";
    public static final String VALUE_ALARM = "alarm";

    /**
     * Holds the pool from the last playSound call, so the next call can release it.
     */
    private static SoundPool sLastSoundPool;


    public static void addNotification(Context context,long id,String contentTitle, String contentText,long broadcastTime) {
        JPushLocalNotification ln = new JPushLocalNotification();
        ln.setBuilderId(2);
        ln.setContent(contentText);
        ln.setTitle(contentTitle);
        // Passing the same id to deleteNotification removes this notification.
        ln.setNotificationId(id);
        ln.setBroadcastTime(broadcastTime);
        Map<String, String> map = new HashMap<>();
        map.put(TYPE, VALUE_ALARM);
        ln.setExtras(new JSONObject(map).toString());
        JPushInterface.addLocalNotification(context, ln);
    }

    public static void deleteNotification(Context context, long id){
        JPushInterface.removeLocalNotification(context, id);
    }


    /**
     * 异步方式播放
     *
     * @param context
     * @param type
     */
    public static void playSound(final Context context, String type) {
        // Any type other than "alarm" plays nothing, and a null type throws.
        if (!type.equals(VALUE_ALARM)) {
            return;
        }
        final SoundPool soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC,
                100);
        // The previous pool is released, which stops its sound and frees it, before the new pool
        // replaces it.
        if (sLastSoundPool != null) {
            sLastSoundPool.release();
        }
        sLastSoundPool = soundPool;
        final int soundId = soundPool.load(context, R.raw.tsy, 1);
        // Playback starts from the load callback because the sample is not ready as soon as load
        // returns.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                AudioManager mgr = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
                // Volume is the alarm stream's current level as a fraction of its maximum: level 5
                // of 7 gives about 0.71 on both channels.
                float streamVolumeCurrent = mgr
                        .getStreamVolume(AudioManager.STREAM_ALARM)
                        / (float) mgr.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                // A loop value of 1 repeats the sound once, so it plays twice at normal rate.
                soundPool.play(soundId, streamVolumeCurrent, streamVolumeCurrent,
                        1, 1, 1f);
            }
        });
    }

}
