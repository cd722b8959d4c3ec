/*
 * RxJava Action1 that takes a network response and first drops it if the owning Activity is gone
 * or finishing, or the Fragment is gone or its view destroyed. It then sorts the response into
 * success or failure by its type and code, calls onSuccessedCall or onFailedCall, and finally
 * calls onCompletedCall. The default failure handling shows a toast through Utils.showMsg unless
 * toasts are turned off, and routes authorisation codes to onAccountUnavailable. The owner is held
 * through a WeakReference, so a pending callback does not keep it alive.
 */
package com.torsano.cbase.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.torsano.cbase.R;
import com.torsano.cbase.model.CBaseConst;
import com.torsano.cbase.ui.BaseFragment;
import com.torsano.lib.helper.Utils;
import com.squareup.okhttp.ResponseBody;

import java.lang.ref.WeakReference;

import rx.functions.Action1;

public abstract class CHttpBaseAction<T> implements Action1<T> {

    /**
     * Used only to log BaseResponse bodies as JSON.
     */
    private Gson gson = new Gson();

    /**
     * Only one of mContext and mFragment is set, depending on which constructor ran; the other
     * stays null.
     */
    private WeakReference<Context> mContext;
    private WeakReference<BaseFragment> mFragment;
    /**
     * Defaults to true; only the two-argument Context constructor can turn toasts off.
     */
    private boolean mAutoShowToast = true;

    public CHttpBaseAction(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    public CHttpBaseAction(Context context, boolean autoShowToast) {
        mContext = new WeakReference<Context>(context);
        mAutoShowToast = autoShowToast;
    }

    public CHttpBaseAction(BaseFragment fragment) {
        mFragment = new WeakReference<BaseFragment>(fragment);
    }


    @Override
    public void call(T response) {

        // When the owner is gone the method returns here, so no callback runs, not even
        // onCompletedCall.
        if (mContext != null) {
            Context c = mContext.get();
            if (c == null || ((c instanceof Activity) && ((Activity) c).isFinishing())) {
                return;
            }
        } else if (mFragment != null) {
            if (mFragment.get() == null || (mFragment.get() != null && mFragment.get().isViewDestroy())) {
                return;
            }
        }

        // A null response goes to onFailedCall, which shows the generic null-response message;
        // onCompletedCall still follows.
        if (response == null) {
            onFailedCall(response);
        } else if (response instanceof HttpResponse) {
            HttpResponse baseResponse = (HttpResponse) response;

            // Besides OKCODE, both no-data codes count as success, so empty results reach
            // onSuccessedCall and never show the no-record message.
            if(baseResponse.getErrcode() == CBaseConst.OKCODE|| baseResponse.getErrcode() == CBaseConst.NO_DATA_CODE || baseResponse.getErrcode() ==CBaseConst.NO_DATA_CODE_CAR) {
                onSuccessedCall(response);
            }else{
                onFailedCall(response);
            }

        } else if (response instanceof BaseResponse) {
            /**
             * 这里返回Response 对返回体进行解析判定，true=》  ok  false=》 failed
             */
            BaseResponse baseResponse = (BaseResponse) response;
            // The log is wrapped so that a serialization error cannot stop the success or failure
            // dispatch below.
            try {
                Log.i("RESP", "response = " + gson.toJson(baseResponse));
            } catch (Throwable e) {

            }

            if (ApiUtil.isSuccessful(baseResponse)) {
                onSuccessedCall(response);
            } else {
                onFailedCall(response);
            }

        } else if (response instanceof ResponseBody) {
            if (response == null) {
                onFailedCall(response);
            }else{
                onSuccessedCall(response);
            }
        } else {
            // Any other response type is treated as success without further checks.
            onSuccessedCall(response);
        }

        // Runs after either branch, so cleanup placed in onCompletedCall happens on success and on
        // failure alike.
        onCompletedCall(response);
    }

    public abstract void onSuccessedCall(T response);

    /**
     * Null responses show a fixed message, and HttpResponse and BaseResponse get their own
     * handlers. Any other type fails silently unless a subclass overrides this method.
     */
    public void onFailedCall(T response) {

        if (response == null) {
            showMsg(R.string.error_http_response_null);
        } else if (response instanceof BaseResponse) {

            handleDataFailed((BaseResponse) response);
        } else if (response instanceof HttpResponse) {
            handleBaseFailed((HttpResponse) response);
        }
    }

    private void handleBaseFailed(HttpResponse response) {
        // Known error codes map to fixed messages. The NO_DATA_CODE case is reached only when
        // onFailedCall is called directly, because call() treats that code as success.
        switch (response.getErrcode()) {
            case 24001:
                showMsg("请求JSON串解析过程1错误，格式非法");
                break;
            case 24002:
                showMsg("请求JSON串解析过程2错误，变量名不全");
                break;
            case 24003:
                showMsg("请求JSON串解析过程3错误，提取变量值异常");
                break;
            case 24004:
                showMsg("获取数据失败");
                break;
            case 24005:
                showMsg("请求数据大小错误或超出限制");
                break;
            case 24006:
                showMsg("该手机已经认证过了哦!");
                break;
            case 24011:
                // 24011 and "403" both end in onAccountUnavailable, which does nothing unless a
                // subclass overrides it.
                onAccountUnavailable();
                break;
            case CBaseConst.NO_DATA_CODE:
                showMsg("没有找到相关记录！");
                break;
            case 24042:
                showMsg("创建新表失败，请稍后再试");
                break;
            case 24043:
                showMsg("命令字接口不存在，请稍后再试");
                break;
            case 24044:
                showMsg("该房屋的房下帐户不为空，不能删除");
                break;
            case 24045:
                showMsg("请选择正确的有效期");
                break;


            // Prefers the server's errmsg and falls back to a generic message when it is null or
            // empty.
            default:
                if (!TextUtils.isEmpty(response.getErrmsg()))
                    showMsg(response.getErrmsg());
                else
                    showMsg("请求数据失败！");
                break;
        }

    }

    /**
     * Empty hook that runs last on every dispatched response; subclasses override it to react to
     * completion.
     */
    public void onCompletedCall(T response) {

    }

    private void handleDataFailed(BaseResponse response) {

        // A null code is switched as "", which avoids a NullPointerException in the string switch
        // and falls through to default.
        switch (response.getCode() == null ? "" : response.getCode()) {

            case CBaseConst.API_CODE_UNAUTH:
                onAccountUnavailable();
                break;
            // Code "468" is deliberately swallowed with no message.
            case "468":
                break;
            default:
                showMsg(response.getDesc());
        }
    }

    /**
     * Empty hook for authorisation failures; nothing happens unless a subclass overrides it.
     */
    protected void onAccountUnavailable() {

    }

    private void showMsg(int str) {
        final Context context = getContext();
        // The message is dropped when the context is gone or toasts are disabled.
        if (context != null && mAutoShowToast)
            Utils.showMsg(context, str);
    }

    private void showMsg(String msg) {
        final Context context = getContext();
        if (context != null && mAutoShowToast) {
            // A null message is shown as an empty string.
            Utils.showMsg(context, msg == null ? "" : msg);
        }
    }

    protected Context getContext() {
        // In fragment mode the context is the fragment's host Activity.
        return mContext != null ? mContext.get() : mFragment.get().getActivity();
    }
}
