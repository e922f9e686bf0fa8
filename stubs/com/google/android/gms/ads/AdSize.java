// Stand-in for Google Mobile Ads, which no registry serves: only the members that the app
// calls, under the names it calls them. No ad ever loads.
package com.google.android.gms.ads;

public class AdSize {

    /** The standard banner. */
    public static final AdSize a = new AdSize();
}
