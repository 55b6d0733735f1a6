/*
 * Base activity that app screens extend for shared analytics, ads, theming, picture display and
 * permission checks. On create it loads prefs and sends a screen-view hit, and each start and stop
 * is reported to Google Analytics, with the toolbar recolored on every start. A banner ad appears
 * only after setAdLayout and then addAdView, and its pause, resume and destroy follow the activity
 * lifecycle. An interstitial loaded by setInterstitialAD is shown on back press, and closing it
 * finishes the activity.
 */
package app.almelin.sync;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.calc.ThemedDialog;
import app.image.ImageLoader;
import mo.in.an.AFApplication;
import mo.in.an.R;
import mo.in.an.utils.MyTheme;
import prefs.PrefsHelper;

public class BaseActivity extends AppCompatActivity {

    /**
     * Assigned at the start of onCreate, so it is null until then.
     */
    public SharedPreferences prefs;

    private LinearLayout adLayout;
    private AdView adView;
    private InterstitialAd interstitial;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PrefsHelper.getPreferences(this);

        Tracker t = ((AFApplication) getApplication()).getTracker(
                AFApplication.TrackerName.APP_TRACKER);
        // Only that exact package prefix is stripped, so classes in any other package report their
        // full name.
        t.setScreenName(getClass().getName().replace("mo.in.en.photofolder.", ""));
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow goes through onBackPressed, so a loaded interstitial is shown
            // before leaving, as with the hardware back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setInterstitialAD() {
        //set interstitial AD, shown on every third call
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // "AD_VIEW" defaults to true, so ads are on until that flag is stored as false.
        Boolean isShowAD = sp.getBoolean("AD_VIEW", true);
        if(isShowAD) {
            // The counter is read before it is incremented, so loads happen when the old count is
            // 0, 3, 6 and so on: the first call, the fourth, the seventh. commit writes
            // synchronously, so the next call sees the new count.
            int count = sp.getInt("SHOW_TIME_COUNT", 0);
            sp.edit().putInt("SHOW_TIME_COUNT", count+1).commit();
            if(count % 3 == 0){
                interstitial = new InterstitialAd(this);
                interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClosed() {
                        // The ad was shown in place of the normal back action, so closing it
                        // finishes the activity.
                        finish();
                    }
                });
                // Loading is asynchronous; onBackPressed shows the ad only once isLoaded reports
                // true.
                interstitial.loadAd(adRequestBuilder.build());
            }

        }
    }

    /**
     * Must be called before addAdView, which does nothing while this is null.
     */
    public void setAdLayout(LinearLayout adLayout) {
        this.adLayout = adLayout;

    }

    public void addAdView() {

        if (adLayout != null) {
            Boolean isShowAD = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("AD_VIEW", true);
            if (isShowAD) {
                //show AD layout
                RelativeLayout adRelativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.ad_admob, null);
                adLayout.addView(adRelativeLayout);
                adLayout.setVisibility(View.VISIBLE);

                // adView stays null when ads are off or no layout was set, which is why the
                // lifecycle methods check it for null.
                adView = (AdView) adLayout.findViewById(R.id.adView);
                adView.loadAd(new AdRequest.Builder().build());

            }

        }
    }

    protected void onRestart() {
        super.onRestart();

    }

    public void onPause() {

        if (adView != null) {
            adView.pause();
        }
        super.onPause();

    }

    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

    }

    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // Falls back to the normal back action when no interstitial was requested on this call's
        // turn or it has not finished loading.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // Run on every start so a theme chosen on another screen shows when the user comes back.
        applyTheme();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();

    }

    public void applyTheme() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // "THEME" is a row index into MyTheme.theme, and column 0 of that row must be a color
        // string Color.parseColor accepts. The content view must contain R.id.toolbar before
        // onStart, since a missing toolbar makes the call below fail.
        int themeIndex = sp.getInt("THEME", 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(MyTheme.theme[themeIndex][0]));

    }

    /**
     * Shows the named picture, a file in the app's Pictures folder, in the app's custom dialog.
     */
    public void showPicture(String name) {
        ThemedDialog dialog = new ThemedDialog(this);
        ImageView imageView = new ImageView(this);
        dialog.setContentView(imageView);
        // The file is resolved under the app-specific external Pictures directory, and fit()
        // scales the image to the ImageView's size.
        ImageLoader.with(this).load(Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), name))).fit().into(imageView);
        dialog.show();
    }

    public boolean checkCameraPermission() {
        return checkPermission(Manifest.permission.CAMERA);
    }

    // From API 33 these two are never granted, and the app's own files and the document picker need neither.
    public boolean checkStoragePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean hasReadPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    // True when granted; otherwise asks for it, and the user repeats the action once it is given.
    private boolean checkPermission(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Request code 0 is shared by every permission; the method returns false at once without
        // waiting for the user's answer.
        ActivityCompat.requestPermissions(this, new String[]{permission}, 0);
        return false;
    }

}
