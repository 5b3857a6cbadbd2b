/*
 * Holds an upgrade event: a version string, a URL and an install flag that is false unless the
 * three-argument constructor sets it, all read through getters with no setters.
 */
package com.h4s.H4bean;

public class OnAppUpgradeEvent {
    private String version;
    private String url;
    private boolean install = false;

    public OnAppUpgradeEvent(String version, String url) {
        this.version = version;
        this.url = url;
    }

    public OnAppUpgradeEvent(String version, String url, boolean install) {
        this.version = version;
        this.url = url;
        this.install = install;
    }

    public String getVersion() {
        return  version;
    }

    public String getUrl() {
        return url;
    }

    public boolean getIntall() {
        return install;
    }
}
