/*
 * Registers the activity tracker, starts the ad SDK and then records in a shared flag that this
 * has happened; isInit reads that flag.
 */
package com.gallavik.ad;

import android.app.Application;

import com.anythink.core.api.ATSDK;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts the library. An app calls init once, from its Application; loads made before it wait.
 */
public class AdSDK {

    /**
     * Public and mutable, so tests can clear it to mimic a load before init; it is set last, so
     * true means ATSDK.init has returned.
     */
    public static final AtomicBoolean adInit = new AtomicBoolean();

    public static void init(Application application, String appId, String appKey) {
        LogUtils.d("AdSDK.init");
        // Each init call registers another tracker, but every tracker writes the same static
        // field, so duplicates only repeat the same write.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        ATSDK.init(application, appId, appKey);
        adInit.set(true);
    }

    public static boolean isInit() {
        return adInit.get();
    }
}
