/*
 * Drives the app under Robolectric through its three entry points: the launcher activity Main, the
 * home-screen widget AppWidget and the notification's service_assist. Each test checks that a
 * toggle lands on the same shared state: class_assist.flash and its camera, the button and widget
 * icons, and the notification text. reset clears that static state before every test. Helpers
 * compare icons by the resource ID a drawable was created from. A shadow AppWidgetManager lets
 * provider-wide widget updates reach the one test widget.
 */
package info.appgame.brightlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/**
 * The Config installs LauncherWidgets for every test in the class, so widget icon checks see what
 * the app's provider-wide updates set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrightLightTest.LauncherWidgets.class)
public class BrightLightTest {
    /** A launcher applies an update addressed to the provider to each of its widgets; Robolectric's drops it. */
    @Implements(AppWidgetManager.class)
    public static class LauncherWidgets extends ShadowAppWidgetManager {
        /**
         * This forwards to the overload that takes widget IDs, which are looked up for this
         * provider, so the views reach the widget created in reset.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * These are the expected notification texts: TURN_OFF is shown while the torch is lit and
     * TURN_ON while it is off.
     */
    static final String TURN_OFF = "ايقاف التشغيل";
    static final String TURN_ON = "تشغيل";

    Application app;
    ShadowAppWidgetManager widgets;
    /**
     * This is recreated by reset for each test, and it names the one widget that widgetIcon and
     * clickWidget use.
     */
    int widgetId;

    @Before
    public void reset() {
        // The app's state is static and outlives one test in the sandbox.
        class_assist.flash = false;
        class_assist.camera = null;
        Main.imageButton = null;
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // This creates a fresh widget bound to AppWidget with its layout, so every test starts
        // from the unlit launcher icon.
        widgetId = widgets.createWidget(AppWidget.class, R.layout.app_widget);
    }

    /**
     * The camera permission is granted only when asked for, so tests can take Main's no-camera
     * path. The launch intent must resolve to Main before the activity is built and run through
     * setup up to resume.
     */
    ActivityController<Main> launch(boolean camera) {
        if (camera) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Main.class, intent).setup();
    }

    /**
     * Drawables are compared by the resource ID they were inflated from, for example
     * R.mipmap.ic_start while lit.
     */
    static int icon(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    int widgetIcon() {
        // This assumes the widget layout's root view is the ImageView; any other root makes the
        // cast fail.
        return icon(((ImageView) widgets.getViewFor(widgetId)).getDrawable());
    }

    void clickWidget() {
        // The launcher fires the button's PendingIntent; its broadcast arrives through the main looper.
        widgets.getViewFor(widgetId).performClick();
        // Without idling, the broadcast would still be queued and the asserts that follow would
        // see the old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The lookup is by Message.ID, so it gives null once the notification is cancelled or if
        // it was never posted.
        return shadowOf(manager).getNotification(Message.ID);
    }

    static String text(Notification notification) {
        // Callers pass only a posted notification, because a null one or a missing text throws
        // NullPointerException.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    static void assertTorch(String mode, boolean previewing) {
        // This reads the live camera, so call it only while class_assist.camera is set; turning
        // the torch off nulls it.
        assertEquals(mode, class_assist.camera.getParameters().getFlashMode());
        assertEquals(previewing, shadowOf(class_assist.camera).isPreviewing());
    }

    @Test
    public void opensAppAndAsksForCamera() {
        // Without the permission, Main shows the ad and the unlit icon, and CAMERA is its first
        // requested permission.
        Main main = launch(false).get();
        assertTrue(main.findViewById(R.id.adView) instanceof AdView);
        assertEquals(View.VISIBLE, main.mAdView.getVisibility());
        assertEquals(R.mipmap.ic_launcher, icon(Main.imageButton.getBackground()));
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void tapsToggleTheTorch() {
        Main main = launch(true).get();
        // With the permission granted up front, Main requests nothing.
        assertNull(shadowOf(main).getLastRequestedPermission());

        Main.imageButton.performClick();
        assertTrue(class_assist.flash);
        assertTorch(Camera.Parameters.FLASH_MODE_TORCH, true);
        assertEquals(R.mipmap.ic_start, icon(Main.imageButton.getBackground()));
        assertEquals(R.mipmap.ic_start, widgetIcon());
        assertEquals(TURN_OFF, text(notification()));

        // The camera is kept here because turning off nulls class_assist.camera, while the
        // released object still has to be checked.
        Camera lit = class_assist.camera;
        Main.imageButton.performClick();
        assertFalse(class_assist.flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, lit.getParameters().getFlashMode());
        assertFalse(shadowOf(lit).isPreviewing());
        // Off hands the camera back, so other apps can open it.
        assertTrue(shadowOf(lit).isReleased());
        assertNull(class_assist.camera);
        assertEquals(R.mipmap.ic_launcher, icon(Main.imageButton.getBackground()));
        assertEquals(R.mipmap.ic_launcher, widgetIcon());
        assertEquals(TURN_ON, text(notification()));
    }

    @Test
    public void tapsWithoutCameraToggleTheScreenLight() {
        Main main = launch(false).get();

        Main.imageButton.performClick();
        WindowManager.LayoutParams params = main.getWindow().getAttributes();
        // The screen light sets full brightness, 1f, and never opens the camera.
        assertEquals(1f, params.screenBrightness, 0f);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(main.getSupportActionBar().isShowing());
        assertEquals(View.GONE, main.mAdView.getVisibility());
        assertEquals(R.mipmap.ic_start, icon(Main.imageButton.getBackground()));
        assertNull(class_assist.camera);

        Main.imageButton.performClick();
        // The looper is idled before reading, so any work Main posts while turning the light off
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        params = main.getWindow().getAttributes();
        // The value -1f is WindowManager's BRIGHTNESS_OVERRIDE_NONE, which hands brightness back
        // to the system.
        assertEquals(-1f, params.screenBrightness, 0f);
        assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue(main.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, main.mAdView.getVisibility());
        assertEquals(R.mipmap.ic_launcher, icon(Main.imageButton.getBackground()));
    }

    @Test
    public void startAndDestroyShowTheLitTorch() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        class_assist.start(app);
        class_assist.widget(app, 1);

        ActivityController<Main> controller = launch(true);
        assertEquals(R.mipmap.ic_start, icon(Main.imageButton.getBackground()));

        controller.pause().stop().destroy();
        assertEquals(R.mipmap.ic_start, widgetIcon());
        assertTrue(class_assist.flash);
    }

    @Test
    public void startDoesNotRestoreTheScreenLight() {
        // A flash flag left on without camera permission must not show the lit icon on launch.
        class_assist.flash = true;
        launch(false);
        assertEquals(R.mipmap.ic_launcher, icon(Main.imageButton.getBackground()));
    }

    @Test
    public void permissionAnswerExitsOnlyWhenGranted() {
        Main main = launch(false).get();
        String[] camera = {Manifest.permission.CAMERA};
        // A denial keeps Main open.
        main.onRequestPermissionsResult(main.permissionRequestCode, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(main.isFinishing());

        // This SecurityManager turns System.exit into an exception, so the granted path's exit can
        // be seen without ending the test JVM. checkPermission is left empty so that installing
        // and later clearing the manager is allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            SecurityException exit = assertThrows(SecurityException.class,
                    () -> main.onRequestPermissionsResult(main.permissionRequestCode, camera, new int[]{PackageManager.PERMISSION_GRANTED}));
            // The message proves Main called System.exit(0) after the grant.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The manager is cleared in finally, so a failed assertion cannot leave exits blocked
            // for later tests.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void notificationsSwitchStoresAndFollowsTheTorch() {
        Main main = launch(false).get();
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // The switch defaults to checked when no preference is stored.
        assertTrue(menu.findItem(R.id.checkbox).isChecked());
        // A notification is posted first, so that switching off can be seen to cancel it.
        class_assist.msg(main, TURN_ON, 0);

        main.onOptionsItemSelected(menu.findItem(R.id.checkbox));
        assertFalse(menu.findItem(R.id.checkbox).isChecked());
        // The value is stored under key msg in the prefs file msg; reading with a default of true
        // proves that false was written.
        assertFalse(main.getSharedPreferences("msg", Context.MODE_PRIVATE).getBoolean("msg", true));
        assertNull(notification());

        // A fresh menu must read the stored value back.
        Menu reopened = new RoboMenu(main);
        main.onCreateOptionsMenu(reopened);
        assertFalse(reopened.findItem(R.id.checkbox).isChecked());

        // With flash set, switching back on reposts the notification at once with the lit text.
        class_assist.flash = true;
        main.onOptionsItemSelected(reopened.findItem(R.id.checkbox));
        assertTrue(reopened.findItem(R.id.checkbox).isChecked());
        assertTrue(main.getSharedPreferences("msg", Context.MODE_PRIVATE).getBoolean("msg", false));
        assertEquals(TURN_OFF, text(notification()));
    }

    @Test
    public void rateOpensTheStorePage() {
        Main main = launch(false).get();
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.rate));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=info.appgame.brightlight", store.getDataString());
    }

    @Test
    public void notificationIsPostedUnlessSwitchedOff() {
        class_assist.msg(app, TURN_ON, 0);
        Notification posted = notification();
        assertEquals(TURN_ON, text(posted));
        assertEquals(app.getString(R.string.app_name),
                posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        Message.cancel(app);
        assertNull(notification());

        // commit is used rather than apply, so the write is done before msg reads it.
        app.getSharedPreferences("msg", Context.MODE_PRIVATE).edit().putBoolean("msg", false).commit();
        class_assist.msg(app, TURN_ON, 0);
        assertNull(notification());
    }

    @Test
    public void widgetClickTogglesTheTorch() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Only the permission is granted and no activity runs, so the widget path is tested on its
        // own.
        assertEquals(R.mipmap.ic_launcher, widgetIcon());

        clickWidget();
        assertTrue(class_assist.flash);
        assertTorch(Camera.Parameters.FLASH_MODE_TORCH, true);
        assertEquals(R.mipmap.ic_start, widgetIcon());
        assertEquals(TURN_OFF, text(notification()));

        clickWidget();
        assertFalse(class_assist.flash);
        assertEquals(R.mipmap.ic_launcher, widgetIcon());
        assertEquals(TURN_ON, text(notification()));
    }

    @Test
    public void widgetWithoutCameraOrActionChangesNothing() {
        // Without camera permission, a click leaves flash off, the icon unlit and nothing posted.
        clickWidget();
        assertFalse(class_assist.flash);
        assertEquals(R.mipmap.ic_launcher, widgetIcon());
        assertNull(notification());

        // A plain update broadcast for the widget must not toggle the torch.
        new AppWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        assertFalse(class_assist.flash);

        // A null second argument makes updateWidgetState show the error toast.
        AppWidget.updateWidgetState(app, null);
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationTapTogglesTheTorch() throws Exception {
        launch(true);
        class_assist.msg(app, TURN_ON, 0);

        // send fires the PendingIntent. Robolectric only records the started service, so the test
        // builds the service from that intent and delivers start ID 1 itself.
        notification().contentIntent.send();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(service_assist.class, started).create().startCommand(0, 1);
        assertTrue(class_assist.flash);
        assertTorch(Camera.Parameters.FLASH_MODE_TORCH, true);
        assertEquals(R.mipmap.ic_start, icon(Main.imageButton.getBackground()));
        assertEquals(R.mipmap.ic_start, widgetIcon());
        assertEquals(TURN_OFF, text(notification()));
    }

    @Test
    public void serviceWithoutStartExtraDoesNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The intent carries no start extra, so even with the permission the service neither
        // lights the torch nor posts.
        Robolectric.buildService(service_assist.class, new Intent(app, service_assist.class)).create().startCommand(0, 1);
        assertFalse(class_assist.flash);
        assertNull(notification());
    }
}
