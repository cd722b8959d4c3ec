/*
 * Receives WeChat SDK callbacks for the payment screen. On creation it builds an API handle with
 * the app id. It then hands the launch intent, and each later intent, to the SDK with itself as
 * the event handler. The SDK calls back onResp, which rebroadcasts payment results locally with
 * their error code and text and then closes the activity.
 */
package com.talleno.shop.merchant.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * 微信开放平台申请到的app_Id.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * 微信回调的错误代码.
     */
    public static final String WX_ERR_CODE = "errCode";

    /**
     * 微信回调的错误描述.
     */
    public static final String WX_ERR_STR = "errStr";

    /**
     * 微信回调结果的广播.
     */
    public static final String ACTION_WX_RESPONE = "com.torsano.ACTION_WX_RESPONE";

    /**
     * 微信的api接口.
     */
    private IWXAPI WXApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //获取微信app_id.
        WXApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        //处理意图.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent means later getIntent calls return it instead of the one that
        // first launched the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Requests from WeChat are accepted and ignored.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: 微信支付结果
        if (resp.getType() == 5) {
            // Only receivers registered with LocalBroadcastManager for ACTION_WX_RESPONE in this
            // process get the result. Responses of other types send nothing.
            Intent intent = new Intent(ACTION_WX_RESPONE);
            intent.putExtra(WX_ERR_CODE, resp.errCode);
            intent.putExtra(WX_ERR_STR, resp.errStr);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // Finishing runs for every response, so the screen closes whether or not a broadcast went
        // out.
        finish();
    }

    /**
     * 处理意图.
     *
     * @param intent
     */
    private void handleIntent(Intent intent) {
        WXApi.handleIntent(intent, this);
    }
}
