/*
 * Carries five strings read as uid, download, appid, upload and sign, plus the inherited update
 * time, so callers can test its age with the UpdateInfo staleness checks.
 */
package me.evtatia.app.model;

public class QcloudSignInfo extends UpdateInfo {

    private String uid;
    private String download;
    private String appid;
    private String upload;
    private String sign;

    /**
     * Only calls the inherited setter, so storing the time behaves as in UpdateInfo;
     * initUpdateTime reaches this override through dynamic dispatch.
     */
    @Override
    public void setUpdateTime(long updateTime) {
        super.setUpdateTime(updateTime);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
