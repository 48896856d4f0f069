/*
 * Checks FeedBannerAd in the same way as FeedAd: load-and-show into Host's container, click and
 * close handling, and that a show with no loaded ad or on a finishing activity stays silent
 * instead of calling onError.
 */
package com.gallavik.ad;

import com.anythink.nativead.api.ATNativeAdView;
import com.gallavik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FeedBannerAdTest {

    private Host host;
    private final FeedBannerAd ad = new FeedBannerAd();

    @Before
    public void setUp() {
        host = new Host();
    }

    @Test
    public void loadAndShowRendersTheAdAndItsCloseButtonDetachesIt() {
        ad.loadAndShowAd(host.activity, "banner_1", host.container, host, host);
        Host.idle();

        assertEquals(Arrays.asList("loaded", "shown"), host.events);
        ATNativeAdView adView = (ATNativeAdView) host.container.getChildAt(0);
        // The same material as FeedAd: a title built from the placement id, the requested size in
        // px and the call-to-action text.
        assertEquals(Arrays.asList("Ad banner_1", "320x320 px", "Open"), Host.texts(adView));

        // The call-to-action click gives onClose; the close icon gives a second one and empties
        // the container.
        adView.findViewById(R.id.tv_call_to_action).performClick();
        adView.findViewById(R.id.iv_close).performClick();
        assertEquals(Arrays.asList("loaded", "shown", "close", "close"), host.events);
        assertEquals(0, host.container.getChildCount());
    }

    @Test
    public void showBeforeLoadOrOnAFinishingActivityReturnsWithNoCallback() {
        ad.showAd(host.activity, host.container, host);
        ad.loadAd(host.activity, host.container, "banner_1", host);
        Host.idle();
        host.activity.finish();
        ad.showAd(host.activity, host.container, host);
        Host.idle();

        // Unlike FeedAd, neither the early show nor the show on the finishing activity adds an
        // event.
        assertEquals(List.of("loaded"), host.events);
        assertEquals(0, host.container.getChildCount());
    }
}
