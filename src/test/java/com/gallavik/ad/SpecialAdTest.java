/*
 * Checks the parsing of a special-ad string shared by FeedAd and FeedBannerAd:
 * underscore-separated key:value pairs fill static int fields. Each test runs the same string
 * through both classes and expects identical fields. The result depends on the activity the
 * tracker holds and on that activity's orientation.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpecialAdTest {

    /**
     * In portrait, wp and hp give width and height; in landscape, w and h do, as the two
     * orientation tests show.
     */
    private static final String AD_MSG = "type:0_x:30_y:200_h:50_w:300_hp:60_wp:80_refresh:5_more:0";

    private static int[] feedAdFields() {
        // The order is type, x, y, width, height, refresh, more; the expected arrays follow this
        // order, not the order of keys in the string.
        return new int[]{FeedAd.iTpye, FeedAd.iX, FeedAd.iY, FeedAd.iW, FeedAd.iH, FeedAd.iRefresh, FeedAd.iMore};
    }

    private static int[] feedBannerAdFields() {
        return new int[]{FeedBannerAd.iTpye, FeedBannerAd.iX, FeedBannerAd.iY, FeedBannerAd.iW, FeedBannerAd.iH, FeedBannerAd.iRefresh, FeedBannerAd.iMore};
    }

    private static void analyse(String adMsg) {
        FeedAd.analysisSpecialAd(adMsg);
        FeedBannerAd.analysisSpecialAd(adMsg);
    }

    /**
     * Both classes are compared against one expectation.
     */
    private static void assertFields(int... expected) {
        assertArrayEquals(expected, feedAdFields());
        assertArrayEquals(expected, feedBannerAdFields());
    }

    @Test
    public void initStartsTheSdkAndTracksTheActivityInFront() {
        // Clearing the flag first proves that this init sets it, not an earlier test.
        AdSDK.adInit.set(false);
        AdSDK.init(RuntimeEnvironment.getApplication(), "app-id", "app-key");
        assertTrue(AdSDK.isInit());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        analyse(AD_MSG);
        // wp and hp count in portrait
        assertFields(0, 30, 200, 80, 60, 5, 0);
    }

    @Test
    public void landscapeSkipsWpAndHpAndABadEntryStopsTheScan() {
        AdSDK.init(RuntimeEnvironment.getApplication(), "app-id", "app-key");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        analyse(AD_MSG);
        // In landscape, width and height come from w and h: 300 and 50.
        assertFields(0, 30, 200, 300, 50, 5, 0);

        // x:31 is read, then y:2a is not a number and the scan stops, so h:50 is never read. Every
        // other field returns to its _ignore default instead of keeping 0, 200 and the rest.
        analyse("x:31_y:2a_h:50");
        assertFields(FeedAd.iTpye_ignore, 31, FeedAd.iY_ignore, FeedAd.iW_ignore, FeedAd.iH_ignore, FeedAd.iRefresh_ignore, FeedAd.iMore_ignore);
    }

    @Test
    public void withNoCurrentActivityEveryFieldKeepsItsDefault() {
        AdSDK.init(RuntimeEnvironment.getApplication(), "app-id", "app-key");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Destroying the only activity makes the tracker drop it, so there is no current activity.
        controller.pause().stop().destroy();
        analyse(AD_MSG);
        assertFields(FeedAd.iTpye_ignore, FeedAd.iX_ignore, FeedAd.iY_ignore, FeedAd.iW_ignore, FeedAd.iH_ignore, FeedAd.iRefresh_ignore, FeedAd.iMore_ignore);
    }

    @Test
    public void getParaIntValueFindsTheKeyAndGivesZeroOrTheLastGoodValueOtherwise() {
        // x in type:2_x:30 gives 30; the missing key y gives 0; a null string gives 0; in
        // x:30_x:3a the second x fails, so 30 stands.
        assertEquals(30, FeedAd.getParaIntValue("type:2_x:30", "x"));
        assertEquals(30, FeedBannerAd.getParaIntValue("type:2_x:30", "x"));
        assertEquals(0, FeedAd.getParaIntValue("type:2_x:30", "y"));
        assertEquals(0, FeedAd.getParaIntValue(null, "x"));
        assertEquals(30, FeedAd.getParaIntValue("x:30_x:3a", "x"));
        assertEquals(30, FeedBannerAd.getParaIntValue("x:30_x:3a", "x"));
    }
}
