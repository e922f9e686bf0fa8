// Stand-in for Google Mobile Ads, which no registry serves: only the members that the app
// calls, under the names it calls them. No ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Initialises the SDK with the app id: nothing to do here. */
    public static void a(Context context, String applicationId) {
    }
}
