/*
 * Read-only update reply: the booleans newVersion and forceUpdate, a url, update text and a
 * version name. Unset booleans read false, so a missing field means no new version and no forced
 * update.
 */
package com.norveto.pengyun_domybox.bean;

public class VersionUpdateBean {

    private boolean newVersion;
    private String url;
    private String updateContent;
    private String versionName;
    private boolean forceUpdate;

    public boolean getNewVersion() {
        return newVersion;
    }

    public String getUrl() {
        return url;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }
}
