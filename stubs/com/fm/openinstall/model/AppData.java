// Stand-in for the OpenInstall SDK.
package com.fm.openinstall.model;

import java.io.Serializable;

/** A link's channel ("c") and custom data ("d"); OpenInstallApi never sets null. */
public class AppData implements Serializable {
    private String channel = "";
    private String data = "";

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "AppData{channel='" + channel + "', data='" + data + "'}";
    }
}
