/*
 * Single end-to-end check of launch: after six simulated seconds the launcher is the registered
 * GameActivity, and the GL view is focused and shown. Both notification channels exist, two
 * products are listed, both ad types have loaded, prices are known, and one general alarm is due a
 * day after launch.
 */
package games.spearmint.tileslide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSide.class)
public class StartTest {

    @Test
    public void launcherStartsTheGameWithAdsPricesAndNotifications() throws Exception {
        // Read before start, so the 1000 ms tolerance requires the alarm to be set 24 hours from
        // launch, not from the end of the six idle seconds.
        long launched = SystemClock.elapsedRealtime();
        PlatformActivity activity = (PlatformActivity) GameSide.start(6).get();

        assertSame(activity, GameActivity.getActivity());
        assertTrue(Cocos2dxGLSurfaceView.getInstance().isFocused());
        assertTrue(Cocos2dxGLSurfaceView.getInstance().isShown());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(Constants.NOTIF_CHANNEL_GENERAL));
        assertNotNull(nm.getNotificationChannel(Constants.NOTIF_CHANNEL_REWARD));
        // Reads the listed products directly from the activity's field.
        assertEquals(2, activity.mIProducts.size());

        assertTrue(JNIHelper.isAdAvailable(1));
        assertTrue(JNIHelper.isAdAvailable(2));
        assertEquals("games.spearmint.tileslide.coins:$0.99&games.spearmint.tileslide.removeads:$2.99", JNIHelper.getLocalPrice());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(24 * 3600000L, alarms.getNextScheduledAlarm().getTriggerAtMs() - launched, 1000);
    }
}
