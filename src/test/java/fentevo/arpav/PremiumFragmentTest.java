/*
 * Tests the premium flows. A purchase tapped without an owned item brings an error and leaves the
 * three free tabs. A billing service that reports arpav_premium as owned replaces Premium with the
 * six premium tabs and hides the banner. A rewarded video gives premium for 7 days, shows a toast
 * and hides the video button. Host.prepare registers the billing binder before startMain, so the
 * activity binds to it.
 */
package fentevo.arpav;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.reward.RewardItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import fentevo.arpav.fragments.PremiumFragment;
import fentevo.arpav.utils.RewardedVideoHelper;

public class PremiumFragmentTest extends ArpavTestCase {
    private static final List<String> PREMIUM_TABS = asList("Previsioni", "Bollettini", "Radar", "Pollini", "Neve", "Stazioni");

    @Test
    public void purchaseWithUnpaidBillingShowsTheErrorAndUnlocksNothing() throws Exception {
        MainActivity main = startMain();
        main.showFragment(MainActivity.PREMIUM_POS);
        // waitFor retries until the premium fragment has created its view.
        View premium = Host.waitFor(() -> PremiumFragment.getInstance().getView());
        premium.findViewById(R.id.premium_button).performClick();

        // The error string is looked for anywhere in the main layout's texts, and waitFor idles
        // the looper until it appears.
        Host.waitFor(() -> texts(main.findViewById(R.id.main_layout)).contains(main.getString(R.string.error)));
        // Only the free tabs and Premium remain, so the failed purchase unlocked nothing.
        assertEquals(asList("Previsioni", "Bollettini", "Premium"), tabTitles(main));
        assertFalse(main.isPremium());
        // the settings' arrival rebuilt the tabs' views: the new one shows the screenshots too
        assertNotNull(((ImageView) PremiumFragment.getInstance().getView().findViewById(R.id.premium_image_1)).getDrawable());
    }

    @Test
    public void anOwnedPurchasePutsThePremiumTabsInPlaceOfPremiumAndHidesTheAds() throws Exception {
        // getPurchases answers with response code 0 and an item list holding arpav_premium;
        // getBuyIntent returns an empty bundle.
        Host.prepare(app, new IInAppBillingService.Stub() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle owned = new Bundle();
                owned.putInt("RESPONSE_CODE", 0);
                owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(asList("arpav_premium")));
                return owned;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                return new Bundle();
            }
        });
        MainActivity main = startMain();

        // The tabs change only after the billing answer comes back, so the test waits for them.
        Host.waitFor(() -> tabTitles(main).equals(PREMIUM_TABS));
        assertEquals(View.GONE, main.findViewById(R.id.ad_view).getVisibility());
        assertEquals(true, userValue("premium"));
    }

    @Test
    public void aRewardedVideoGivesThePremiumTabsForTheDaysOfTheSettings() throws Exception {
        MainActivity main = startMain();
        // The test starts from the non-premium state, with the banner shown.
        Host.waitFor(() -> main.findViewById(R.id.ad_view).getVisibility() == View.VISIBLE);

        // onRewarded is called directly with a reward of type "premium" and amount 1, as the ad
        // would deliver it.
        new RewardedVideoHelper(main, main).onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return "premium";
            }

            @Override
            public int getAmount() {
                return 1;
            }
        });

        Host.waitFor(() -> tabTitles(main).equals(PREMIUM_TABS));
        assertEquals("Hai 7 giorni di Arpav Premium!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.video_button).getVisibility());
        // The recorded value is the number of days granted, matching the 7 in the toast.
        assertEquals(7L, userValue("premiumTemp"));
    }
}
