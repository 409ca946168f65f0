/*
 * Runs a repeating chain of general reminder notifications. scheduleNotif stores the next message
 * type in default shared preferences and sets a one-shot alarm that broadcasts back to this
 * receiver. onReceive reads that type, posts its message and schedules the next, cycling 1 → 2 → 3
 * → 1 after 47, 48 and 48 hours. cancelNotif and scheduleNotif build the same PendingIntent,
 * request code 1 and the same target, so a cancel matches the pending alarm. The channel must
 * exist on Android O and later before notifications show.
 */
package games.spearmint.tileslide;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

public class GeneralNotifManager extends BroadcastReceiver {

    public static void createNotifChannel(Context context) {
        // Channels exist only from Android O; older versions skip creation and post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "General notifications";
            String description = "General notifications";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(Constants.NOTIF_CHANNEL_GENERAL, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.MAGENTA);
            channel.enableVibration(true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void cancelNotif(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(context, GeneralNotifManager.class);
        // Same request code and intent as scheduleNotif, so this cancels exactly that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        am.cancel(pendingIntent);
    }
    
    // delayed is given in hours
    public static void scheduleNotif(Context context, int notifType, int delayed) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(context, GeneralNotifManager.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The type is stored rather than put in the intent, because the alarm intent carries no
        // extras; onReceive reads it back.
        editor.putInt("general_notif_type", notifType);
        editor.apply();
        // Hours become milliseconds in int arithmetic: 24 gives 86,400,000; delays above 596 hours
        // would overflow. ELAPSED_REALTIME does not wake the device, so a sleeping device shows
        // the reminder on its next wake.
        am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delayed * 1000 * 60 * 60, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        
        // The default 0 matches no branch, so nothing is shown and the chain stops.
        int notifType = PreferenceManager.getDefaultSharedPreferences(context).getInt("general_notif_type", 0);
        if (notifType == 1) {
            createNotif(context, context.getString(R.string.push_text1t), context.getString(R.string.push_text1));
            scheduleNotif(context, 2, 47);
        }
        else if (notifType == 2) {
            createNotif(context, context.getString(R.string.push_text2t), context.getString(R.string.push_text2));
            scheduleNotif(context, 3, 48);
        }
        else if (notifType == 3) {
            createNotif(context, context.getString(R.string.push_text3t), context.getString(R.string.push_text3));
            // Type 3 leads back to type 1, so the cycle repeats until the next resume restarts it.
            scheduleNotif(context, 1, 48);
        }
    }

    private static void createNotif(Context context, String subText, String text) {
        // The second argument becomes the title and the first the body text.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.NOTIF_CHANNEL_GENERAL);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setContentTitle(text);
        builder.setContentText(subText);
        builder.setAutoCancel(true);
        builder.setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE);
        builder.setSmallIcon(R.drawable.ic_stat);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        // Tapping opens PlatformActivity.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, PlatformActivity.class), flags));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 1 makes each general notification replace the previous one.
        nm.notify(1, builder.build());
    }
    
}
