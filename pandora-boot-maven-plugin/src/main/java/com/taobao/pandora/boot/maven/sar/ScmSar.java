/*
 * Plain bean filled by PandoraWebHelper's JSON mapper from the console's answer. It holds whether
 * the sar version is expired and the expiry time as text. Fields missing from the answer stay
 * null.
 */
package com.taobao.pandora.boot.maven.sar;

/**
 * A sar version as the pandora web console answers it
 */
public class ScmSar {

    private Boolean isExpired;

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String  gmtExpired;

    public Boolean getIsExpired() {
        return isExpired;
    }

    public void setIsExpired(Boolean isExpired) {
        this.isExpired = isExpired;
    }

    public String getGmtExpired() {
        return gmtExpired;
    }

    public void setGmtExpired(String gmtExpired) {
        this.gmtExpired = gmtExpired;
    }

    @Override
    public String toString() {
        return "ScmSar{isExpired=" + isExpired + ", gmtExpired=" + gmtExpired + "}";
    }
}
