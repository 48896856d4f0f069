/*
 * Gives each test a started library, a fresh activity whose content is one FrameLayout, and one
 * listener for both load and show. The listener appends each callback to events as a short string,
 * so a test can compare the whole ordered history in one assertion. Static helpers drive
 * Robolectric's main looper and collect the displayed text.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The app side of a test: the library started, one activity with one container, and a listener that records. */
class Host implements AdLoadListener, AdShowListener {

    /**
     * Entries are loaded, timeout, shown, close, or error: followed by the message, so
     * onError("not load") adds error:not load.
     */
    final List<String> events = new ArrayList<>();
    final Activity activity;
    final FrameLayout container;

    Host() {
        // Runs before the activity is built so the tracker sees it created; it also sets
        // AdSDK.adInit back to true after a test cleared it.
        AdSDK.init(RuntimeEnvironment.getApplication(), "app-id", "app-key");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    static void idle() {
        // Runs only tasks already due and leaves the clock alone, so delayed posts wait for
        // idleFor.
        shadowOf(getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        // Moves the looper's clock forward by whole seconds and runs the delayed tasks that fall
        // due on the way.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The texts of the TextViews under the view, depth first. */
    static List<String> texts(View view) {
        // Only ViewGroups are walked, so nothing under a TextView is ever visited.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Override
    public void onLoaded() {
        events.add("loaded");
    }

    @Override
    public void onTimeout() {
        events.add("timeout");
    }

    @Override
    public void onShown() {
        events.add("shown");
    }

    @Override
    public void onClose() {
        events.add("close");
    }

    @Override
    public void onError(String error) {
        events.add("error:" + error);
    }
}
