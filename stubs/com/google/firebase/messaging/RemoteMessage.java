// Stand-in for Firebase's push message: the data carried by the intent that delivered it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        if (extras == null) return;
        for (String key : extras.keySet()) mData.put(key, String.valueOf(extras.get(key)));
    }

    public Map<String, String> getData() {
        return mData;
    }
}
