// Stand-in for Google Mobile Ads, which no registry serves: only the members that the app
// calls, under the names it calls them. No ad ever loads.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /** Adds a test device id: ignored, since no ad is requested. */
        public Builder b(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
