/*
 * Loads and renders native feed ads through the AnyThink native API. loadAd waits for AdSDK to
 * initialise, sizes the ad from the screen and orientation, then requests an ad whose callback
 * stores it in mNativeAd and sets isLoaded. showAd needs a successful load first: it attaches the
 * reused ATNativeAdView to a parent, wires event and close listeners, and renders a layout from
 * NativeRender chosen by the static type. Static fields are shared by all instances and hold the
 * layout type, a UI id, the last place string, and values that analysisSpecialAd parses from a
 * special-ad parameter string.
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

public class FeedAd implements Ad {

    private static final String TAG = "FeedAd.";
    /**
     * Layout kinds stored in type; the same value goes to NativeRender for the view and binding,
     * and isInsert groups them.
     */
    public static final int TYPE_FEED_AD = 0;
    public static final int TYPE_FEED_INTERSTITIAL_AD = 1;

    public static final int TYPE_FEED_SPECIAL_AD_PLAN_A = 2;
    public static final int TYPE_FEED_SPECIAL_AD_PLAN_B = 3;
    public static final int TYPE_FEED_SPECIAL_AD_PLAN_C = 4;
    public static final int TYPE_FEED_SPECIAL_AD_PLAN_D = 5;
    public static final int TYPE_FEED_SPECIAL_SPLASH = 6;
    /**
     * Static, so setType changes the layout for every FeedAd instance, including one already
     * loaded but not yet shown.
     */
    private static int type;
    public static int useUIId;

    /**
     * 特殊需求变量
     */
    public static int iTpye;
    /**
     * The _ignore constants are the defaults that analysisSpecialAd writes first, so any key
     * missing from the parsed string keeps these values.
     */
    public static final int iTpye_ignore = 3;
    public static int iX ;
    public static final int iX_ignore = 20;
    public static int iY ;
    public static final int iY_ignore = 100;
    public static int iW ;
    public static final int iW_ignore = 80;
    public static int iH ;
    public static final int iH_ignore = 80;
    public static int iRefresh ;
    public static final int iRefresh_ignore = 0;
    public static int iMore ;
    public static final int iMore_ignore = 1;
    /**
     * Written by showAd only when a non-null listener is passed, so it keeps the last non-null
     * listener across instances.
     */
    public static AdShowListener  mAdShowListener;
    public static void setType(int n){
        LogUtils.d( "setType="+n);
        type = n;
    }

    public static int getType(){
        return type;
    }

    public static void setUseUI(int id){
        LogUtils.d( "setUseUI="+id);
        useUIId = id;
    }
    public static int getUseUIId(){
        return useUIId;
    }

    /**
     * Holds the place info of the latest showAd call, which is "_default_" when the three-argument
     * overload is used.
     */
    public static String mPara;
    public static void setPara(String str){
        LogUtils.d( "mPara="+str);
        mPara = str;
    }
    public static String getPara(){
        return mPara;
    }
    /**
     * Retry budget shared by all instances and never refilled: at one retry per second, loads wait
     * about 20 seconds in total for init, and once it reaches 0 later loads go ahead at once.
     */
    private static int initTimeOut = 20;
    /**
     * Makes the "not init" message log only on the first check ever made, not on each retry.
     */
    private static boolean isFirstCheckInit = true;
    /**
     * Any exception while setting up the request is only logged, so the listener is not told about
     * it.
     */
    @Override
    public void loadAd(Activity activity, ViewGroup parent, String placeId, AdLoadListener adLoadListener) {
        try {
            if (!AdSDK.isInit()) {
                if (isFirstCheckInit) {
                    isFirstCheckInit = false;
                    LogUtils.d(TAG+"Ad is not init");
                }
                // Re-posts the same call to the UI thread after 1000 ms and returns, so the
                // request is made only once init is reported or the budget runs out.
                if (initTimeOut > 0) {
                    initTimeOut--;
                    ThreadUtils.runOnUiThreadDelayed(() -> loadAd(activity, parent, placeId, adLoadListener), 1000L);
                    return;
                } else {
                    LogUtils.d(TAG+"Ad init timeout");
                    // After the timeout the adInit flag is set and loading goes on as if init were
                    // done.
                    AdSDK.adInit.set(true);
                }
            }

            LogUtils.d(TAG+"load.");
            // Each call builds a new ATNative, replacing the one from any earlier load on this
            // instance.
            atNatives = new ATNative(activity, placeId, new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                    LogUtils.d(TAG+"onNativeAdLoaded");
                    // Nothing in this class clears this flag, so after one successful load
                    // isLoaded stays true, even after destroy.
                    isLoaded.set(true);
                    boolean isNull = atNatives == null;
                    // The previous native ad is destroyed before being replaced, so a second load
                    // does not keep the first ad's resources.
                    if (mNativeAd != null) {
                        mNativeAd.destory();
                    }
                    mNativeAd = atNatives.getNativeAd();
                    if (isNull) {
                        if (adLoadListener != null) {
                            adLoadListener.onError("atNatives is null");
                        }
                        return;
                    }

                    if (adLoadListener != null) {
                        adLoadListener.onLoaded();
                    }
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    LogUtils.d(TAG+"onNativeAdLoadFail:" + adError.getFullErrorInfo());

                    if (adLoadListener != null) {
                        adLoadListener.onError(adError.getFullErrorInfo());
                    }
                }
            });



            // Display metrics may report sides in the current orientation, so the next block swaps
            // them to agree with AdUtils.isPortrait: in portrait, width is made the shorter side.
            int widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
            int heightPixels = activity.getResources().getDisplayMetrics().heightPixels;

            /**swap the screen sizes to match the orientation*/
            boolean isPortrait = AdUtils.isPortrait();
            if (isPortrait) {
                if (widthPixels > heightPixels) {
                    widthPixels = activity.getResources().getDisplayMetrics().heightPixels;
                    heightPixels = activity.getResources().getDisplayMetrics().widthPixels;
                }
            } else {
                if (widthPixels < heightPixels) {
                    widthPixels = activity.getResources().getDisplayMetrics().heightPixels;
                    heightPixels = activity.getResources().getDisplayMetrics().widthPixels;
                }
            }


            /**portrait: fill width*/
            if (AdUtils.isPortrait()) {
                // Example: on a 1080 x 2340 portrait screen where dp2px(320) gives 960, the ad is
                // 1080 wide and 960 high.
                adViewWidth = widthPixels;
                adViewHeight = SizeUtils.dp2px(320.0F);
            } else {/**landscape; width=400，height:320*/
                adViewWidth = SizeUtils.dp2px(400.0F);
                adViewHeight = SizeUtils.dp2px(320.0F);
            }

            // Clamps both sides to the screen, so a 400 dp landscape width that exceeds
            // widthPixels is cut to the full width.
            if (adViewWidth > widthPixels) {
                adViewWidth = widthPixels;
            }
            if (adViewHeight > heightPixels) {
                adViewHeight = heightPixels;
            }
            LogUtils.d(TAG+"adViewWidth="+adViewWidth+",adViewHeight="+adViewHeight);
            // The size is handed to the SDK as local extras under key_width and key_height before
            // the request, so the ad network can match it.
            Map<String, Object> localExtra = new HashMap<>();
            localExtra.put("key_width", adViewWidth);
            localExtra.put("key_height", adViewHeight);
            atNatives.setLocalExtra(localExtra);
            // A fresh container is made per load; showAd reuses it and only adds it to a parent
            // when it is not already attached.
            anyThinkNativeAdView = new ATNativeAdView(activity);
            atNatives.makeAdRequest();
        } catch (Exception e) {
            LogUtils.e(TAG+"FeedAd error,e=" + e);
        }
    }

    /**
     * Shows with the "_default_" place string as soon as the load succeeds; load errors are
     * forwarded, while onTimeout forwards nothing.
     */
    @Override
    public void loadAndShowAd(Activity activity, String placeId, ViewGroup parent, AdLoadListener adLoadListener, AdShowListener adShowListener) {
        loadAd(activity, parent, placeId, new AdLoadListener() {

            @Override
            public void onLoaded() {
                if (adLoadListener != null) {
                    adLoadListener.onLoaded();
                }

                // The caller's onLoaded runs before showAd, so it sees a loaded but not yet
                // displayed ad.
                showAd(activity, parent, adShowListener);
            }

            @Override
            public void onError(String error) {
                if (adLoadListener != null) {
                    adLoadListener.onError(error);
                }
            }

            @Override
            public void onTimeout() {

            }
        });
    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, AdShowListener adShowListener) {
        // Delegates with "_default_" as the place info, which ends up in mPara.
        showAd(activity, parent, "_default_", adShowListener);
    }

    @Override
    public void bindLoadListener(Activity activity, AdLoadListener adLoadListener) {

    }

    @Override
    public void bindShowListener(Activity activity, AdShowListener adShowListener) {

    }

    @Override
    public void bindDislikeListener(Activity activity, AdShowListener adShowListener) {

    }
    /**
     * Checks run in order loaded, request object, activity alive, ad content; each failure reports
     * onError once and returns before any view changes, except that mParent is set before the
     * activity check.
     */
    @Override
    public void showAd(Activity activity,  ViewGroup parent, String placeInfo, AdShowListener adShowListener) {
        try {
            if(adShowListener != null){
                mAdShowListener = adShowListener;
            }
            if(!isLoaded()){
                LogUtils.d(TAG+"show.not load");
                if (adShowListener != null) {
                    adShowListener.onError( "not load");
                }
                return;
            }

            if(atNatives == null){
                LogUtils.d(TAG+"show.ad is null");
                if (adShowListener != null) {
                    adShowListener.onError( "ad is null");
                }
                return;
            }
            // Remembered for destroy, which clears every child of this parent, not only the ad
            // view.
            mParent = parent;
            if (activity.isFinishing() || activity.isDestroyed()) {
                LogUtils.d(TAG+"show.activity is finishing");
                if (adShowListener != null) {
                    adShowListener.onError( "activity is finishing");
                }
                return;
            }

            // Stores placeInfo in the static mPara, so it is visible to any code reading getPara
            // after this point.
            setPara(placeInfo);

            if (mNativeAd == null) {
                 if (adShowListener != null) {
                     adShowListener.onError( "ad content is null");
                 }
                return;
            }

            // Earlier content is removed so a repeat show renders into an empty container.
            if (anyThinkNativeAdView != null) {

                anyThinkNativeAdView.removeAllViews();
                // If the view already sits in some other parent it stays there and the given
                // parent is not used.
                if (anyThinkNativeAdView.getParent() == null) {
                    parent.addView(anyThinkNativeAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            LogUtils.d(TAG+"show.");
            // Listeners are set before rendering and prepare, so the first impression or click is
            // already routed to adShowListener.
            mNativeAd.setNativeEventListener(new ATNativeEventListener() {
                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo adInfo) {
                    LogUtils.d(TAG+"native ad onAdImpressed:\n" + adInfo.toString());
                    LogUtils.d(TAG+"onAdShow");
                    if (adShowListener != null) {
                        adShowListener.onShown();
                    }
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo adInfo) {
                    LogUtils.d(TAG+"native ad onAdClicked:\n" + adInfo.toString());
                    // A click is reported through onClose, the same callback the close button
                    // uses.
                    if (adShowListener != null) {
                        adShowListener.onClose();
                    }
                }

                @Override
                public void onAdVideoStart(ATNativeAdView view) {
                    LogUtils.d(TAG+"native ad onAdVideoStart");
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView view) {
                    LogUtils.d(TAG+"native ad onAdVideoEnd");
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView view, int progress) {
                    LogUtils.d(TAG+"native ad onAdVideoProgress:" + progress);
                }
            });

            // Close button handling removes the ad view from whatever parent holds it, then
            // reports onClose.
            mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo adInfo) {
                    LogUtils.d(TAG+"native ad onAdCloseButtonClick");
                    if (view.getParent() != null) {
                        ((ViewGroup)view.getParent()).removeView(view);
                    }
                    if (adShowListener != null) {
                        adShowListener.onClose();
                    }
                }
            });

            // NativeRender builds the custom view for the current type, fills it with the ad
            // material and records its clickable parts in nativePrepareInfo; renderAdContainer
            // puts that view in the container and prepare registers it with the SDK.
            ATNativePrepareInfo nativePrepareInfo = new ATNativePrepareInfo();
            View customView = NativeRender.getMyView(activity, type);
            NativeRender.bindSelfRenderView(activity, mNativeAd.getAdMaterial(), customView, nativePrepareInfo, type);
            mNativeAd.renderAdContainer(anyThinkNativeAdView, customView);
            mNativeAd.prepare(anyThinkNativeAdView, nativePrepareInfo);
        }catch (Exception e){
            LogUtils.d(TAG+"error,e="+e);
            // The message of the caught exception is passed on and may be null.
            if (adShowListener != null) {
                adShowListener.onError( e.getMessage());
            }
        }
    }

    /**
     * Reads the atomic flag set by the load callback, which may run on a different thread from the
     * caller.
     */
    @Override
    public boolean isLoaded() {
        return isLoaded.get();
    }

    /**
     * Atomic so the load callback and showAd see the same value without extra locking.
     */
    private final AtomicBoolean isLoaded = new AtomicBoolean();
    private com.anythink.nativead.api.NativeAd mNativeAd;
    private ATNative atNatives;
    /**
     * Package-visible container created in loadAd and filled in showAd.
     */
    ATNativeAdView anyThinkNativeAdView;
    private ViewGroup mParent;
    /**
     * Static like the other settings, so the size computed by the last loadAd of any instance is
     * the one kept.
     */
    private static int adViewWidth;
    private static int adViewHeight;

    /**
     * Two separate try blocks let the native ad be destroyed even if clearing the parent throws;
     * fields are left in place afterwards.
     */
    @Override
    public void destroy() {
        LogUtils.d(TAG+"destroy");
        try {
            if(mParent != null){
                mParent.removeAllViews();
            }
        }catch (Exception e){
            LogUtils.d(TAG+"destroy,mParent.exception="+e);
        }
        try {
            if(mNativeAd != null){
                mNativeAd.destory();
            }
        }catch (Exception e){
            LogUtils.d(TAG+"destroy,mATAdView.exception="+e);
        }
    }

    /**
     * Returns the integer after the last "key:value" pair whose key equals findCase, or 0 when
     * para is null or no pair matches. Example: "x:30_y:200" with "y" gives 200.
     */
    public static int getParaIntValue(String para, String findCase){
        LogUtils.d(TAG+"getParaIntValue="+para);
        int iCase = 0;
        if(para == null){
            return 0;
        }
        try {

            // A matching pair without a value or with a non-number throws, which ends the loop and
            // returns whatever earlier match was found, or 0.
            String [] paras= para.split("_");

            for(int i=0;i<paras.length;i++){

                if(findCase.equals(paras[i].split(":")[0])){
                    iCase = Integer.parseInt(paras[i].split(":")[1]);
                }
            }
        }catch (Exception e){
            LogUtils.e(TAG+"getParaIntValue error,e="+e);
        }
        LogUtils.d(TAG+"getParaIntValue "+findCase+" = "+iCase);
        return iCase;
    }

    /**
     * @function 解析特殊广告参数
     * @param AdMsg 举例；
     *               type:0_x:30_y:200_h:50_w:300_hp:50_wp:80
     */
    public static void analysisSpecialAd(String AdMsg){

        // Resetting to defaults first means a call with an empty string, or one that fails early,
        // leaves every value at its _ignore default.
        iTpye = iTpye_ignore;
        iX = iX_ignore;
        iY = iY_ignore;
        iH = iH_ignore;
        iW = iW_ignore;
        iRefresh = iRefresh_ignore;
        iMore = iMore_ignore;
        try {
            // With no current activity this throws, the catch runs, and every value stays at its
            // default.
            Activity act = ActivityLifecycleTracker.getCurrentActivity();
            int screenOrientation = act.getRequestedOrientation();
            LogUtils.d(TAG+"screenOrientation="+screenOrientation);
            // Only requested PORTRAIT and SENSOR_PORTRAIT count; every other requested
            // orientation, including unspecified, is treated as not portrait.
            boolean isPortrait = screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT||screenOrientation==ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            if(isPortrait)
                LogUtils.d(TAG+"isPortrait="+false);
            LogUtils.d(TAG+"AdMsg="+AdMsg);
            // Example from the doc string in portrait: type 0, x 30, y 200, h 50 then hp 50, w 300
            // then wp 80, giving iW 80 and iH 50, with refresh 0 and more 1 from the defaults.
            String [] paras= AdMsg.split("_");
            for(int i=0;i<paras.length;i++){
                LogUtils.d(TAG+"paras="+paras[i]);
                // Unknown keys are skipped; a known key with a missing or non-number value throws
                // and stops parsing, keeping values already set.
                switch (paras[i].split(":")[0]){
                    case "type":
                        iTpye = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG+"iTpye="+iTpye);
                        break;
                    case "x":
                        iX = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG+"iX="+iX);
                        break;
                    case "y":
                        iY = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG+"iY="+iY);
                        break;
                    // "wp" and "hp" apply only in portrait, while "w" and "h" always apply. Later
                    // pairs overwrite earlier ones, so order in the string matters: in portrait,
                    // "w:300_wp:80" leaves iW at 80.
                    case "wp": {
                        String wP = paras[i].split(":")[1];
                        if(isPortrait) {
                            iW = Integer.parseInt(wP);
                            LogUtils.d(TAG+"iWp="+iW);
                        }
                        break;
                    }
                    case "h":
                        iH = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG+"iH="+iH);
                        break;
                    case "w":
                        iW = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG+"iW="+iW);
                        break;
                    case "hp": {
                        String hP = paras[i].split(":")[1];
                        if(isPortrait) {
                            iH = Integer.parseInt(hP);
                            LogUtils.d(TAG+"iHp="+iH);
                        }
                        break;
                    }
                    case "refresh":
                        iRefresh = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG+"iRefresh="+iRefresh);
                        break;
                    case "more":
                        iMore = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG+"iMore="+iMore);
                        break;
                    default:
                        break;
                }
            }
        }catch (Exception e){
            LogUtils.e(true,TAG+"analysisSpecialAd error,e="+e);
        }
    }

    /**
     * True for the plain feed, feed interstitial, plan A and plan D types; plan B, plan C, special
     * splash and any other value give false.
     */
    private boolean isInsert() {
        switch (type) {
            case TYPE_FEED_AD:
            case TYPE_FEED_INTERSTITIAL_AD:
            case TYPE_FEED_SPECIAL_AD_PLAN_A:
            case TYPE_FEED_SPECIAL_AD_PLAN_D:
                return true;
            case TYPE_FEED_SPECIAL_AD_PLAN_B:
            case TYPE_FEED_SPECIAL_AD_PLAN_C:
                break;
        }
        return false;
    }

}
