/*
 * Drives the library as an app would, on Robolectric's main looper. It runs init, builds one
 * activity holding a vertical LinearLayout, and for each ad kind adds a FrameLayout and calls
 * loadAndShowAd with listeners that print events tagged with the ad's class name. Nothing arrives
 * until the looper is idled, so every callback line prints before the three container trees are
 * dumped through print.
 */
package com.gallavik.example;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavik.ad.Ad;
import com.gallavik.ad.AdLoadListener;
import com.gallavik.ad.AdSDK;
import com.gallavik.ad.AdShowListener;
import com.gallavik.ad.FeedAd;
import com.gallavik.ad.FeedBannerAd;
import com.gallavik.ad.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Plays an app on the Android host (Robolectric): starts the library, then loads and shows each
 * kind of ad into its own container and prints what the listeners and the containers report.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        // Sends android.util.Log output, including the library's LogUtils lines, to the console so
        // it interleaves with the println lines.
        ShadowLog.stream = System.out;
        // Init must come before the activity is built: it registers the lifecycle tracker, which
        // only hears about activities created after registration.
        AdSDK.init(RuntimeEnvironment.getApplication(), "app-id", "app-key");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(screen);

        // ads, placements and containers are parallel arrays matched by index; an ad added without
        // a placement makes placements[i] throw ArrayIndexOutOfBoundsException.
        Ad[] ads = {new FeedAd(), new FeedBannerAd(), new NativeAd()};
        String[] placements = {"feed_home", "feed_banner", "express_native"};
        FrameLayout[] containers = new FrameLayout[ads.length];
        for (int i = 0; i < ads.length; i++) {
            containers[i] = new FrameLayout(activity);
            screen.addView(containers[i]);
            // Captured by the anonymous listeners, so each printed callback says which ad it came
            // from.
            String name = ads[i].getClass().getSimpleName();
            // The argument order differs from loadAd: here the placement id comes before the
            // container.
            ads[i].loadAndShowAd(activity, placements[i], containers[i], new AdLoadListener() {
                public void onLoaded() { System.out.println(name + ": onLoaded"); }
                public void onError(String error) { System.out.println(name + ": onError " + error); }
                public void onTimeout() { System.out.println(name + ": onTimeout"); }
            }, new AdShowListener() {
                public void onShown() { System.out.println(name + ": onShown"); }
                public void onClose() { System.out.println(name + ": onClose"); }
                public void onError(String error) { System.out.println(name + ": onError " + error); }
            });
        }
        // idle runs only work already due and does not move the clock, so anything posted with a
        // delay, such as a load retried before init, would still be pending here.
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < ads.length; i++) {
            System.out.println(ads[i].getClass().getSimpleName() + " container:");
            print(containers[i], "  ");
        }
    }

    /**
     * Prints depth first, one view per line, two more spaces per level, with a TextView's text in
     * quotes; a FrameLayout holding a TextView showing Open prints FrameLayout, then the TextView
     * one level deeper.
     */
    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        // TextViews are not ViewGroups, so the recursion stops at them.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
