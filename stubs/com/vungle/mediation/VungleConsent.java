// Stand-in for the Vungle mediation adapter's consent: keeps the status and version it is given.
package com.vungle.mediation;

import com.vungle.warren.Vungle;

public class VungleConsent {

    public static Vungle.Consent status;
    public static String messageVersion;

    public static void updateConsentStatus(Vungle.Consent consentStatus, String consentMessageVersion) {
        status = consentStatus;
        messageVersion = consentMessageVersion;
    }
}
