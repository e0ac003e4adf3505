// Stand-in for the OpenInstall SDK (com.fm.openinstall): written from the callers in this project.
package com.fm.openinstall.data;

import android.net.Uri;

import com.fm.openinstall.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parameters one link carried: its channel ("c") and custom data ("d"), either may be null.
 * toJson gives the {"c": .., "d": ..} form that OpenInstallApi's parser reads.
 */
public class WakeUpData {

    private final String channel;
    private final String data;

    public WakeUpData(String channel, String data) {
        this.channel = channel;
        this.data = data;
    }

    /**
     * The c and d query parameters of a link (URL-decoded), or null when the link has neither or
     * is not hierarchical (mailto: and the like).
     */
    public static WakeUpData fromUri(Uri uri) {
        if (uri == null || !uri.isHierarchical()) {
            return null;
        }
        String channel = uri.getQueryParameter(Constants.PARAM_CHANNEL);
        String data = uri.getQueryParameter(Constants.PARAM_DATA);
        if (channel == null && data == null) {
            return null;
        }
        return new WakeUpData(channel, data);
    }

    /** Reads what toJson wrote; null for null, empty or malformed input. */
    public static WakeUpData fromJson(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            String channel = object.has(Constants.PARAM_CHANNEL) ? object.optString(Constants.PARAM_CHANNEL) : null;
            String data = object.has(Constants.PARAM_DATA) && !object.isNull(Constants.PARAM_DATA)
                    ? object.optString(Constants.PARAM_DATA) : null;
            return new WakeUpData(channel, data);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getChannel() {
        return channel;
    }

    public String getData() {
        return data;
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            if (channel != null) {
                object.put(Constants.PARAM_CHANNEL, channel);
            }
            if (data != null) {
                object.put(Constants.PARAM_DATA, data);
            }
        } catch (JSONException e) {
            // put only fails for non-finite numbers and null keys, neither of which occurs here.
            throw new IllegalStateException(e);
        }
        return object.toString();
    }

    @Override
    public String toString() {
        return "WakeUpData" + toJson();
    }
}
