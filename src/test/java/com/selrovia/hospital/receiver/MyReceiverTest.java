/*
 * Drives the reminder path from start to finish under Robolectric. NotificationUtils books a
 * reminder, and the test checks the alarm it leaves. The test then fires that alarm's
 * PendingIntent by hand and runs the main looper so the broadcasts are delivered. Last, it checks
 * the posted notification and the alarm sound. The SoundPools shadow is installed for the whole
 * class through @Config, so every SoundPool load the app makes during a test is recorded.
 */
package com.selrovia.hospital.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;

import com.selrovia.hospital.R;
import com.selrovia.hospital.util.NotificationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

/** A booked glucose test: the reminder the screens schedule fires at its time and reaches MyReceiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyReceiverTest.SoundPools.class)
public class MyReceiverTest {

    /** Keeps the sound pools the app loads, so the test can finish their loading. */
    @Implements(SoundPool.class)
    public static class SoundPools extends ShadowSoundPool {
        /**
         * Static, so it outlives each test; the glucose test clears it after booking and before
         * firing, so only loads caused by the delivered reminder are counted.
         */
        static final List<ShadowSoundPool> LOADED = new ArrayList<>();

        @Implementation
        @Override
        protected int load(Context context, int resId, int priority) {
            // The pool is recorded before delegating to super, which keeps ShadowSoundPool's own
            // handling of the load; notifyResourceLoaded and wasResourcePlayed below rely on it.
            LOADED.add(this);
            return super.load(context, resId, priority);
        }
    }

    @Test
    public void bookedGlucoseTestRemindsWithNotificationAndAlarmSound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One hour ahead, so the booking lies in the future and is scheduled rather than shown at
        // once; the same value serves as key and trigger time, which the alarm check and the
        // notification lookup both depend on.
        long booked = System.currentTimeMillis() + 3600000;
        // As VirtualRoomActivity / MainActivity book a glucose test (key and time = yytime).
        NotificationUtils.addNotification(app, booked, "血糖监控预约时间已到", "1床张伟 booked", booked);
        // Cleared here so pools loaded while booking, or left by another test, do not count toward
        // the single expected load.
        SoundPools.LOADED.clear();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(booked, alarm.triggerAtTime);

        // Robolectric never fires alarms by itself: send() only queues the broadcast, and idling
        // the main looper delivers it, together with any broadcast the receiver sends in turn.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the key narrowed to int, which keeps the low 32 bits of the
        // millisecond value, so the lookup must use the same cast.
        Notification shown = shadowOf(nm).getNotification((int) booked);
        assertEquals("血糖监控预约时间已到", shadowOf(shown).getContentTitle().toString());
        assertEquals("1床张伟 booked", shadowOf(shown).getContentText().toString());
        assertEquals(1, SoundPools.LOADED.size());
        // The sound is expected to play only once its load is reported; reporting R.raw.tsy as
        // loaded with success is what should trigger the play checked next.
        SoundPools.LOADED.get(0).notifyResourceLoaded(R.raw.tsy, true);
        assertTrue(SoundPools.LOADED.get(0).wasResourcePlayed(R.raw.tsy));
    }

    @Test
    public void cancelledBookingLeavesNoReminder() {
        Application app = RuntimeEnvironment.getApplication();
        long booked = System.currentTimeMillis() + 7200000;
        NotificationUtils.addNotification(app, booked, "血糖监控预约时间已到", "2床刘芳 booked", booked);
        // As the screens do when a booked test is deleted (same key).
        NotificationUtils.deleteNotification(app, booked);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Peek, not take: null here means deleting with the same key cancelled the alarm that
        // addNotification had set.
        assertNull(shadowOf(am).peekNextScheduledAlarm());
    }
}
