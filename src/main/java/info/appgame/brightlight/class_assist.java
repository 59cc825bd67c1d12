/*
 * Shared static state behind every light toggle: one held Camera, its Parameters, and the flash
 * flag read by the activity, the widget and service_assist. start and off each call open_camera
 * first so parameters is set before use. off releases the camera, so the next start opens a fresh
 * one. widget repaints the home-screen icon, and msg posts the given text only while the "msg"
 * preference is true.
 */
package info.appgame.brightlight;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.widget.RemoteViews;

public class class_assist {


public static Camera camera;
public static boolean flash=false;
public static Camera.Parameters parameters;
public static SharedPreferences msg;
static SharedPreferences.Editor e_msg;

public static void msg(Context context,String text,int Duration){

    // Reread on every call so a menu change applies to the next message; Duration is not passed
    // on, and Message.notify always gets 0.
    msg = context.getSharedPreferences("msg", Context.MODE_PRIVATE);
    if (msg.getBoolean("msg",true)==true) {

        Message.notify(context, text, 0);

    }

}

   public static boolean Permission(Context context){
        // Below API 23 camera permission is granted at install, so true is returned without a
        // check.
        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)){
                return false;
            }
            else{
                return true;
            }
        }
        else {
            return true;
        }
    }

    public static void open_camera(Context context) {
        // The camera is opened when none is held and kept until off releases it. Calls in between
        // reuse the same instance and parameters.
        if ((Permission(context)==true) && (camera == null)){
            camera = Camera.open();
            parameters = camera.getParameters();
        }
    }

    public static void start(Context context) {
        // Without permission open_camera does nothing, parameters stays null and the next line
        // throws, and the catch leaves flash false. Camera.open failing, for example while another
        // app holds the camera, ends the same way.
        try {
            open_camera(context);
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            camera.startPreview();
            flash=true;
        }catch (Exception e){

        }
    }
    public static void off(Context context) {
        try {
            open_camera(context);
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            // The camera is stopped and released so other apps can open it; the next start opens it again.
            camera.stopPreview();
            camera.release();
            camera = null;
           flash=false;
        }catch (Exception e){
        }
    }

    public static void widget( Context context,int state) {//0 = off 1=on
        try {


        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
            ComponentName watchWidget = new ComponentName(context, AppWidget.class);

            // 0 shows the off icon; any other value shows the on icon.
            if (state==0)

                    {views.setImageViewResource(R.id.imageButton_widget, R.mipmap.ic_launcher);}
            else{views.setImageViewResource(R.id.imageButton_widget, R.mipmap.ic_start);}

        widgetManager.updateAppWidget(watchWidget, views);
        }catch (Exception e){

        }
    }


}
