package com.example.Ringtone;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ads: it loads and shows no ad and reaches no network. Where an interstitial
 * would load it shows AdLoaderUtils' loading dialog, dismisses it and calls back at once, so every
 * action behind an ad still runs.
 */
public class AdmobGeneral {

    private static AdmobGeneral mInstance;

    public static AdmobGeneral getInstance() {
        if (mInstance == null) {
            mInstance = new AdmobGeneral();
        }
        return mInstance;
    }

    /** The banner area stays empty. */
    public void loadAdmobbannerWithLoader(Activity activity, LinearLayout linearLayout) {
    }

    /** No interstitial is loaded. */
    public void loadAdmobIntertialads(Activity activity) {
    }

    public void displayAdmobInterstitial(Activity activity, AdmobCallback callback) {
        AdLoaderUtils.getInstance().showLoader(activity);
        AdLoaderUtils.getInstance().dismissLoader();
        callback.callbackCall();
    }

    public interface AdmobCallback {
        void callbackCall();
    }
}
