/*
 * Receives the outcome of one load: success, an error given as text, or a timeout.
 */
package com.gallavik.ad;

public interface AdLoadListener {

    void onLoaded();

    void onError(String error);

    void onTimeout();
}
