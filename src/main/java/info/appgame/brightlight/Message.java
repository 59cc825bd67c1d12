/*
 * Posts and removes the app's single notification under one fixed ID, so each post replaces the
 * previous one instead of stacking. notify builds a tap action that starts service_assist with a
 * "start" extra, and cancel removes the notification. Both reach the system notification manager
 * through manager.
 */
package info.appgame.brightlight;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * The app's one notification. Its text names the action its tap performs: the tap starts
 * service_assist, which toggles the torch.
 */
public class Message {
    /**
     * This ID is shared with the tests, which look up the posted notification by it.
     */
    static final int ID = 1;

    public static void notify(Context context, String text, int number) {
        Intent intent = new Intent(context, service_assist.class);
        // Without this extra, service_assist does nothing, as serviceWithoutStartExtraDoesNothing
        // checks.
        intent.putExtra("start", true);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setNumber(number)
                .setContentIntent(PendingIntent.getService(context, 0, intent, 0));
        manager(context).notify(ID, builder.build());
    }

    public static void cancel(Context context) {
        manager(context).cancel(ID);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
