/* Stand-in for the ad SDK (no registry serves it): only what this library calls. */
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads one native ad for a placement. The rule for its kind: a placement id that starts with
 * "express" serves an express ad, which the SDK renders itself; any other serves a self-rendered ad.
 */
public class ATNative {

    private static final String EXPRESS_PREFIX = "express";

    private final Context context;
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private Map<String, Object> localExtra = new HashMap<>();
    private NativeAd nativeAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    /** Answers on the main looper, never inside this call. */
    public void makeAdRequest() {
        // In this stub the ad is built at once from the placement id and the requested size, where
        // the real SDK requests one over the network.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ATSDK.isInit()) {
                listener.onNativeAdLoadFail(new AdError("2002", "SDK not initialized"));
            } else if (placementId == null || placementId.isEmpty()) {
                listener.onNativeAdLoadFail(new AdError("3001", "placement id is empty"));
            } else {
                ATNativeMaterial material = new ATNativeMaterial("Ad " + placementId,
                        localExtra.get("key_width") + "x" + localExtra.get("key_height") + " px", "Open");
                // The express or self-rendered choice follows the id's prefix here, unlike the
                // real SDK, where the placement's setup decides it.
                nativeAd = new NativeAd(context, placementId.startsWith(EXPRESS_PREFIX), material, new ATAdInfo(placementId));
                listener.onNativeAdLoaded();
            }
        });
    }

    /** Hands over the loaded ad; the next call gets null until another load. */
    public NativeAd getNativeAd() {
        NativeAd ad = nativeAd;
        nativeAd = null;
        return ad;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(nativeAd != null);
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
        Log.d("ATNative", "entryAdScenario " + placementId + " " + scenarioId);
    }
}
