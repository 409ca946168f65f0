/*
 * Checks local notifications scheduled through AlarmManager: a general reminder chain started at
 * launch, and a daily reward reminder. Tests find an alarm by the receiver class that its
 * PendingIntent targets, fire it through the alarm shadow, and inspect the posted notification's
 * texts, channel, icon and tap target. Reward timing is tested by shifting the default time zone
 * so that the current hour is a chosen one; restoreClock resets it after each test.
 */
package games.spearmint.tileslide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSide.class)
public class NotificationsTest {

    /**
     * Captured before any test runs, so restoreClock can undo the JVM-wide default zone that
     * setHourOfDay changes.
     */
    private final TimeZone mTimeZone = TimeZone.getDefault();
    private Context mApp;
    private ShadowAlarmManager mAlarms;
    private NotificationManager mNotifications;

    @Before
    public void startApp() throws Exception {
        // One second of looper time lets the launch schedule the first general alarm.
        GameSide.start(1);
        mApp = RuntimeEnvironment.getApplication();
        mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(mTimeZone);
    }

    /**
     * Matches on the class name of the saved intent's target component; returns null when no alarm
     * targets the receiver.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : mAlarms.getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) return alarm;
        return null;
    }

    /** Fires the receiver's alarm and returns the hours it was due in. */
    private long fireAlarm(Class<?> receiver) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(receiver);
        // Time until due, rounded to the nearest hour: 86,400,000 ms ahead gives 24.
        long hours = Math.round((alarm.getTriggerAtMs() - SystemClock.elapsedRealtime()) / 3600000.0);
        mAlarms.fireAlarm(alarm);
        // Runs the receiver's posted work without moving the clock.
        GameSide.idle(0);
        return hours;
    }

    private void assertTapOpensGame(Notification notification) throws Exception {
        notification.contentIntent.send();
        // Sending the tap intent must start PlatformActivity.
        assertEquals(PlatformActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void generalNotificationComesADayAfterThePlayAndOpensTheGame() throws Exception {
        // The first general alarm is due 24 hours after the play and posts text1.
        assertEquals(24, fireAlarm(GeneralNotifManager.class));

        Notification notification = mNotifications.getActiveNotifications()[0].getNotification();
        assertEquals(mApp.getString(R.string.push_text1), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(mApp.getString(R.string.push_text1t), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Constants.NOTIF_CHANNEL_GENERAL, notification.getChannelId());
        assertEquals(R.drawable.ic_stat, notification.getSmallIcon().getResId());
        assertTapOpensGame(notification);
    }

    @Test
    public void generalNotificationsCycleThroughTheirThreeTextsAndDelays() {
        fireAlarm(GeneralNotifManager.class);
        // Each fired alarm posts its text and sets the next one, so the delays run 24, 47, 48, 48
        // hours with texts 1, 2, 3, and then 1 again.
        assertEquals(47, fireAlarm(GeneralNotifManager.class));
        assertEquals(mApp.getString(R.string.push_text2), mNotifications.getActiveNotifications()[0].getNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(48, fireAlarm(GeneralNotifManager.class));
        assertEquals(mApp.getString(R.string.push_text3), mNotifications.getActiveNotifications()[0].getNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(48, fireAlarm(GeneralNotifManager.class));
        assertEquals(mApp.getString(R.string.push_text1), mNotifications.getActiveNotifications()[0].getNotification().extras.getString(Notification.EXTRA_TITLE));
        // Only the next general alarm is ever pending.
        assertEquals(1, mAlarms.getScheduledAlarms().size());
    }

    @Test
    public void dailyRewardReminderIsPostedWhenItsAlarmFires() throws Exception {
        JNIHelper.scheduleDailyRewardNotif();
        // Both alarms' PendingIntents must be immutable.
        assertTrue(shadowOf(alarmFor(GeneralNotifManager.class).operation).isImmutable());
        assertTrue(shadowOf(alarmFor(RewardNotifManager.class).operation).isImmutable());
        fireAlarm(RewardNotifManager.class);

        Notification notification = mNotifications.getActiveNotifications()[0].getNotification();
        // The title is push_text4 followed by a space and a fixed suffix.
        assertEquals(mApp.getString(R.string.push_text4) + " \ud83c\udf81", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(mApp.getString(R.string.push_text4t), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Constants.NOTIF_CHANNEL_REWARD, notification.getChannelId());
        assertEquals(R.drawable.ic_stat_reward, notification.getSmallIcon().getResId());
        assertTapOpensGame(notification);
    }

    /** Sets the clock's time zone so that it is now the given hour of the day. */
    private static void setHourOfDay(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Shifts the target hour into 0 to 23: for a target of 10 with UTC at 15, (10 - 15) % 24
        // is -5, and adding 24 then taking % 24 gives 19, so the zone is GMT-5.
        int offset = ((hour - utcHour) % 24 + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(offset <= 12 ? "GMT+" + offset : "GMT-" + (24 - offset)));
    }

    private long rewardAlarmHours(int hourOfDay) {
        setHourOfDay(hourOfDay);
        RewardNotifManager.scheduleDailyRewardNotif(mApp);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(RewardNotifManager.class);
        // The delay must be a whole number of hours from now, with no leftover minutes.
        assertEquals(0, (alarm.getTriggerAtMs() - SystemClock.elapsedRealtime()) % 3600000);
        return (alarm.getTriggerAtMs() - SystemClock.elapsedRealtime()) / 3600000;
    }

    @Test
    public void rewardAlarmIsSetInHoursByTheNineteenOClockRule() {
        // From 10 o'clock the alarm is 33 hours away, which is 19:00 the next day; from 19 o'clock
        // it is 24 hours; from 21 o'clock, 34.
        assertEquals(33, rewardAlarmHours(10));
        assertEquals(24, rewardAlarmHours(19));
        assertEquals(34, rewardAlarmHours(21));
        // Rescheduling replaces the reward alarm, so only the general alarm and one reward alarm
        // remain.
        assertEquals(2, mAlarms.getScheduledAlarms().size());
    }
}
