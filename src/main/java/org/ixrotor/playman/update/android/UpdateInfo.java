/*
 * Holds an update description read from JSON through Gson key names, and decides whether it may be
 * acted on. isValid accepts the record only if it is under an hour old and its cc field equals the
 * Md5Util hash of its time, force flag and version code. status and isForceShow carry no @Expose
 * and are set in code through the constructor or setters.
 */
package org.ixrotor.playman.update.android;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;

public class UpdateInfo implements NotConfuseInterface {

    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private static final long EXPIRY_TIME = 60 * 60 * 1000;

    /**
     * Read from JSON but never written back, since serialize is false.
     */
    @Expose(serialize = false)
    @SerializedName("rule")
    private String rule;

    @Expose
    @SerializedName("time")
    private long time;

    @Expose
    @SerializedName("cc")
    private String cc;

    @Expose
    @SerializedName("url")
    private String apkUrl;

    @Expose
    @SerializedName("message")
    private String msg;

    @Expose
    @SerializedName("size")
    private long size;

    @Expose
    @SerializedName("version_name")
    private String versionName;

    @Expose
    @SerializedName("version_code")
    private int versionCode;

    @Expose
    @SerializedName("des")
    private String updateMsg;

    /**
     * With no SerializedName, Gson uses the field name isForceUpdate as the key.
     */
    @Expose
    private boolean isForceUpdate;

    private int status = 0;

    private boolean isForceShow;

    public UpdateInfo(int status) {
        this.status = status;
    }

    public UpdateInfo() {
    }

    public boolean isValid() {
        // Both checks must pass; a time ahead of the clock gives a negative age, which still
        // passes the age test.
        return System.currentTimeMillis() - time < EXPIRY_TIME && checkCC();
    }

    private boolean checkCC() {
        boolean ccResult = false;

        // A null or empty cc always fails the check.
        if (!TextUtils.isEmpty(cc)) {
            // For example, time 1000, force true and version 5 give "1000_true_5", whose hash must
            // equal cc exactly.
            String hashStr = getTime() + "_" + isForceUpdate() + "_" + getVersionCode();
            String hashCC = Md5Util.md5Base36(hashStr);

            if (cc.equals(hashCC)) {
                ccResult = true;
            }
        }

        return ccResult;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        isForceUpdate = forceUpdate;
    }

    public boolean isForceShow() {
        return isForceShow;
    }

    public void setForceShow(boolean forceShow) {
        isForceShow = forceShow;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getUpdateMsg() {
        if (TextUtils.isEmpty(updateMsg)) {
            return "";
        } else {
            // Turns the two-character text backslash-n from the server into real line breaks; null
            // or empty gives "".
            return updateMsg.replace("\\n", "\n");
        }
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
