/*
 * Main screen whose one button toggles the light. With camera permission it uses the camera torch
 * through class_assist; without it, it turns the screen to full brightness in fullscreen. Each
 * torch toggle also updates the widget icon and, while the stored "msg" preference is true, posts
 * the state text through class_assist.msg. The menu flips that preference or opens the store page.
 * imageButton is static so service_assist can change its icon, and onDestroy clears it.
 */
package info.appgame.brightlight;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Main extends AppCompatActivity {
    /**
     * Matched in onRequestPermissionsResult to pick out the camera request.
     */
    final int permissionRequestCode = 250;
    public static ImageButton imageButton;
    AdView mAdView;

    SharedPreferences.Editor e_msg;
    SharedPreferences.Editor e_ads;
    SharedPreferences ads;
    SharedPreferences msg;
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        ads = getSharedPreferences("ads", MODE_PRIVATE);
        msg = getSharedPreferences("msg", MODE_PRIVATE);

        e_ads = ads.edit();
        // The "msg" key in the "msg" file defaults to true, both here and in class_assist.msg, so
        // messages are on until the user unchecks the menu item.
        e_msg = msg.edit();

        // Permission always returns true below API 23, so requestPermissions, which needs API 23,
        // is reached only where it exists.
        if (!class_assist.Permission(Main.this)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, permissionRequestCode);

        }
        setContentView(R.layout.activity_main);

        imageButton = findViewById(R.id.imageButton);

        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.banner_ad_unit));
         mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Only the torch state is restored. The screen fallback also sets flash true but fails the
        // permission check, so in that mode the button keeps its default image.
        if (class_assist.flash==true && class_assist.Permission(Main.this)==true)
        {imageButton.setBackgroundResource(R.mipmap.ic_start);}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The widget shows the torch's state, which outlives the activity, as onStart shows it. The
        // static button is let go so the destroyed activity is not kept.
        class_assist.widget(Main.this,(class_assist.flash==true && class_assist.Permission(Main.this)==true) ? 1 : 0);
        imageButton = null;
    }

      public void start_light(View v){



        // Torch branch: class_assist.start and off set the flash flag, and the button and widget
        // icons follow the same on/off choice.
        if (class_assist.Permission(Main.this)){
            if (!class_assist.flash) {
                class_assist.start(Main.this);
                imageButton.setBackgroundResource(R.mipmap.ic_start);
                class_assist.widget(Main.this,1);
                class_assist.msg(Main.this,"ايقاف التشغيل",0);

            }
            else {
                class_assist.off(Main.this);
                imageButton.setBackgroundResource(R.mipmap.ic_launcher);
                class_assist.widget(Main.this,0);
                class_assist.msg(Main.this,"تشغيل",0);
            }

        }
        
        else {
            // Screen-light fallback: flash is set here directly, so the same flag tracks whether
            // the screen light is on. Turning on hides the action bar and ad and forces full
            // brightness and fullscreen. Turning off resets the brightness override to none and
            // shows both again.
            ActionBar actionBar=getSupportActionBar();
            if (!class_assist.flash) {
                imageButton.setBackgroundResource(R.mipmap.ic_start);
                actionBar.hide();  // hide title

                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
                getWindow().setAttributes(layoutParams);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                class_assist.flash = true;
                mAdView.setVisibility(View.GONE);
            }
            else {
                imageButton.setBackgroundResource(R.mipmap.ic_launcher);
                actionBar.show(); // show title
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
                layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                this.getWindow().setAttributes(layoutParams);

                class_assist.flash = false;
                mAdView.setVisibility(View.VISIBLE);
            }

        }
          }






    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // On a grant the process exits, and a later launch finds Permission true and uses
                // the torch. A denial leaves the app on the screen fallback.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.exit(0);
                }
        }



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        final MenuItem item= menu.findItem(R.id.checkbox);
        // The item is unchecked only when the stored value is false; otherwise it keeps the state
        // from the menu resource.
        if (!msg.getBoolean("msg",true)) {
            item.setChecked(false);

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {

            case R.id.rate:
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+ getPackageName())));
            break;

            case R.id.checkbox:
                // commit writes synchronously, so class_assist.msg, which rereads the preference,
                // sees the new true value at once on re-checking. Unchecking also cancels any
                // posted message.
                if (item.isChecked()) {
                    item.setChecked(false);
                    e_msg.putBoolean("msg", false);
                    e_msg.commit();
                    Message.cancel(Main.this);
                }
                else {
                    item.setChecked(true);
                    e_msg.putBoolean("msg", true);
                    e_msg.commit();

                    // Re-checking posts the current state's text straight away rather than waiting
                    // for the next toggle.
                    if (class_assist.flash) {class_assist.msg(Main.this,"ايقاف التشغيل",0);}
                    else {class_assist.msg(Main.this,"تشغيل",0);}

                }
                break;
            default:
                return super.onOptionsItemSelected(item);
            }





        return true;
    }
}
