/*
 * Not an assertion test: it launches the app as the other tests do and prints its state for a
 * person to read. The printout covers the view tree with sizes and focus, the notification
 * channels, pending alarms with hours until due and their receivers, ad availability, prices, and
 * what the game was told. It fails only if startup or one of these lookups throws.
 */
package games.spearmint.tileslide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The app's start under Robolectric: `mvn -B test -Dtest=Start` (left out of the plain test run). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSide.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Six seconds of looper time, as in StartTest, so the ads and prices have loaded before
        // printing.
        Activity activity = GameSide.start(6).get();
        System.out.println("Started " + activity.getClass().getName() + " (application " + activity.getApplication().getClass().getName() + ")");
        System.out.println("Views:");
        print(activity.getWindow().getDecorView(), "  ");
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (NotificationChannel channel : nm.getNotificationChannels())
            System.out.println("Notification channel: " + channel.getId() + " (" + channel.getName() + ")");
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            System.out.printf("Alarm in %.2f h: %s%n", (alarm.getTriggerAtMs() - SystemClock.elapsedRealtime()) / 3600000.0,
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
        System.out.println("Interstitial loaded: " + JNIHelper.isAdAvailable(1) + ", rewarded video loaded: " + JNIHelper.isAdAvailable(2));
        System.out.println("Prices: " + JNIHelper.getLocalPrice());
        System.out.println("Game told: " + GameSide.told);
        System.out.println("Stand-ins (stubs/): Cocos2d-x engine, Google Mobile Ads and mediation consent, Play Billing store, Firebase");
    }

    /**
     * Pre-order print of the tree; each level is indented two more spaces.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + (view.isFocused() ? " focused" : ""));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
