/* Stand-in for the ad SDK (no registry serves it): only what this library calls. */
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.FrameLayout;

/** The container an ad is rendered into. */
public class ATNativeAdView extends FrameLayout {

    public ATNativeAdView(Context context) {
        super(context);
    }
}
