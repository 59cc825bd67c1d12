/*
 * Home-screen widget whose single image button toggles the camera torch. buildUpdate makes fresh
 * views each time and attaches a broadcast that comes back to this provider with TAG_IMAGE_CLICK.
 * Only for that action does it flip the torch through class_assist and set the matching icon.
 * updateWidgetState then pushes the views to every instance of this provider. Torch state lives in
 * class_assist.flash, which Main and service_assist also read and write.
 */
package info.appgame.brightlight;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

/**
 * Implementation of App Widget functionality.
 */
public class AppWidget extends AppWidgetProvider {
    public static String str;
    public static RemoteViews rview;

    public static int ii=0;
    public static final String TAG_IMAGE_CLICK="ACTION_ON_ImG_CLICK";
    public static PendingIntent actionPendingIntent;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // An empty action makes imgClicked false, so a routine update only re-attaches the click
        // broadcast and leaves the torch alone.
        updateWidgetState(context, "");

     }

    @Override
    public void onReceive(Context context, Intent intent) {
        str = intent.getAction();

            // Only the widget's own click action toggles; every other broadcast, including the
            // system update, goes to the base class, which dispatches it to onUpdate.
            if (intent.getAction().equals(TAG_IMAGE_CLICK)) {
                updateWidgetState(context,str);
            }
                else{
            super.onReceive(context, intent);
                }
        }

    static void updateWidgetState(Context context, String action) {
        RemoteViews views = buildUpdate(context,action);
        ComponentName watchWidget = new ComponentName(context, AppWidget.class);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(watchWidget, views);
    }

    private static RemoteViews buildUpdate(Context context, String action) {
        rview = new RemoteViews(context.getPackageName(), R.layout.app_widget);

         Intent intentButton = new Intent(context, AppWidget.class);
        intentButton.setAction(TAG_IMAGE_CLICK);
        actionPendingIntent = PendingIntent.getBroadcast(context, 0, intentButton, 0);
        rview.setOnClickPendingIntent(R.id.imageButton_widget, actionPendingIntent);

        boolean imgClicked;
        // A null action makes equals throw; the catch shows the error text and returns views that
        // carry only the click broadcast.
        try{imgClicked = action.equals(TAG_IMAGE_CLICK);
        }catch (Exception e){
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_LONG).show();
            return rview;
        }

        try{
            // Without camera permission a click changes nothing: no icon, torch or message.
            if(imgClicked){if (class_assist.Permission(context)) {


                if (!class_assist.flash) {

                    rview.setImageViewResource(R.id.imageButton_widget, R.mipmap.ic_start);
                    class_assist.start(context);
                    class_assist.msg(context,"ايقاف التشغيل",0);

                }
                else {

                        rview.setImageViewResource(R.id.imageButton_widget, R.mipmap.ic_launcher);
                        class_assist.off(context);
                        class_assist.msg(context,"تشغيل",0);

                    }

                }


            }

        }catch (Exception e){}

        return rview;
    }


    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}
