// Stand-in for the ads library, which no registry here serves: there is no ad service to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Ignores the app ID the library's initialize uses.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
