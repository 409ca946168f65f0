// Stand-in for Unity Ads' metadata: values set are kept once committed.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {

    public static final Map<String, Object> committed = new HashMap<>();

    private final Map<String, Object> mValues = new HashMap<>();

    public MetaData(Context context) {}

    public boolean set(String key, Object value) {
        mValues.put(key, value);
        return true;
    }

    public void commit() {
        committed.putAll(mValues);
    }
}
