/*
 * Static helpers shared by the ad kinds: an orientation check used for sizing, and the inflation
 * of the native-ad frame, whose close icon is kept in a static field for NativeAd.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallavik.R;
import com.gallavik.utils.LogUtils;

public class AdUtils {

    /**
     * The close icon of the last view from getNativeView; NativeAd arms it after a click on the ad.
     */
    public static ImageView NativeViewCloseIv;

    /**
     * Reads the configuration's orientation, which the display metrics may not match.
     */
    public static boolean isPortrait() {
        // Resources.getSystem gives the system configuration, not an activity's; anything but
        // landscape, including undefined, counts as portrait.
        return Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Inflates the native-ad layout: fl_ad_container for the ad and a close icon that is not armed yet.
     */
    public static View getNativeView(String tag, Activity activity, ViewGroup parent, AdShowListener listener) {
        LogUtils.d(tag + "getNativeView");
        // With attachToRoot false, parent only supplies layout params, so the caller must add the
        // returned view itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.ad_native_view, parent, false);
        // Overwritten on every call, so with two native views only the newest view's icon is
        // reachable here.
        NativeViewCloseIv = view.findViewById(R.id.iv_close);
        return view;
    }
}
