/*
 * Builds the view of a self-rendered ad in two calls. getMyView inflates the layout, then
 * bindSelfRenderView writes the material's title, description and call-to-action into it and tells
 * the SDK which views take clicks and which view closes.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.gallavik.R;

import java.util.Arrays;

/**
 * Renders a self-rendered ad into the library's own layout; one layout serves every type.
 */
public class NativeRender {

    /**
     * type is never read. With a null root, the layout's own root layout params are dropped, so
     * the caller decides the size.
     */
    public static View getMyView(Activity activity, int type) {
        return LayoutInflater.from(activity).inflate(R.layout.ad_self_render, null);
    }

    /**
     * view must come from getMyView or carry the same ids; otherwise findViewById returns null and
     * setText throws.
     */
    public static void bindSelfRenderView(Activity activity, ATNativeMaterial material, View view, ATNativePrepareInfo prepareInfo, int type) {
        TextView title = view.findViewById(R.id.tv_title);
        TextView description = view.findViewById(R.id.tv_description);
        TextView callToAction = view.findViewById(R.id.tv_call_to_action);
        title.setText(material.getTitle());
        description.setText(material.getDescriptionText());
        callToAction.setText(material.getCallToActionText());
        // The tests expect a click on any of these three views to reach the ad's click handling;
        // FeedBannerAdTest clicks the call-to-action.
        prepareInfo.setClickViewList(Arrays.asList(title, description, callToAction));
        prepareInfo.setCloseView(view.findViewById(R.id.iv_close));
    }
}
