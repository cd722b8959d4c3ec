/*
 * Common fields sent with requests: the app's version name, a device string that defaults to
 * "android", a ttid constant and an optional xid. Instances are turned into JSON through
 * BaseModel.toJson.
 */
package com.torsano.cbase.http;

import android.support.annotation.Keep;

import com.torsano.cnetwork.HttpManager;
import com.torsano.cnetwork.model.Const;
import com.torsano.lib.helper.Utils;

@Keep
public class BaseRequest extends BaseModel {
    /**
     * Read from HttpManager's app context each time a request object is built, so that context
     * must be available before any request is constructed.
     */
    public String v = Utils.getVersionName(HttpManager.getAppContext());// 版本号

    public String device = "android";

    public String ttid = Const.TID_ANDROID;

    private String xid;

    public BaseRequest() {

    }

    public BaseRequest(String xid) {
        this.xid = xid;
    }

    /**
     * Replaces the default "android" device value as well as setting xid.
     */
    public BaseRequest(String xid, String device) {
        this.xid = xid;
        this.device = device;
    }

    public String getXid() {
        return xid;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
