/*
 * Started service that toggles the torch when its intent carries a true "start" extra. It does the
 * same steps as the torch branch of Main.start_light: class_assist start or off, the activity
 * button, the widget icon and the message.
 */
package info.appgame.brightlight;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class service_assist extends Service {



    @Override
    public void onStart(Intent intent, int startId) {
            super.onStart(intent, startId);

        try {
            // Missing extras throw here, and the outer catch then skips the whole toggle.
            boolean start = intent.getExtras().getBoolean("start");
        if (start == true) {
            if (class_assist.Permission(service_assist.this)) {


                if (class_assist.flash == false) {
                    class_assist.start(service_assist.this);
                    try {
                        // Main.imageButton is null once the activity is destroyed; the inner catch
                        // keeps that from skipping the widget and message updates.
                        Main.imageButton.setBackgroundResource(R.mipmap.ic_start);
                    }catch (Exception e){}
                    class_assist.widget(service_assist.this, 1);
                    class_assist.msg(service_assist.this, "ايقاف التشغيل", 0);

                } else {
                    class_assist.off(service_assist.this);

                    try {
                        Main.imageButton.setBackgroundResource(R.mipmap.ic_launcher);
                    }catch (Exception e){}

                    class_assist.widget(service_assist.this, 0);
                    class_assist.msg(service_assist.this, "تشغيل", 0);

                }

            }

        }
        }catch (Exception e){}
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
