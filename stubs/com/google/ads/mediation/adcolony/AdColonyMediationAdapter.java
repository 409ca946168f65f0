// Stand-in for the AdColony mediation adapter: hands out the one set of app options it uses.
package com.google.ads.mediation.adcolony;

import com.adcolony.sdk.AdColonyAppOptions;

public class AdColonyMediationAdapter {

    private static final AdColonyAppOptions sAppOptions = new AdColonyAppOptions();

    public static AdColonyAppOptions getAppOptions() {
        return sAppOptions;
    }
}
