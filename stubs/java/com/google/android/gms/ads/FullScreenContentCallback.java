// Stand-in for the Google Mobile Ads SDK (not served here): hooks for a full-screen ad, which never shows.
package com.google.android.gms.ads;

/**
 * Only the shown hook exists; the SDK adds dismiss and failure hooks.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }
}
