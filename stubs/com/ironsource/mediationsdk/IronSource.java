// Stand-in for IronSource's SDK: keeps the consent it is given and whether the app is paused.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {

    public static Boolean consent;
    public static boolean paused = false;

    public static void setConsent(boolean granted) {
        consent = granted;
    }

    public static void onPause(Activity activity) {
        paused = true;
    }

    public static void onResume(Activity activity) {
        paused = false;
    }
}
