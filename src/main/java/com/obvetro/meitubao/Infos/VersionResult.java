/*
 * Carries the result of a version check: whether a newer client exists, its version text, download
 * URL, notes, two int flags, and an error path through hasException and exceptionMsg. It is a
 * plain mutable holder with no annotations, so nothing here parses data; callers fill it with
 * setters and read it back with the getters.
 */
package com.obvetro.meitubao.Infos;

public class VersionResult {
    private boolean hasNewVersion;

    /**
     * Set to false explicitly, and hasNewVersion defaults to false as well, so a result that no
     * one marks as failed reads as "no error, no update".
     */
    private boolean hasException = false;

    private String clientVersion;

    private String clientUrl;

    private String notes;

    /**
     * Both flags are ints rather than booleans; their values are not interpreted anywhere in this
     * class, and each starts at 0.
     */
    private int forceUpdate;

    private int needRemind;

    private String exceptionMsg;

    public String getClientUrl() {
        return clientUrl;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public int getNeedRemind() {
        return needRemind;
    }

    public String getNotes() {
        return notes;
    }

    public boolean isHasException() {
        return hasException;
    }

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public void setClientUrl(String clientUrl) {
        this.clientUrl = clientUrl;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setHasException(boolean hasException) {
        this.hasException = hasException;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public void setNeedRemind(int needRemind) {
        this.needRemind = needRemind;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    @Override
    public String toString() {
        return "VersionResult{" +
                "hasNewVersion=" + hasNewVersion +
                ", hasException=" + hasException +
                ", clientVersion='" + clientVersion + '\'' +
                ", clientUrl='" + clientUrl + '\'' +
                ", notes='" + notes + '\'' +
                ", forceUpdate=" + forceUpdate +
                ", needRemind=" + needRemind +
                ", exceptionMsg='" + exceptionMsg + '\'' +
                '}';
    }
}
