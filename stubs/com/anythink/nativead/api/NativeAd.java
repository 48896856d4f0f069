/* Stand-in for the ad SDK (no registry serves it): only what this library calls. */
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;

import java.util.Collections;
import java.util.List;

/** One loaded ad: express (rendered by the SDK) or self-rendered (into the caller's view). */
public class NativeAd {

    private final Context context;
    private final boolean express;
    private final ATNativeMaterial material;
    private final ATAdInfo adInfo;
    private ATNativeEventListener eventListener;
    private ATNativeDislikeListener dislikeListener;
    private View expressView;
    private View expressClose;
    private boolean impressed;

    NativeAd(Context context, boolean express, ATNativeMaterial material, ATAdInfo adInfo) {
        this.context = context;
        this.express = express;
        this.material = material;
        this.adInfo = adInfo;
    }

    public ATNativeMaterial getAdMaterial() {
        return material;
    }

    public ATAdInfo getAdInfo() {
        return adInfo;
    }

    public boolean isNativeExpress() {
        return express;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        dislikeListener = listener;
    }

    /** Puts the self-render view into the container, or for an express ad a view of the SDK's own. */
    public void renderAdContainer(ATNativeAdView container, View selfRenderView) {
        View view = selfRenderView;
        // For an express ad this stub builds a plain layout of a Close text above the material's
        // title and description, unlike the SDK, which puts in the ad view rendered by the ad
        // network itself.
        if (express) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView text = new TextView(context);
            text.setText(material.getTitle() + "\n" + material.getDescriptionText());
            TextView close = new TextView(context);
            close.setText("Close");
            layout.addView(close);
            layout.addView(text);
            expressView = layout;
            expressClose = close;
            view = layout;
        }
        container.addView(view);
    }

    /** Wires the click and close views to the listeners and reports the impression once attached. */
    public void prepare(ATNativeAdView container, ATNativePrepareInfo prepareInfo) {
        List<View> clickViews = express ? Collections.singletonList(expressView) : prepareInfo.getClickViewList();
        View closeView = express ? expressClose : prepareInfo.getCloseView();
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                if (eventListener != null) {
                    eventListener.onAdClicked(container, adInfo);
                }
            });
        }
        if (closeView != null) {
            closeView.setOnClickListener(v -> {
                if (dislikeListener != null) {
                    dislikeListener.onAdCloseButtonClick(container, adInfo);
                }
            });
        }
        Runnable impress = () -> new Handler(Looper.getMainLooper()).post(() -> {
            if (!impressed && eventListener != null) {
                impressed = true;
                eventListener.onAdImpressed(container, adInfo);
            }
        });
        if (container.isAttachedToWindow()) {
            impress.run();
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    container.removeOnAttachStateChangeListener(this);
                    impress.run();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    /** Releases the ad: no event reaches a listener after it. */
    public void destory() {
        eventListener = null;
        dislikeListener = null;
    }
}
