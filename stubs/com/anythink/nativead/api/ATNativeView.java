/* Stand-in for the ad SDK (no registry serves it): only what this library calls. */
package com.anythink.nativead.api;

import android.content.Context;

/** The container of an express ad. */
public class ATNativeView extends ATNativeAdView {

    public ATNativeView(Context context) {
        super(context);
    }

    public void destory() {
        removeAllViews();
    }
}
