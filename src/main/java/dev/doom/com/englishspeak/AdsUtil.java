/*
 * Loads Google Mobile Ads banner and interstitial ads, each from a new default AdRequest. A
 * banner's view is shown only once its ad loads, and it is hidden when loading fails or the ad
 * closes.
 */
package dev.doom.com.englishspeak;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdsUtil {

    public static boolean isUpgrade() {
        return  false;
    }

    private static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * The listener is set before loadAd so that the result of this load reaches it and drives the
     * view's visibility.
     */
    public static void loadBannerAds(AdView adview) {
        adview.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adview.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                adview.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adview.setVisibility(View.VISIBLE);
            }
        });
        adview.loadAd(createAdRequest());
    }

    /**
     * The loaded ad, or the error, goes to adLoadCallback; nothing is shown here.
     */
    public static void loadInterstitialAds(Context context, String adUnitId, InterstitialAdLoadCallback adLoadCallback) {
        InterstitialAd.load(context, adUnitId, createAdRequest(), adLoadCallback);
    }
}
