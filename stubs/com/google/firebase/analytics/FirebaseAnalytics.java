// Stand-in for Firebase Analytics: each event is written, with its parameters, to Android's log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    /**
     * Logs at once, without the real SDK's checks on names and values.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                line.append(' ').append(key).append('=').append(value).append(" (").append(value.getClass().getSimpleName()).append(')');
            }
        }
        Log.i("FirebaseAnalytics", line.toString());
    }
}
