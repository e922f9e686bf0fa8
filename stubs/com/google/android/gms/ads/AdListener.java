// Stand-in for Google Mobile Ads, which no registry serves: only the members that the app
// calls, under the names it calls them. No ad ever loads, so neither is called.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad was closed. */
    public void c() {
    }

    /** The ad was loaded. */
    public void e() {
    }
}
