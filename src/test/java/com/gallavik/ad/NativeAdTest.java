/*
 * Checks NativeAd, which shows express ads inside the library's native frame. The loadAndShow
 * helper returns the express view found under fl_ad_container, or null when no frame was added.
 * The tests cover sizing by orientation, the impression using up the loaded ad, the close paths,
 * the rejection of a self-rendered ad, and destroy.
 */
package com.gallavik.ad;

import android.view.View;
import android.view.ViewGroup;

import com.anythink.nativead.api.ATNativeView;
import com.gallavik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    private Host host;
    private final NativeAd ad = new NativeAd();

    @Before
    public void setUp() {
        host = new Host();
    }

    private ATNativeView loadAndShow(String placementId) {
        ad.loadAndShowAd(host.activity, placementId, host.container, host, host);
        Host.idle();
        // findViewById searches the whole container tree; null means no native frame was added,
        // for example after an error.
        ViewGroup adContainer = host.container.findViewById(R.id.fl_ad_container);
        return adContainer == null ? null : (ATNativeView) adContainer.getChildAt(0);
    }

    @Test
    public void loadAndShowRendersTheExpressAdAndTheImpressionUsesItUp() {
        ATNativeView adView = loadAndShow("express_1");

        assertEquals(Arrays.asList("loaded", "shown"), host.events);
        // portrait: the screen's width by an adaptive height
        assertEquals(Arrays.asList("Close", "Ad express_1\n320x0 px"), Host.texts(adView));
        // The impression uses the loaded ad up, so isLoaded is false once it is shown.
        assertFalse(ad.isLoaded());
    }

    @Test
    public void showWithAPlaceShowsAsTheShortForm() {
        ad.loadAd(host.activity, host.container, "express_1", host);
        Host.idle();
        // The form of showAd that takes a scene string is expected to act like the short form: one
        // child and the same events.
        ad.showAd(host.activity, host.container, "scene", host);
        Host.idle();

        assertEquals(Arrays.asList("loaded", "shown"), host.events);
        assertEquals(1, host.container.getChildCount());
    }

    @Test
    public void landscapeAsksFor4To3OfTheHeightClampedToTheWidth() {
        // setQualifiers changes the configuration mid-test; 4/3 of the 360 height is 480, which
        // fits in 640.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
        assertTrue(Host.texts(loadAndShow("express_1")).contains("Ad express_1\n480x360 px"));

        RuntimeEnvironment.setQualifiers("w400dp-h360dp-land");
        // At 400 wide, the 480 is clamped to 400 while the height stays 360.
        assertTrue(Host.texts(loadAndShow("express_1")).contains("Ad express_1\n400x360 px"));
    }

    @Test
    public void clickAndTheSdkCloseButtonDestroyTheAd() {
        // The express view's first child is the SDK's close control; the express view itself is
        // the ad.
        ViewGroup expressView = (ViewGroup) loadAndShow("express_1").getChildAt(0);
        expressView.performClick();
        // A click on the ad alone destroys it and empties the container.
        assertEquals(0, host.container.getChildCount());

        expressView = (ViewGroup) loadAndShow("express_1").getChildAt(0);
        // The second round closes through the SDK's close control; both rounds end in onClose.
        expressView.getChildAt(0).performClick();
        assertEquals(0, host.container.getChildCount());
        assertEquals(Arrays.asList("loaded", "shown", "close", "loaded", "shown", "close"), host.events);

        // The first round's view is detached and destroyed, so a late click adds no event.
        expressView.performClick();
        assertEquals(6, host.events.size());
    }

    @Test
    public void closeIconClosesOnlyAfterAClickOnTheAdView() {
        ATNativeView adView = loadAndShow("express_1");
        View closeIcon = host.container.findViewById(R.id.iv_close);
        // Before any click on the ad, the library's close icon does nothing.
        closeIcon.performClick();
        assertEquals(Arrays.asList("loaded", "shown"), host.events);

        // A click on the ATNativeView wrapper arms the icon without closing, unlike a click on the
        // express view inside it.
        adView.performClick();
        closeIcon.performClick();
        assertEquals(Arrays.asList("loaded", "shown", "close"), host.events);
    }

    @Test
    public void selfRenderedAdIsDestroyedAsNotNative() {
        // A placement id not starting with express brings back a self-rendered ad, which NativeAd
        // rejects.
        loadAndShow("feed_1");

        // The rejection goes through the show listener as not native, leaves the container empty
        // and drops the ad.
        assertEquals(Arrays.asList("loaded", "error:not native"), host.events);
        assertEquals(0, host.container.getChildCount());
        assertFalse(ad.isLoaded());
    }

    @Test
    public void destroyEmptiesTheContainerAndReleasesTheAd() {
        ad.loadAd(host.activity, host.container, "express_1", host);
        Host.idle();
        ad.destroy();
        ad.showAd(host.activity, host.container, host);
        Host.idle();

        // After destroy, a show reports nothing, not even an error.
        assertEquals(List.of("loaded"), host.events);
        assertFalse(ad.isLoaded());
    }
}
