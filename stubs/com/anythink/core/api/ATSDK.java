/* Stand-in for the ad SDK (no registry serves it): only what this library calls. */
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {

    private static boolean init;

    /**
     * Ignores its arguments and only sets a flag in this stub, while the real ATSDK.init starts
     * the SDK with the context, app id and key.
     */
    public static void init(Context context, String appId, String appKey) {
        init = true;
    }

    public static boolean isInit() {
        return init;
    }
}
