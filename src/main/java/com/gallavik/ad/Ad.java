/*
 * Declares what every ad kind implements: load for a placement into a parent, show what was
 * loaded, or do both in one call. Listeners can be passed per call or bound separately, isLoaded
 * reports a ready ad and destroy releases it.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * What every ad of the library offers its caller.
 */
public interface Ad {

    void loadAd(Activity activity, ViewGroup parent, String placeId, AdLoadListener adLoadListener);

    void loadAndShowAd(Activity activity, String placeId, ViewGroup parent, AdLoadListener adLoadListener, AdShowListener adShowListener);

    void showAd(Activity activity, ViewGroup parent, AdShowListener adShowListener);

    /**
     * The tests expect FeedAd.getPara to return placeInfo after this call, and _default_ after a
     * show without one.
     */
    void showAd(Activity activity, ViewGroup parent, String placeInfo, AdShowListener adShowListener);

    void bindLoadListener(Activity activity, AdLoadListener adLoadListener);

    void bindShowListener(Activity activity, AdShowListener adShowListener);

    void bindDislikeListener(Activity activity, AdShowListener adShowListener);

    boolean isLoaded();

    void destroy();
}
