/*
 * Schedules and posts a single daily-reward reminder on its own channel. scheduleDailyRewardNotif
 * picks an hour-based gap from the current local hour and sets a one-shot elapsed-realtime alarm
 * that broadcasts back to this receiver. onReceive only posts the notification and schedules
 * nothing more, so another reminder needs another scheduling call. Request code and notification
 * id 100 keep it apart from the general reminders, which use 1.
 */
package games.spearmint.tileslide;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

public class RewardNotifManager extends BroadcastReceiver {

    public static void createNotifChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Reward notifications";
            String description = "Reward notifications";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(Constants.NOTIF_CHANNEL_REWARD, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) nm.createNotificationChannel(channel);
        }
    }

    public static void scheduleDailyRewardNotif(Context context) {
        Calendar c = Calendar.getInstance();
        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        int gapHours;
        int NOTIF_HOUR = 19;
        // Minutes are kept because only hours are counted: 10:45 gives 19 − 10 + 24 = 33 hours,
        // firing at 19:45 next day; 19:00 gives 24. After 19, 22:00 gives 36 − 3 = 33 hours,
        // landing at 07:00 two days later; every hour from 20 to 23 lands at that 07 hour.
        if (hourOfDay <= NOTIF_HOUR) gapHours = NOTIF_HOUR - hourOfDay + 24;
        else gapHours = 36 - (hourOfDay - NOTIF_HOUR);
        // INTERVAL_HOUR is a long, so the multiplication cannot overflow int.
        long triggerMs = SystemClock.elapsedRealtime() + gapHours * AlarmManager.INTERVAL_HOUR;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(context, RewardNotifManager.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        if (am != null) {
            // Cancelling first leaves at most one reward alarm pending.
            am.cancel(pendingIntent);
            am.set(AlarmManager.ELAPSED_REALTIME, triggerMs, pendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        createNotif(context, context.getString(R.string.push_text4t), context.getString(R.string.push_text4) + " \ud83c\udf81");
    }

    private static void createNotif(Context context, String subText, String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.NOTIF_CHANNEL_REWARD);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setContentTitle(text);
        builder.setContentText(subText);
        builder.setAutoCancel(true);
        builder.setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE);
        builder.setSmallIcon(R.drawable.ic_stat_reward);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, PlatformActivity.class), flags));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 100 is separate from the general reminder's 1, so both can show at once.
        if (nm != null) nm.notify(100, builder.build());
    }

}
