// Stand-in for the OpenInstall SDK.
package com.fm.openinstall.data;

import android.net.Uri;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The parameters one link carried, as the {"c": .., "d": ..} JSON OpenInstallApi parses. */
public class WakeUpData {
    private final String json;

    public WakeUpData(String json) {
        this.json = json;
    }

    /** Null when the link has no c or d query parameter. */
    public static WakeUpData fromUri(Uri uri) {
        Map<String, String> map = new HashMap<>();
        for (String name : new String[] {"c", "d"}) {
            String value = uri == null || !uri.isHierarchical() ? null : uri.getQueryParameter(name);
            if (value != null) {
                map.put(name, value);
            }
        }
        return map.isEmpty() ? null : new WakeUpData(new JSONObject(map).toString());
    }

    public String toJson() {
        return json;
    }
}
