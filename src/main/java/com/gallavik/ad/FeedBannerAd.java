/*
 * Loads and shows a self-rendered native ad from the AnyThink SDK inside a container the caller
 * supplies. loadAd waits for AdSDK to initialize, sizes the ad from the screen and orientation,
 * and sends the request; the network callback marks the instance loaded and keeps the returned
 * NativeAd. showAd runs only after that: it attaches a shared ATNativeAdView to the parent,
 * forwards impression, click and close events to the listener, builds a custom view through
 * NativeRender for the static type, then renders and prepares it. Static fields shared by every
 * instance hold the display type, UI id, parameter string and the layout values that
 * analysisSpecialAd parses from an underscore-separated key:value string.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FeedBannerAd implements Ad {
    /**
     * Prefix put in front of every log message from this class.
     */
    private static final String TAG = "FeedBannerAd.";
    /**
     * These type codes are the values expected by setType; the chosen type is passed to
     * NativeRender and tested in isInsert.
     */
    public static final int TYPE_FEED_AD = 0;

    public static final int TYPE_FEED_INTERSTITIAL_AD = 1;//插屏广告
    public static final int TYPE_FEED_SPECIAL_AD_PLAN_A = 2;//特殊广告A
    public static final int TYPE_FEED_SPECIAL_AD_PLAN_B = 3;//特殊广告B
    public static final int TYPE_FEED_SPECIAL_AD_PLAN_C = 4;//特殊广告C

    public static final int TYPE_FEED_SPECIAL_AD_PLAN_D = 5;//特殊广告D
    public static final int TYPE_FEED_SPECIAL_SPLASH = 6;
    /**
     * Static, so setType on any instance's class affects how every later showAd builds its view.
     */
    private static int type;

    public static int useUIId;//使用哪个UI

    /**
     * Each *_ignore constant is the default that analysisSpecialAd writes into its paired field
     * before parsing, so a key missing from the string keeps it; for example, no "x" segment
     * leaves iX at 20.
     */
    public static final int iTpye_ignore = 3;
    public static int iTpye;//类型 当做type
    public static final int iX_ignore = 20;
    public static int iX;//距离屏幕左边
    public static final int iY_ignore = 100;
    public static int iY;//距离屏幕上边
    public static final int iH_ignore = 80;
    public static int iH;//高度  距离屏幕下边
    public static final int iW_ignore = 80;
    public static int iW;//宽度 距离屏幕右边
    public static final int iRefresh_ignore = 0;
    public static int iRefresh;//刷新频率
    public static final int iMore_ignore = 1;
    public static int iMore;//更多按钮是否显示
    /**
     * Static retry budget, decremented once per one-second wait in loadAd and never refilled, so
     * after 20 waits in total across all calls, later loads no longer wait.
     */
    private static int initTimeOut = 20;//20秒超时
    /**
     * Static, so the "not init" message is logged only on the first uninitialized call in the
     * process.
     */
    private static boolean isFirstCheckInit = true;

    /**
     * Set by the load callback and checked by showAd; nothing in this class sets it back to false.
     */
    private final AtomicBoolean isLoaded = new AtomicBoolean();
    private ViewGroup mParent;
    private ATNative atNatives;
    public static String mPara;
    private com.anythink.nativead.api.NativeAd mNativeAd;
    /**
     * Computed in loadAd and handed to the SDK as local extras before the request.
     */
    private static int adViewWidth;
    private static int adViewHeight;

    /**
     * Static, so a loadAd on any instance replaces the container that the next showAd attaches.
     */
    private static ATNativeAdView anyThinkNativeAdView;

    /**
     * Holds the last non-null listener given to showAd; the event callbacks below use the method
     * parameter, not this field.
     */
    public static AdShowListener mAdShowListener;

    public static int getUseUIId() {
        return useUIId;
    }

    public static void setUseUI(int useUIIds) {
        LogUtils.d("setUseUI=" + useUIIds);
        useUIId = useUIIds;
    }

    public static void setType(int types) {
        LogUtils.d("setType=" + types);
        type = types;
    }

    public static int getType() {
        return type;
    }

    public static String getPara() {
        return mPara;
    }

    public static void setPara(String para) {
        LogUtils.d("mPara=" + para);
        mPara = para;
    }

    @Override
    public void loadAd(final Activity activity, final ViewGroup parent, final String spaceId, final AdLoadListener adLoadListener) {
        try {
            // While AdSDK is not initialized, the same call is rescheduled on the UI thread after
            // 1000 ms; with a budget of 20 this waits about 20 seconds, then stops waiting, sets
            // AdSDK.adInit and continues the load.
            if (!AdSDK.isInit()) {
                if (isFirstCheckInit) {
                    isFirstCheckInit = false;
                    LogUtils.d(TAG + "Ad is not init");
                }
                if (initTimeOut > 0) {
                    initTimeOut--;
                    ThreadUtils.runOnUiThreadDelayed(() -> loadAd(activity, parent, spaceId, adLoadListener), 1000);
                    return;
                } else {
                    LogUtils.d(TAG + "Ad init timeout");
                    AdSDK.adInit.set(true);
                }
            }
            LogUtils.d(TAG + "load.");
            // Success stores the SDK's NativeAd and reports onLoaded; failure forwards the SDK's
            // full error text to onError.
            atNatives = new ATNative(activity, spaceId, new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                    LogUtils.d(TAG + "onNativeAdLoaded");
                    isLoaded.set(true);

                    boolean isATNativeNull = (atNatives == null);
                    // The previous NativeAd is destroyed before being replaced, so a reload keeps
                    // only one live ad.
                    if (mNativeAd != null) {
                        mNativeAd.destory();
                    }
                    mNativeAd = atNatives.getNativeAd();
                    if (isATNativeNull) {
                        if (adLoadListener != null) {
                            adLoadListener.onError("atNatives is null");
                        }
                    } else {
                        if (adLoadListener != null) {
                            adLoadListener.onLoaded();
                        }
                    }
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    LogUtils.d(TAG + "onNativeAdLoadFail:" + adError.getFullErrorInfo());
                    if (adLoadListener != null) {
                        adLoadListener.onError(adError.getFullErrorInfo());
                    }
                }
            });
            // Width and height are swapped when they disagree with the orientation AdUtils
            // reports; for example, portrait with metrics 1920 by 1080 becomes width 1080 and
            // height 1920.
            int iWView = activity.getResources().getDisplayMetrics().widthPixels;
            int iHView = activity.getResources().getDisplayMetrics().heightPixels;
            if (AdUtils.isPortrait()) {
                //竖屏
                if (iWView > iHView) {
                    iWView = activity.getResources().getDisplayMetrics().heightPixels;
                    iHView = activity.getResources().getDisplayMetrics().widthPixels;
                }

            } else {
                //横屏
                if (iWView < iHView) {
                    iWView = activity.getResources().getDisplayMetrics().heightPixels;
                    iHView = activity.getResources().getDisplayMetrics().widthPixels;
                }
            }

            // Portrait takes the full width and 320 dp of height; landscape asks for 400 by 320
            // dp. Both are then clamped to the screen, so if dp2px gave 800 and 640 on a 1280 by
            // 480 landscape screen, height would become 480.
            if (AdUtils.isPortrait()) {
                adViewWidth = iWView;
                adViewHeight = SizeUtils.dp2px(320);
            } else {
                adViewWidth = SizeUtils.dp2px(400);
                adViewHeight = SizeUtils.dp2px(320);
            }

            if (adViewWidth > iWView) {
                adViewWidth = iWView;
            }
            if (adViewHeight > iHView) {
                adViewHeight = iHView;
            }
            // The computed size is passed under "key_width" and "key_height" before makeAdRequest
            // so the request uses it.
            Map<String, Object> localParams = new HashMap<>();
            localParams.put("key_width", adViewWidth);
            localParams.put("key_height", adViewHeight);
            atNatives.setLocalExtra(localParams);
            // The container is created here, before the request, so it exists by the time showAd
            // attaches it.
            anyThinkNativeAdView = new ATNativeAdView(activity);
            atNatives.makeAdRequest();
        } catch (Exception e) {
            LogUtils.e(TAG + "FeedAd error,e=" + e);
        }
    }

    /**
     * Listeners are passed directly to loadAd and showAd, so these bind methods do nothing.
     */
    @Override
    public void bindLoadListener(Activity activity, AdLoadListener listener) {
    }

    @Override
    public void bindShowListener(Activity activity, AdShowListener listener) {
    }

    @Override
    public void bindDislikeListener(Activity activity, AdShowListener listener) {
    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, AdShowListener adShowListener) {
        showAd(activity, parent, "_default_", adShowListener);
    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, String para, final AdShowListener adShowListener) {
        try {
            // Both early returns exit without calling any listener.
            if (!isLoaded()) {
                LogUtils.d(TAG + "show.not load");
                return;
            }

            // The parent is recorded before the activity check, so destroy clears it even when
            // showing stops here.
            mParent = parent;
            if (activity.isFinishing() || activity.isDestroyed()) {
                LogUtils.d(TAG + "show.activity is finishing");
                return;
            }

            if (adShowListener != null) {
                mAdShowListener = adShowListener;
            }

            setPara(para);

            //自己创建一个ui，放到parent里面
            if (anyThinkNativeAdView != null) {
                // Old ad content is cleared each time; the container is added only when it has no
                // parent, so if it is already attached elsewhere it stays there.
                anyThinkNativeAdView.removeAllViews();
                if (anyThinkNativeAdView.getParent() == null) {
                    parent.addView(anyThinkNativeAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            LogUtils.d(TAG + "show.");
            mNativeAd.setNativeEventListener(new ATNativeEventListener() {
                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                    LogUtils.d(TAG + "native ad onAdImpressed:\n" + entity.toString());
                    LogUtils.d(TAG + "onAdShow");

                    if (adShowListener != null) {
                        adShowListener.onShown();
                    }
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                    LogUtils.d(TAG + "native ad onAdClicked:\n" + entity.toString());

                    if (adShowListener != null) {
                        adShowListener.onClose();
                    }
                }

                @Override
                public void onAdVideoStart(ATNativeAdView view) {
                    LogUtils.d(TAG + "native ad onAdVideoStart");
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView view) {
                    LogUtils.d(TAG + "native ad onAdVideoEnd");
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView view, int progress) {
                    LogUtils.d(TAG + "native ad onAdVideoProgress:" + progress);
                }
            });
            mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                    LogUtils.d(TAG + "native ad onAdCloseButtonClick");
                    // The close button detaches the ad view from whatever parent holds it, then
                    // reports onClose.
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }

                    if (adShowListener != null) {
                        adShowListener.onClose();
                    }
                }
            });
            ATNativePrepareInfo nativePrepareInfo = new ATNativePrepareInfo();
            //创建view
            View customView = NativeRender.getMyView(activity, type);
            NativeRender.bindSelfRenderView(activity, mNativeAd.getAdMaterial(), customView, nativePrepareInfo, type);
            // Content is rendered into the container before prepare registers the views collected
            // in nativePrepareInfo.
            mNativeAd.renderAdContainer(anyThinkNativeAdView, customView);
            mNativeAd.prepare(anyThinkNativeAdView, nativePrepareInfo);
        } catch (Exception e) {
            // Any exception while showing is logged and reported through onError with the
            // exception message, which may be null.
            LogUtils.d(TAG + "error,e=" + e);
            if (adShowListener != null) {
                adShowListener.onError(e.getMessage());
            }
        }
    }

    @Override
    public void loadAndShowAd(final Activity activity, final String spaceId, final ViewGroup parent, final AdLoadListener adLoadListener, final AdShowListener adShowListener) {
        // Wraps the caller's listener: on success it reports onLoaded and then shows at once with
        // the "_default_" parameter; errors are passed on and timeouts are ignored.
        loadAd(activity, parent, spaceId, new AdLoadListener() {
            @Override
            public void onLoaded() {
                if (adLoadListener != null) {
                    adLoadListener.onLoaded();
                }
                FeedBannerAd.this.showAd(activity, parent, adShowListener);
            }

            @Override
            public void onError(String errorMsg) {
                if (adLoadListener != null) {
                    adLoadListener.onError(errorMsg);
                }
            }

            @Override
            public void onTimeout() {
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return isLoaded.get();
    }

    @Override
    public void destroy() {
        // The two steps have separate try blocks, so a failure clearing the parent still lets the
        // ad be destroyed.
        LogUtils.d(TAG + "destroy");
        try {
            if (mParent != null) {
                // Removes every child of the last parent given to showAd, not only the ad
                // container.
                mParent.removeAllViews();
            }
        } catch (Exception e) {
            LogUtils.d(TAG + "destroy,mParent.exception=" + e);
        }

        try {
            if (mNativeAd != null) {
                mNativeAd.destory();
            }
        } catch (Exception e) {
            LogUtils.d(TAG + "destroy,mATAdView.exception=" + e);
        }
    }

    /**
     * Splits the string on "_" into segments and each segment on ":", returning the value of the
     * last segment whose key matches; for "x:20_y:100" and key "y" the result is 100. A null
     * string or a missing key gives 0, and a parse error stops the scan and returns what was found
     * before it.
     */
    public static int getParaIntValue(String para, String key) {
        LogUtils.d(TAG + "getParaIntValue=" + para);
        if (para == null) {
            return 0;
        }
        int value = 0;
        try {
            String[] paras = para.split("_");
            for (int i = 0; i < paras.length; i++) {
                String paraKey = paras[i].split(":")[0];
                if (key.equals(paraKey)) {
                    value = Integer.parseInt(paras[i].split(":")[1]);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG + "getParaIntValue error,e=" + e);
        }
        LogUtils.d(TAG + "getParaIntValue " + key + " = " + value);
        return value;
    }

    /**
     * 需要类型type 和屏幕方向两个判断条件
     *
     * @param para
     */
    public static void analysisSpecialAd(String para) {
        // All layout fields are reset to their defaults first, so values from an earlier call
        // never carry over.
        iTpye = iTpye_ignore;
        iX = iX_ignore;
        iY = iY_ignore;
        iH = iH_ignore;
        iW = iW_ignore;
        iRefresh = iRefresh_ignore;
        iMore = iMore_ignore;
        try {
            boolean isPortrait = false;
            // Only PORTRAIT and SENSOR_PORTRAIT requested orientations count as portrait; every
            // other value, including unspecified, is treated as landscape. If there is no current
            // activity or the string is null, the exception leaves all defaults in place.
            int screenOrientation = ActivityLifecycleTracker.getCurrentActivity().getRequestedOrientation();
            LogUtils.d(TAG + "screenOrientation=" + screenOrientation);

            switch (screenOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                    //竖屏
                    LogUtils.d(TAG + "isPortrait=" + isPortrait);
                    isPortrait = true;
                    break;
                default:
                    break;
            }

            LogUtils.d(TAG + "AdMsg=" + para);
            // Segments are applied in order, so a repeated key keeps its last value; a bad number
            // stops parsing there, keeping the values already set and defaults for the rest.
            String[] paras = para.split("_");
            for (int i = 0; i < paras.length; i++) {
                LogUtils.d(TAG + "paras=" + paras[i]);
                String key = paras[i].split(":")[0];
                switch (key) {
                    case "type":
                        iTpye = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG + "iTpye=" + iTpye);
                        break;
                    case "x":
                        iX = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG + "iX=" + iX);
                        break;
                    case "y":
                        iY = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG + "iY=" + iY);
                        break;
                    case "h":
                        iH = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG + "iH=" + iH);
                        break;
                    // For "type:2_x:10_hp:50" in portrait, iTpye becomes 2, iX 10 and iH 50; in
                    // landscape iH stays at its default of 80.
                    case "hp": {
                        //仅竖屏生效
                        String hP = paras[i].split(":")[1];
                        if (isPortrait) {
                            iH = Integer.parseInt(hP);
                            LogUtils.d(TAG + "iHp=" + iH);
                        }
                        break;
                    }
                    // wp takes effect only in portrait, while w applies in any orientation. When
                    // both are present, the last one wins.
                    case "wp": {
                        //仅竖屏生效
                        String wP = paras[i].split(":")[1];
                        if (isPortrait) {
                            iW = Integer.parseInt(wP);
                            LogUtils.d(TAG + "iWp=" + iW);
                        }
                        break;
                    }
                    case "w":
                        iW = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG + "iW=" + iW);
                        break;
                    case "refresh":
                        iRefresh = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG + "iRefresh=" + iRefresh);
                        break;
                    case "more":
                        iMore = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG + "iMore=" + iMore);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            LogUtils.e(true, TAG + "analysisSpecialAd error,e=" + e);
        }
    }

    private boolean isInsert() {
        // True for types 0, 1, 2 and 5, and false for 3, 4 and 6.
        return type == TYPE_FEED_AD || type == TYPE_FEED_INTERSTITIAL_AD || type == TYPE_FEED_SPECIAL_AD_PLAN_A || type == TYPE_FEED_SPECIAL_AD_PLAN_D;
    }

}
