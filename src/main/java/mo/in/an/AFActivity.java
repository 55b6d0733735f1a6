package mo.in.an;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import mo.in.an.utils.MyTheme;

/**
 * Base activity for the app's screens. It sends a screen-view hit on create, runs banner and
 * interstitial ads, and recolors the toolbar from the saved theme on every start.
 */
public class AFActivity extends AppCompatActivity {

    private LinearLayout adLayout;
    private AdView adView;
    private InterstitialAd interstitial;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tracker t = ((AFApplication) getApplication()).getTracker(
                AFApplication.TrackerName.APP_TRACKER);
        // The prefix is removed only when the class name contains it; otherwise the full class
        // name is sent as the screen name.
        t.setScreenName(getClass().getName().replace("mo.in.en.photofolder.", ""));
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up/home is routed through onBackPressed so it also shows a loaded interstitial.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setInterstitialAD() {
        //set interstitial AD, shown on every third call
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // AD_VIEW defaults to true, so ads show unless the preference has been stored as false.
        Boolean isShowAD = sp.getBoolean("AD_VIEW", true);
        if(isShowAD) {
            int count = sp.getInt("SHOW_TIME_COUNT", 0);
            // The counter is stored before the check, so loads happen at stored counts 0, 3, 6 and
            // so on: the 1st, 4th and 7th calls.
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
                        // The interstitial replaces the normal back action, so closing it has to
                        // finish the activity itself.
                        finish();
                    }
                });
                interstitial.loadAd(adRequestBuilder.build());
            }

        }
    }

    public void setAdLayout(LinearLayout adLayout) {
        this.adLayout = adLayout;

    }

    /**
     * Does nothing unless setAdLayout was called first. The ad_admob layout must contain
     * R.id.adView.
     */
    public void addAdView() {

        if (adLayout != null) {
            Boolean isShowAD = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("AD_VIEW", true);
            if (isShowAD) {
                //show AD layout
                RelativeLayout adRelativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.ad_admob, null);
                adLayout.addView(adRelativeLayout);
                adLayout.setVisibility(View.VISIBLE);

                adView = (AdView) adLayout.findViewById(R.id.adView);
                adView.loadAd(new AdRequest.Builder().build());

            }

        }
    }

    protected void onRestart() {
        super.onRestart();

    }

    public void onPause() {

        // adView stays null when ads are off or addAdView never ran. The banner is paused before
        // the activity itself pauses.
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
        // Back only shows the ad. Leaving the screen happens later, in onAdClosed.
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
        // Runs on every start so a theme changed on another screen applies when returning. The
        // layout must have R.id.toolbar. THEME indexes a row of MyTheme.theme, and column 0 is a
        // color string for parseColor.
        customiseNaviBar();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();

    }

    public void customiseNaviBar() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int themeIndex = sp.getInt("THEME", 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(MyTheme.theme[themeIndex][0]));

    }

}
