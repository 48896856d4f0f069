/*
 * Checks FeedAd through Host. Load-and-show renders into the container at a size chosen by
 * orientation, and load followed by show records the scene string. Clicks and the close icon
 * report onClose, and failures reach onError. Each call is followed by idling the main looper,
 * because loads answer only when posted work runs.
 */
package com.gallavik.ad;

import com.anythink.nativead.api.ATNativeAdView;
import com.gallavik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedAdTest {

    private Host host;
    /**
     * A new ad for each test instance; the Host rebuilt before each test calls AdSDK.init again.
     */
    private final FeedAd ad = new FeedAd();

    @Before
    public void setUp() {
        host = new Host();
    }

    @Test
    public void loadAndShowRendersTheAdSizedToTheScreen() {
        ad.loadAndShowAd(host.activity, "feed_1", host.container, host, host);
        Host.idle();

        assertEquals(Arrays.asList("loaded", "shown"), host.events);
        ATNativeAdView adView = (ATNativeAdView) host.container.getChildAt(0);
        // portrait: the screen's width (320 px) by 320 dp
        assertEquals(Arrays.asList("Ad feed_1", "320x320 px", "Open"), Host.texts(adView));
        // _default_ is the value getPara is expected to hold after a show given no scene string.
        assertEquals("_default_", FeedAd.getPara());
    }

    @Test
    @Config(qualifiers = "w480dp-h300dp-land")
    public void landscapeAsksFor400By320DpClampedToTheScreen() {
        ad.loadAndShowAd(host.activity, "feed_1", host.container, host, host);
        Host.idle();

        assertTrue(Host.texts(host.container).contains("400x300 px"));
    }

    @Test
    public void clickAndCloseButtonGiveOnCloseAndDestroyEmptiesTheContainer() {
        ad.loadAd(host.activity, host.container, "feed_1", host);
        Host.idle();
        ad.showAd(host.activity, host.container, "home", host);
        Host.idle();
        assertEquals("home", FeedAd.getPara());

        // A click on the title, one of the click views NativeRender binds, already reports onClose
        // before the close icon is touched.
        host.container.findViewById(R.id.tv_title).performClick();
        assertEquals(Arrays.asList("loaded", "shown", "close"), host.events);

        // The close icon adds a second onClose and removes the ad view from the container.
        host.container.findViewById(R.id.iv_close).performClick();
        assertEquals(Arrays.asList("loaded", "shown", "close", "close"), host.events);
        assertEquals(0, host.container.getChildCount());

        // destroy after a fresh show must leave the container empty as well.
        ad.showAd(host.activity, host.container, host);
        Host.idle();
        ad.destroy();
        assertEquals(0, host.container.getChildCount());
    }

    @Test
    public void showBeforeLoadFailedLoadAndFinishingActivityGiveOnError() {
        // The show comes before any load, so its not load error is recorded first.
        ad.showAd(host.activity, host.container, host);
        // An empty placement id fails the load with code 3001; the text is getFullErrorInfo's code
        // and desc joined.
        ad.loadAd(host.activity, host.container, "", host);
        Host.idle();
        assertEquals(Arrays.asList("error:not load", "error:code:3001,desc:placement id is empty"), host.events);

        host.events.clear();
        ad.loadAd(host.activity, host.container, "feed_1", host);
        Host.idle();
        // finish is called after the load succeeds, so the show meets a finishing activity and
        // reports an error without adding views.
        host.activity.finish();
        ad.showAd(host.activity, host.container, host);
        assertEquals(Arrays.asList("loaded", "error:activity is finishing"), host.events);
        assertEquals(0, host.container.getChildCount());
    }

    @Test
    public void loadBeforeTheSdkIsStartedIsRetriedThenLetThrough() {
        // Clearing the static flag mimics a load before init; the next test's Host sets it again.
        AdSDK.adInit.set(false);
        ad.loadAd(host.activity, host.container, "feed_1", host);
        // Nothing arrives in the first 10 seconds; by 21 seconds the load has been let through and
        // the flag is true again.
        Host.idleFor(10);
        assertTrue(host.events.isEmpty());

        Host.idleFor(11);
        assertTrue(AdSDK.isInit());
        assertEquals(List.of("loaded"), host.events);
    }
}
