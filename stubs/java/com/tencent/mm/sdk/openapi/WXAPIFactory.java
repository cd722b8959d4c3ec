// Stand-in for the WeChat SDK (billing). No WeChat app is installed unless a test's own call
// installs one; that app answers each pay order at once, with the code the test chose (default -2,
// cancelled: unpaid), by starting the caller's <package>.wxapi.WXPayEntryActivity as WeChat does.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "wx_resp_type";
    private static final String EXTRA_ERR_CODE = "wx_resp_err_code";
    private static final String EXTRA_ERR_STR = "wx_resp_err_str";

    private static boolean installed;
    private static int payErrCode = -2;

    /** For tests only: installs (or removes) the WeChat app and sets the code it pays with (0 = paid). */
    public static void setInstalled(boolean appInstalled, int errCode) {
        installed = appInstalled;
        payErrCode = errCode;
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return installed;
            }

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return installed;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!installed || registered == null || req.getType() != PayResp.TYPE || !req.checkArgs()) {
                    return false;
                }
                Intent answer = new Intent()
                        .setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity"))
                        .putExtra(EXTRA_TYPE, req.getType())
                        .putExtra(EXTRA_ERR_CODE, payErrCode)
                        .putExtra(EXTRA_ERR_STR, payErrCode == 0 ? "" : "unpaid")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != PayResp.TYPE) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
