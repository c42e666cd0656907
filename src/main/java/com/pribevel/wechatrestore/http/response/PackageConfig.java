package com.pribevel.wechatrestore.http.response;

/**
 * Which tabs the main screen shows for this user.
 */
public class PackageConfig {
    /**
     * Java starts both at false, so a tab is hidden unless the value is set to true.
     */
    private boolean showDoc;
    private boolean showOcr;

    public boolean isShowDoc() {
        return showDoc;
    }

    public boolean isShowOcr() {
        return showOcr;
    }
}
