package com.fensarel.pet.bean;

/**
 * A version of the app offered for update: version name, notes (lines split by "#") and the
 * apk address.
 */
public class VersionInfo {
    private String version;
    private String message;
    private String url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
