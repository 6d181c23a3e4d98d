/*
 * Shows a welcome Lottie animation while an interstitial ad loads in the background, then sends
 * the user onward when the animation ends. onCreate starts loadAds, which stores the loaded ad in
 * interstitialAd, and the animator listener reads that field once the animation finishes. If the
 * instruction preference is on, the instruction screen opens. Otherwise showInterstitial shows the
 * ad when one is loaded and the user has not upgraded, opening home after it closes or fails, or
 * it opens home directly. The activity finishes itself at the end of the animation in every case.
 */
package dev.doom.com.activity;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.oblevia.englishspeak.R;

import dev.doom.com.englishspeak.AdsUtil;
import dev.doom.com.englishspeak.Debug;
import dev.doom.com.englishspeak.Tools;

public class WelcomeActivity extends BaseActivity {
	private InterstitialAd interstitialAd;
	/**
	 * Reset to false when the animation starts and set to true by onAnimationCancel; when true,
	 * onAnimationEnd skips all navigation and only finishes.
	 */
	private boolean mAnimationIsCanceled;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		// The Mobile Ads SDK is initialized here, before loadAds asks for an interstitial.
		MobileAds.initialize(getApplicationContext());
		
		// Lock the current orientation when running on a tablet
		if(Tools.isTablet(this)) {
			// The orientation in effect at launch is the one locked, so later rotation of a tablet
			// does not change this screen.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		
		// Hide status bar
		View decorView = getWindow().getDecorView();
		if(decorView != null) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		
		// Defaults to true when the preference has never been saved, so a first launch leads to
		// the instruction screen.
		final boolean isShowInstruction = Tools.getBooleanPref(this, getString(R.string.pref_key_show_instruction), true);
		Debug.dlog("Show instruction: " + isShowInstruction);
		
		LottieAnimationView animWelcome = findViewById(R.id.animWelcome);
		animWelcome.addAnimatorListener(new Animator.AnimatorListener() {
		    @Override
		    public void onAnimationStart(Animator animation) {
                mAnimationIsCanceled = false;
		        Debug.dlog("Start animation");
            }

			@Override
			public void onAnimationEnd(Animator animation) {
				Debug.dlog("End animation");
				// Animator calls onAnimationEnd after onAnimationCancel too, so this flag keeps a
				// cancelled animation from navigating.
				if(!mAnimationIsCanceled) {
					if(isShowInstruction) {
						Intent intent = new Intent(mContext, InstructionActivity.class);
						startActivity(intent);
					} else {
						showInterstitial();
					}
				}
				// This runs even while an interstitial is on screen; the ad callbacks open
				// HomeActivity afterwards.
				finish();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				Debug.dlog("Cancel animation");
				mAnimationIsCanceled	= true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
		});
		// Loading is asynchronous, so if no ad has arrived when the animation ends,
		// showInterstitial finds null and goes straight home.
		loadAds();
	}
	
	private void startHome() {
		Intent intent = new Intent(mContext, HomeActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	private boolean isUpgrade() {
		return AdsUtil.isUpgrade();
	}
	
	private void showInterstitial() {
		// Show interstitial ads in every single start if user doesn't upgrade yet
		if(interstitialAd != null && !isUpgrade()) {
			// Every exit from the ad clears interstitialAd so it cannot be shown twice; dismissal
			// and show failure also open home, while a successful show only clears the field.
			interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() {
					super.onAdDismissedFullScreenContent();
					interstitialAd = null;
					startHome();
				}
				
				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError) {
					super.onAdFailedToShowFullScreenContent(adError);
					interstitialAd = null;
					startHome();
				}
				
				@Override
				public void onAdShowedFullScreenContent() {
					super.onAdShowedFullScreenContent();
					interstitialAd = null;
				}
			});
			interstitialAd.show(this);
		} else {
			startHome();
		}
	}
	
	private void loadAds() {
		AdsUtil.loadInterstitialAds(this, getString(R.string.interstitial_ad_unit_id), new InterstitialAdLoadCallback() {
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				super.onAdFailedToLoad(loadAdError);
				// A failed load leaves the field null, which sends showInterstitial down the
				// startHome branch.
				interstitialAd = null;
			}
			
			@Override
			public void onAdLoaded(InterstitialAd ad) {
				super.onAdLoaded(ad);
				interstitialAd = ad;
			}
		});
	}
}
