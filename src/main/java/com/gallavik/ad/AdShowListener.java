/*
 * Receives what happens to a shown ad: shown, closed, or an error as text.
 */
package com.gallavik.ad;

public interface AdShowListener {

    void onShown();

    void onClose();

    void onError(String error);
}
