/*
 * Keeps one shared interstitial ad and hands it out at most once per load. Each new AdManager
 * replaces the static ad, and the constructor does not load it, so loadNewAd must run before getAd
 * can return anything. Closing an ad triggers loadNewAd, which re-arms getAd.
 */
package com.miveno.mcbuilder.Utils;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
    /**
     * Static so getAd works without an instance, and each constructor call overwrites it.
     */
    private static InterstitialAd interstitialAd;
    private static boolean isInterAdsShowed;
    private Bundle bundle;

    public AdManager(Activity activity, Bundle bundle){
        this.bundle = bundle;
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                loadNewAd();
            }
        });
    }

    public static InterstitialAd getAd(){
        if(interstitialAd != null){
            if(interstitialAd.isLoaded() && !isInterAdsShowed){
                // Set before returning so later calls get null until loadNewAd clears it.
                isInterAdsShowed = true;
                return interstitialAd;
            }
        }

        return null;
    }

    public void loadNewAd(){
        // A non-null bundle is attached as AdMob network extras, and a null one gives a plain
        // request.
        AdRequest adRequest = bundle == null ? new AdRequest.Builder().build() : new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();

        interstitialAd.loadAd(adRequest);
        // Cleared right after requesting, so the next loaded ad can be handed out once.
        isInterAdsShowed = false;
    }
}
