/*
 * Keeps a single interstitial ad for the whole app and exposes it through a static instance set in
 * onCreate. showAd displays the ad when one is loaded. If showing throws, it builds a fresh ad and
 * loads it; if an earlier load failed, it retries. The listeners set adRetryPending when a load
 * fails and load the next ad whenever one is closed.
 */
package com.zalratec;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MyApplication extends Application {
    /**
     * Null until onCreate runs, so getInstance returns null before that.
     */
    private static MyApplication instance;
    /**
     * Set when a load fails and cleared at each new load, so showAd retries only after a failure.
     */
    boolean adRetryPending;
    private InterstitialAd interstitialAd;

    public void loadAd() {
        if (this.interstitialAd != null) {
            this.adRetryPending = false;
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    /**
     * Does nothing when no ad is loaded and no retry is pending.
     */
    public void showAd(Context ctx) {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            try {
                this.interstitialAd.show();
            } catch (RuntimeException e) {
                // The replacement gets the same listeners as the one built in onCreate, so retries
                // and reloads keep working.
                this.interstitialAd = new InterstitialAd(ctx);
                this.interstitialAd.setAdUnitId(getResources().getString(R.string.adId));
                this.interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(int i) {
                        adRetryPending = true;
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdClosed() {
                        loadAd();
                        super.onAdClosed();
                    }
                });
                loadAd();
            }
        } else if (this.interstitialAd != null && this.adRetryPending) {
            loadAd();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getResources().getString(R.string.adId));
        this.interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {
                adRetryPending = true;
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdClosed() {
                loadAd();
                super.onAdClosed();
            }
        });
        loadAd();
    }
}
