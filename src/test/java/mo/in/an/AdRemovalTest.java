/*
 * Checks SettingActivity's no-ads button under two billing answers: the default
 * BillingClient.PurchaseFlow, which the first test expects to leave ads on, and PaidPurchaseFlow,
 * which completes a purchase at once. Each test builds the activity after choosing the flow,
 * clicks the button and reads AD_VIEW from the shared preferences and the latest toast.
 */
package mo.in.an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PaidPurchaseFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class AdRemovalTest {

    @After
    public void answerUnpaidAgain() {
        // purchaseFlow is a static field, so without this reset a paid flow set by one test would
        // answer every later test in the run.
        BillingClient.purchaseFlow = new BillingClient.PurchaseFlow();
    }

    @Test
    public void purchaseFlowEndsUnpaidAndAdsStayOn() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SharedPreferences prefs = PrefsHelper.getPreferences(activity);
        Button noAds = activity.findViewById(R.id.no_ads);
        assertEquals(View.VISIBLE, noAds.getVisibility());

        noAds.performClick();
        // The default true also makes a missing AD_VIEW key count as ads on, so this holds whether
        // the click wrote true or nothing.
        assertTrue(prefs.getBoolean("AD_VIEW", true));
        assertNull(ShadowToast.getTextOfLatestToast());

        // With AD_VIEW already stored false, the same click is expected to show the setted_ads
        // toast.
        prefs.edit().putBoolean("AD_VIEW", false).commit();
        noAds.performClick();
        assertEquals(activity.getString(R.string.setted_ads), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void completedPurchaseTurnsAdsOffAndHidesTheButton() {
        BillingClient.purchaseFlow = new PaidPurchaseFlow();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SharedPreferences prefs = PrefsHelper.getPreferences(activity);
        assertTrue(prefs.getBoolean("AD_VIEW", true));

        activity.findViewById(R.id.no_ads).performClick();
        assertFalse(prefs.getBoolean("AD_VIEW", true));
        assertEquals(activity.getString(R.string.setted_ads), ShadowToast.getTextOfLatestToast());

        // A freshly built activity must read the stored false and hide the button, so the purchase
        // outlives the screen that made it.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.no_ads).getVisibility());
    }
}
