// Stand-in for the OpenInstall SDK (com.fm.openinstall): written from the callers in this project.
package com.fm.openinstall.model;

import java.io.Serializable;

/**
 * The channel ("c") and the custom data ("d") of an install or wake-up link. Both are empty
 * strings until set, so a Gson round trip keeps them non-null.
 */
public class AppData implements Serializable {

    private String channel = "";
    private String data = "";

    public AppData() {
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel == null ? "" : channel;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data == null ? "" : data;
    }

    @Override
    public String toString() {
        return "AppData{channel='" + channel + "', data='" + data + "'}";
    }
}
