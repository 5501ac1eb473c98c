// Stand-in for the Google Mobile Ads SDK (not served here): an ad request that carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    /**
     * Takes no keywords or extras, unlike the SDK builder.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
