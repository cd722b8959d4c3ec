/*
 * Update description from the server: download URL, version name and integer version code.
 * AppUpdateHelper puts the version name into the downloaded file's name; versionCode has a setter
 * but no getter.
 */
package com.talleno.shop.merchant.bean;

/**
 * 应用更新信息: 下载地址、版本名、版本号
 */
public class UpdateBean {

    private String downLoadUrl;
    private String version;
    private int versionCode;

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
