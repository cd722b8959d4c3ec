/*
 * Response envelope holding an integer errcode, a message and a succeed field. isSucceed depends
 * only on errcode equalling OKCODE, not on succeed. The constructor is protected, so only
 * subclasses and classes in this package can create one directly.
 */
package com.torsano.cbase.http;

import com.torsano.cbase.model.CBaseConst;

public class HttpResponse extends BaseModel {
    /**
     * Both errcode and succeed start at -1 until they are set.
     */
    private int errcode = -1;

    private String errmsg;

    private int succeed = -1;

    protected HttpResponse(int errcode, String errmsg) {
        this.errcode = errcode;
        this.errmsg = errmsg;
    }

    public boolean isSucceed() {
        return errcode == CBaseConst.OKCODE;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public int getErrcode() {
        return errcode;
    }

    public int getSucceed() {
        return succeed;
    }

    public void setSucceed(int succeed) {
        this.succeed = succeed;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }
}
