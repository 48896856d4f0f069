/*
 * Wraps the AnyThink native ad SDK to request a screen-sized native-express ad, place it in an
 * app-supplied container, and pass load, show, click and close events to the app's listeners.
 * loadAd waits for AdSDK to be initialized by rescheduling itself on the UI thread. It then builds
 * an ATNative request, stores the computed ad size in static fields, and marks the instance loaded
 * when the SDK reports success. showAd needs a completed load: it takes the ad from ATNative,
 * inflates a host view through AdUtils, renders into the ATNativeView and binds event and dislike
 * listeners. destroy empties the parent container and releases the SDK objects.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventExListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativeView;
import com.gallavik.R;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeAd implements Ad {

    private static final String TAG = "NativeAd.";
    /**
     * Set true when the SDK reports a load and reset on impression, so one loaded ad passes the
     * showAd gate only until it is shown.
     */
    private final AtomicBoolean isLoaded = new AtomicBoolean();
    private com.anythink.nativead.api.NativeAd mNativeAd;
    private ATNativeView mATNativeAdView;
    private ViewGroup mParent;
    /**
     * Static, so all instances draw on one budget of 20 one-second retries. Once it is spent,
     * later calls made while the SDK is uninitialized skip waiting altogether.
     */
    private static int initTimeOut = 20;
    /**
     * Static, so the "not init" message is logged once per process rather than on every retry.
     */
    private static boolean isFirstCheckInit = true;
    /**
     * Static and written by every loadAd, then read by showAd, so the most recent load of any
     * instance decides the size used.
     */
    private static int adViewWidth, adViewHeight;
    private String mCodeId;
    private ATNative atNative;

    @Override
    public void loadAd(Activity activity, ViewGroup container, String codeId, AdLoadListener listener) {
        if (!AdSDK.isInit()) {
            if (isFirstCheckInit) {
                isFirstCheckInit = false;
                LogUtils.d(TAG + "Ad is not init");
            }
            // Retry once per second until the SDK is initialized or the retries run out
            if (initTimeOut > 0) {
                initTimeOut--;
                // Re-enters loadAd with the same arguments after one second, consuming one retry,
                // and returns so no request is made yet.
                ThreadUtils.runOnUiThreadDelayed(() -> loadAd(activity, container, codeId, listener), 1000L);
                return;
            } else {
                LogUtils.d(TAG + "Ad init timeout");
                // After the retries run out, the init flag is forced true and the request goes
                // ahead anyway.
                AdSDK.adInit.set(true);
            }
        }
        LogUtils.d(TAG + "load " + codeId);
        // Kept for showAd, which reports the scenario under this instance's code id.
        mCodeId = codeId;
        // A new ATNative is built on each call. Its callbacks only set the loaded flag or forward
        // the error text; showing is left to the caller.
        atNative = new ATNative(activity, codeId, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                LogUtils.d(TAG + "onNativeAdLoaded");
                isLoaded.set(true);
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                LogUtils.e(TAG + "onNativeAdLoadFail,code=" + adError.getCode() + "msg=" + adError.getDesc());
                if (listener != null) {
                    listener.onError(adError.getFullErrorInfo());
                }
            }
        });

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;

        // The swap makes width the shorter side in portrait and the longer side in landscape,
        // whichever axis the display metrics report as larger.
        if (AdUtils.isPortrait()) { //Portrait
            if (deviceWidth > deviceHeight) {
                int tmp = deviceWidth;
                deviceWidth = deviceHeight;
                deviceHeight = tmp;
            }
        } else { //Landscape
            if (deviceWidth < deviceHeight) {
                int tmp = deviceWidth;
                deviceWidth = deviceHeight;
                deviceHeight = tmp;
            }
        }
        // Portrait 1080x2400 gives width 1080 and height 0. Landscape 2400x1080 gives width
        // 1080/3*4 = 1440 and height 1080, so the ad is sized 4:3 to the screen height.
        if (AdUtils.isPortrait()) { //Portrait
            adViewWidth = deviceWidth;
            adViewHeight = 0; // Height Adaptive
        } else { //Landscape
            // Integer division runs before the multiply, so a height of 1081 still gives 360*4 =
            // 1440; the remainder is dropped.
            adViewWidth = deviceHeight / 3 * 4;
            adViewHeight = deviceHeight;  // Height
        }
        // The clamp matters on near-square landscape screens: 1000x800 yields 266*4 = 1064, which
        // is cut to 1000.
        if (adViewWidth > deviceWidth) adViewWidth = deviceWidth;
        if (adViewHeight > deviceHeight) adViewHeight = deviceHeight;

        // The SDK receives the requested size through these local extras; a height of 0 stands for
        // adaptive height.
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("key_width", adViewWidth);
        localExtra.put("key_height", adViewHeight);
        atNative.setLocalExtra(localExtra);
        // Created here and reused by showAd, which places it into the inflated host layout.
        mATNativeAdView = new ATNativeView(activity);

        // The request is asynchronous; its outcome arrives through the network listener above.
        atNative.makeAdRequest();
    }

    @Override
    public void loadAndShowAd(Activity activity, String codeId, ViewGroup container, AdLoadListener adLoadListener, AdShowListener adShowListener) {
        // On success the caller's load listener is notified first and the ad is then shown at
        // once. Errors are forwarded, and timeouts are ignored.
        loadAd(activity, container, codeId, new AdLoadListener() {
            @Override
            public void onLoaded() {
                if (adLoadListener != null) {
                    adLoadListener.onLoaded();
                }
                showAd(activity, container, adShowListener);
            }

            @Override
            public void onError(String errorInfo) {
                if (adLoadListener != null) {
                    adLoadListener.onError(errorInfo);
                }
            }

            @Override
            public void onTimeout() {

            }
        });
    }

    @Override
    public void showAd(Activity activity, ViewGroup container, AdShowListener listener) {
        LogUtils.d(TAG + "Show ad");
        // Returns without notifying the listener when no load has completed or the ad was already
        // impressed.
        if (!this.isLoaded()) {
            LogUtils.d(TAG + "Is unloaded");
            return;
        }

        // Reports the ad scenario under the code id kept by loadAd, with an empty scenario id.
        ATNative.entryAdScenario(mCodeId, "");
        if (!atNative.checkAdStatus().isReady()) {
            LogUtils.d(TAG + "mNativeAd is not ready");
            if (listener != null) {
                listener.onError("mNativeAd is not ready");
            }
            return;
        }

        mParent = container;
        if (atNative != null) {
            mNativeAd = atNative.getNativeAd();
        } else {
            LogUtils.d(TAG + "mNativeAd is null");
            if (listener != null) {
                listener.onError("atNative ad is null");
            }
            return;
        }
        LogUtils.d(TAG + "AdInfo=" + (mNativeAd != null ? mNativeAd.getAdInfo() : null));

        // Clearing both views first keeps a repeated show from stacking a second ad in the
        // container.
        container.removeAllViews();
        if (mATNativeAdView != null) {
            mATNativeAdView.removeAllViews();
        }
        if (mNativeAd == null) {
            LogUtils.d(TAG + "native ad is null");
            if (listener != null) {
                listener.onError("native ad is null");
            }
            return;
        }
        // Only native-express ads are accepted; any other kind is destroyed and reported as an
        // error.
        if (!mNativeAd.isNativeExpress()) {
            LogUtils.d(TAG + "is feed，not native");
            destroy();
            if (listener != null) {
                listener.onError("not native");
            }
            return;
        }
        LogUtils.d(TAG + "adViewWidth=" + adViewWidth + ",adViewHeight=" + adViewHeight);

        // The returned view must contain fl_ad_container, because the ad view is added to it
        // below.
        View nativeView = AdUtils.getNativeView(TAG, activity, mParent, listener);
        FrameLayout.LayoutParams layoutParams;
        // Portrait fills the width and wraps the height, matching the adaptive height requested.
        // Landscape uses the computed fixed size, centered.
        if (AdUtils.isPortrait()) { // Portrait
            layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        } else { // Landscape
            LogUtils.d(TAG + "子类容器");
            layoutParams = new FrameLayout.LayoutParams(
                    adViewWidth,
                    adViewHeight
            );
            LogUtils.d(TAG + "adViewWidth=" + adViewWidth + ",adViewHeight=" + adViewHeight);
        }
        layoutParams.gravity = Gravity.CENTER;
        FrameLayout flAdContainer = nativeView.findViewById(R.id.fl_ad_container);
        flAdContainer.addView(mATNativeAdView, layoutParams);
        container.addView(nativeView);
        // Rendering and prepare run only after the ad view is attached to the hierarchy, and in
        // this order.
        mNativeAd.renderAdContainer(mATNativeAdView, null);
        mNativeAd.prepare(mATNativeAdView, null);
        if (mATNativeAdView == null) {
            destroy();
            if (listener != null) {
                listener.onError("mATNativeAdView is null");
            }
            return;
        }
        mATNativeAdView.setClickable(true);
        // After the ad view is clicked, the close icon starts closing the ad
        mATNativeAdView.setOnClickListener(v -> {
            LogUtils.d(TAG + "mATNativeAdView click");
            // The close handler is attached only once the ad view has been clicked, and each later
            // click replaces it.
            AdUtils.NativeViewCloseIv.setClickable(true);
            AdUtils.NativeViewCloseIv.setOnClickListener(v1 -> {
                LogUtils.d(TAG + "click close");
                if (listener != null) {
                    listener.onClose();
                }
            });
        });

        // Both bind methods dereference mNativeAd, so they must come after the null check above.
        bindShowListener(activity, listener);
        bindDislikeListener(activity, listener);
    }

    @Override
    public void showAd(Activity activity, ViewGroup container, String codeId, AdShowListener listener) {
        showAd(activity, container, listener);
    }

    @Override
    public boolean isLoaded() {
        // destroy nulls atNative, so this turns false after destroy even when the flag is still
        // true.
        return atNative != null && isLoaded.get();
    }

    @Override
    public void bindShowListener(Activity activity, AdShowListener showListener) {
        LogUtils.d(TAG + "bindShowListener");
        mNativeAd.setNativeEventListener(new ATNativeEventExListener() {
            @Override
            public void onDeeplinkCallback(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo, boolean isSuccess) {
                LogUtils.d(TAG + "onDeeplinkCallback:" + atAdInfo.toString() + "--status:" + isSuccess);
            }

            @Override
            public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onAdImpressed,atAdInfo=" + atAdInfo);
                // Clearing the flag makes any further showAd call return early until loadAd runs
                // again.
                isLoaded.set(false);
                if (showListener != null) {
                    showListener.onShown();
                }
            }

            @Override
            public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onAdClicked");
                // A click tears the ad down and reports onClose, so for the app a click ends the
                // ad just as closing does.
                destroy();
                if (showListener != null) {
                    // 点击广告事件
                    showListener.onClose();
                }
            }

            @Override
            public void onAdVideoStart(ATNativeAdView nativeAdView) {
                LogUtils.d(TAG + "onAdVideoStart");
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView nativeAdView, int progress) {
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView nativeAdView) {
                LogUtils.d(TAG + "onAdVideoEnd");
            }
        });
    }

    @Override
    public void bindLoadListener(Activity activity, AdLoadListener loadListener) {

    }

    @Override
    public void bindDislikeListener(Activity activity, AdShowListener showListener) {
        // The SDK's close button destroys the ad before telling the show listener, the same order
        // used for clicks.
        mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onAdCloseButtonClick");
                destroy();
                if (showListener != null) {
                    showListener.onClose();
                }
            }
        });
    }

    @Override
    public void destroy() {
        LogUtils.d(TAG + "destroy");
        // Each stage has its own try, so a failure while removing views does not stop the SDK
        // objects from being released.
        try {
            if (mParent != null) {
                mParent.removeAllViews();
            }
        } catch (Exception e) {
            LogUtils.d(TAG + "destroy,mParent.exception=" + e);
        }
        try {
            // Nulled before the release calls, so isLoaded reports false even if a release throws.
            atNative = null;
            if (mNativeAd != null) {
                // destory is the SDK's own method name; the field is nulled afterwards so a second
                // destroy skips it.
                mNativeAd.destory();
                mNativeAd = null;
            }
            if (mATNativeAdView != null) {
                mATNativeAdView.destory();
                mATNativeAdView = null;
            }
        } catch (Exception e) {
            LogUtils.d(TAG + "destroy,mATAdView.exception=" + e);
        }
    }

}
