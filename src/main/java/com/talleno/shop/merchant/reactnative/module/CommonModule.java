/*
 * React Native module "CommonModule" offering JavaScript assorted native helpers: clearing the
 * cache, switching the torch, saving a capture of the current window and refreshing the gallery,
 * Alipay and WeChat payment, a camera permission probe, opening settings and toggling the
 * keyboard. Payment outcomes reach JavaScript through callbacks carrying Gson-serialized
 * BaseResponse JSON: failures go in the first argument with code "201" or a given code, and
 * successes go in the second with code "200". Alipay runs in an AsyncTask whose result string is
 * parsed. WeChat sends a request and later gets its outcome from a local broadcast, which is
 * routed to the stored wxCallback.
 */
package com.talleno.shop.merchant.reactnative.module;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.google.gson.Gson;
import com.lwansbrough.RCTCamera.RCTCamera;
import com.talleno.shop.merchant.utils.PermissionUtil;
import com.talleno.shop.merchant.utils.UploadImageToQNUtils;
import com.torsano.cbase.http.BaseResponse;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * public common react native module
 *
 */

public class CommonModule extends ReactContextBaseJavaModule {

    /**
     * Shared by the invoke helpers to serialize BaseResponse objects.
     */
    private Gson mGson = new Gson();

    public CommonModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "CommonModule";
    }

    // 微信支付回调
    Callback wxCallback;


    /**
     * 清理缓存
     */
    @ReactMethod
    public void clearCache(Callback callback) {
        // Passing false empties the activity's cache directory but keeps the directory itself.
        String file = getCurrentActivity().getCacheDir().getAbsolutePath();
        deleteFolderFile(file, false);
        // Always reports success, because deleteFolderFile catches and prints every error instead
        // of returning it.
        callback.invoke("", "success");
    }

    /**
     * Depth-first delete: children are removed first, so a directory is empty by the time its own
     * delete check runs. Example: for cache/a/b.txt, clearCache calls (cache, false), which calls
     * (cache/a, true), which calls (cache/a/b.txt, true); that deletes the file, then a is empty
     * and is deleted, and cache is kept. A null or empty path does nothing.
     */
    private void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.isDirectory()) {// 如果是目录，则递归删除，此目录下的文件与文件夹
                    // If listFiles returns null, reading its length throws, and the catch below
                    // ends processing of this path.
                    File files[] = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteFolderFile(files[i].getAbsolutePath(), true);
                    }
                }
                if (deleteThisPath) {
                    if (!file.isDirectory()) {// 如果是文件，则直接删除
                        file.delete();
                    } else {// 目录
                        // A directory is deleted only when it is empty after the recursion, so a
                        // child that failed to delete also keeps its parent.
                        if (file.listFiles().length == 0) {// 目录下没有文件或目录，则删除
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开启手电筒
     *
     * @param flag true.开 false.关闭
     */
    @ReactMethod
    public void openFlashLight(boolean flag, Promise promise) {
        // Stays true unless setTorchMode throws; the promise is always resolved with this flag and
        // never rejected.
        boolean result = true;
        try {
            if (flag) {
                // 打开手电筒
                RCTCamera.getInstance().setTorchMode(2, 1);
            } else {
                // 关闭手电筒
                RCTCamera.getInstance().setTorchMode(2, 0);
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        promise.resolve(result);
    }


    /**
     * 下载 我的二维码
     */
    @ReactMethod
    public void downloadQrCode(final Callback callback) {
        // Without write permission, the method only requests it and never invokes the callback, so
        // JavaScript gets no answer on that path.
        if (PermissionUtil.isPermissionExist(getReactApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            FileOutputStream fos = null;
            try {
                // Captures the whole window's decor view through its drawing cache, so the saved
                // image is everything currently on screen.
                View dView = getCurrentActivity().getWindow().getDecorView();
                dView.setDrawingCacheEnabled(true);
                dView.buildDrawingCache();
                Bitmap bmp = Bitmap.createBitmap(dView.getDrawingCache());
                String downloadImagePath = UploadImageToQNUtils.AppUserDir + "downloadImages/";
                if (bmp != null) {
                    File filePath = new File(downloadImagePath);
                    // The name has the form merchant_<current millis>.png, so repeated saves do
                    // not overwrite one another.
                    String fileName = "merchant_" + System.currentTimeMillis() + ".png";
                    String path = downloadImagePath + fileName;
                    File saveFile = new File(path);
                    if (!filePath.isDirectory()) {
                        filePath.mkdirs();
                    }
                    if (!saveFile.exists()) {
                        saveFile.createNewFile();
                    }
                    fos = new FileOutputStream(saveFile);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    // The finally block closes the stream again; a second close of a
                    // FileOutputStream has no effect.
                    fos.close();
                    refreshPhoto(saveFile,"file://"+ downloadImagePath, callback);
                } else {
                    callback.invoke("failed", "");
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception during capture or writing reports "failed" in the callback's first
                // argument.
                callback.invoke("failed", "");
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            PermissionUtil.requestPermission(getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }


    /**
     * 刷新相册
     */
    private void refreshPhoto(File mPhotoFile, String downloadImagePath, Callback mCallback) {
        // KitKat and later scan just the saved file; older versions broadcast ACTION_MEDIA_MOUNTED
        // for the folder URI instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(mPhotoFile);
            mediaScanIntent.setData(contentUri);
            getCurrentActivity().sendBroadcast(mediaScanIntent);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse(downloadImagePath));
            getCurrentActivity().sendBroadcast(intent);
        }
        // Reports success once the broadcast is sent, without waiting for the scan to finish.
        mCallback.invoke("", "success");
    }


    /**
     * 支付宝，微信支付
     *
     * @param mParams payType、payInfo
     */
    @ReactMethod
    public void startNativePay(ReadableMap mParams,Callback callback) {
        // With null params, no payInfo, or a payType other than 1 or 2, the method returns without
        // invoking the callback.
        if (mParams != null) {
            int type = -1;
            if (mParams.hasKey("payType")) {
                type = mParams.getInt("payType");
            }
            ReadableMap payInfo = null;
            if (mParams.hasKey("payInfo")) {
                payInfo = mParams.getMap("payInfo");
            }
            if (payInfo != null) {
                if (type == 1) {// 阿里支付
                    // The "sign" value is passed as the whole order string to PayTask.pay; a
                    // missing key sends an empty string.
                    String req = "";
                    if (payInfo.hasKey("sign")) {
                        req = payInfo.getString("sign");
                    }
                    AliPayTask aliPayTask = new AliPayTask(req, callback);
                    aliPayTask.execute();
                } else if (type == 2) { //微信支付
                    payTypeWX(mParams,callback);
                }
            }
        }
    }

    /**
     * Stores the callback in wxCallback before the checks, because the outcome arrives later
     * through mResponeReceiver rather than from sendReq.
     */
    private void payTypeWX(ReadableMap mParams,Callback callback) {
        wxCallback = callback;
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this.getCurrentActivity(), "YOUR_WECHAT_APP_ID", false); //appId
        if (!iwxapi.isWXAppInstalled()) {
            // A missing or unsupported WeChat app reports code "-10000" with an empty description.
            invokeDefaultFailed("", "-10000", callback);
            return;
        }
        if (!iwxapi.isWXAppSupportAPI()) {
            invokeDefaultFailed("", "-10000", callback);
            return;
        }
        // Registers the receiver on every WeChat payment attempt, replacing an earlier one.
        registerReceiver();
        String appId = "";
        String noncestr = "";
        String prepayid = "";
        String partnerid = "";
        String sign = "";
        String timestamp = "";
        String packageName = "";
        ReadableMap payInfo = null;
        if (mParams.hasKey("payInfo")) {
            payInfo = mParams.getMap("payInfo");
        }
        // payInfo is non-null here because startNativePay checked it. Each pass re-reads all seven
        // keys whatever the current key is, so the result matches one pass. An empty payInfo
        // leaves every field as an empty string.
        ReadableMapKeySetIterator iterator = payInfo.keySetIterator();
        while (iterator.hasNextKey()) {
            iterator.nextKey();
            if (payInfo.hasKey("appid")) {
                appId = payInfo.getString("appid");
            }
            if (payInfo.hasKey("noncestr")) {
                noncestr = payInfo.getString("noncestr");
            }
            if (payInfo.hasKey("prepayid")) {
                prepayid = payInfo.getString("prepayid");
            }
            if (payInfo.hasKey("partnerid")) {
                partnerid = payInfo.getString("partnerid");
            }
            if (payInfo.hasKey("sign")) {
                sign = payInfo.getString("sign");
            }
            if (payInfo.hasKey("timestamp")) {
                timestamp = payInfo.getString("timestamp");
            }
            if (payInfo.hasKey("package")) {
                packageName = payInfo.getString("package");
            }
        }
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");//appId
        try {
            PayReq req = new PayReq();
            req.appId = appId;
            req.nonceStr = noncestr;
            req.packageValue = packageName;
            req.prepayId = prepayid;
            req.partnerId = partnerid;
            req.sign = sign;
            req.timeStamp = timestamp;
            // When checkArgs rejects the request, the failure is reported with code "201" and
            // sendReq is never reached.
            boolean result = req.checkArgs();
            if (result) {
                // The return value is ignored; the payment outcome comes later as a WX_RESPONE
                // broadcast.
                iwxapi.sendReq(req);
            } else {
                invokeDefaultFailed("失败", callback);
            }
        } catch (Exception e) {
            invokeDefaultFailed("失败", callback);
        }
    }

    /**
     * PayTask.pay blocks, so it runs in doInBackground, and onPostExecute reports the outcome on
     * the main thread. If payTypeAli throws, the exception itself becomes the result, and its text
     * has no resultStatus, so the failure path runs.
     */
    class AliPayTask extends AsyncTask<Void, Integer, Object> {
        private Callback callback;
        private String request;

        public AliPayTask(String request, Callback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Void... params) {
            Object result = null;
            try {
                result = payTypeAli(request);
            } catch (Exception e) {
                result = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The result text is split on ';' into key={value} segments. Example:
            // "resultStatus={9000}" yields "9000" through getValue, which counts as success.
            String[] str = result.toString().split(";");
            String resultStatus = "";
            for (String temp : str) {
                if (temp.startsWith("resultStatus")) {
                    resultStatus = getValue(temp, "resultStatus");
                }
                if (temp.startsWith("result")) {
                    getValue(temp, "result");
                }
                if (temp.startsWith("memo")) {
                    getValue(temp, "memo");
                }
            }
            // Only status "9000" counts as success; any other or missing status reports "支付失败".
            if ("9000".equals(resultStatus)) {
                invokeDefaultSuccess("支付成功", callback);
            } else {
                invokeDefaultFailed("支付失败", callback);
            }
        }
    }

    /**
     * 提取结果中的参数值
     */
    private String getValue(String content, String key) {
        // Returns the text between "key={" and the last '}'. Example: content "memo={ok}" with key
        // "memo" gives prefix length 6 and the last '}' at index 8, so substring(6, 8) returns
        // "ok".
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix)
                + prefix.length(), content.lastIndexOf("}"));
    }


    /**
     * 支付宝支付
     */
    private Object payTypeAli(final String request) {

        PayTask alipay = new PayTask(this.getCurrentActivity());
        return alipay.pay(request, true);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Registered through LocalBroadcastManager, so only in-process broadcasts with this action
        // reach the receiver.
        intentFilter.addAction(WX_RESPONE);
        // Unregistering first keeps a single registration across repeated payments; unregistering
        // a receiver that is not registered does nothing.
        LocalBroadcastManager.getInstance(this.getCurrentActivity()).unregisterReceiver(mResponeReceiver);
        LocalBroadcastManager.getInstance(this.getCurrentActivity()).registerReceiver(mResponeReceiver, intentFilter);
    }

    final BroadcastReceiver mResponeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            if (intent.getAction().equalsIgnoreCase(WX_RESPONE)) {
                // A missing extra reads as Integer.MIN_VALUE. That value and any code other than
                // 0, -1 or -2 match no case, so nothing is sent to JavaScript.
                int code = intent.getIntExtra("errCode", Integer.MIN_VALUE);
                switch (code) {
                    case 0:
                        invokeDefaultSuccess("支付成功", wxCallback);
                        break;
                    case -1:
                        invokeDefaultFailed("签名错误", wxCallback);
                        break;
                    case -2:
                        invokeDefaultFailed("取消订单", wxCallback);
                        break;
                }
                // Cleared after every matching broadcast, so a repeated broadcast finds a null
                // callback, which the invoke helpers ignore.
                wxCallback = null;
            }
        }
    };



    /**
     * The action that whoever forwards WeChat's payment result must broadcast locally, with the
     * outcome in the int extra "errCode".
     */
    private static final String WX_RESPONE = "com.torsano.ACTION_WX_RESPONE";

    /**
     * 安卓默认失败信息
     */
    public void invokeDefaultFailed(String status, Callback callback) {
        // A null callback is ignored. The failure JSON goes in the first argument, the second is
        // empty, and the code is fixed at "201".
        if (callback != null) {
            BaseResponse callbackBean = new BaseResponse();
            callbackBean.setCode("201");
            callbackBean.setDesc(status);
            callback.invoke(mGson.toJson(callbackBean), "");
        }
    }

    /**
     * Same as the overload above, but the caller chooses the code, for example "-10000" when
     * WeChat is unavailable.
     */
    public void invokeDefaultFailed(String status, String code, Callback callback) {
        if (callback != null) {
            BaseResponse callbackBean = new BaseResponse();
            callbackBean.setCode(code);
            callbackBean.setDesc(status);
            callback.invoke(mGson.toJson(callbackBean), "");
        }
    }


    /**
     * 安卓默认成功信息
     */
    private void invokeDefaultSuccess(Object status, Callback callback) {
        // The success JSON goes in the second argument with code "200" and status as data. If
        // serializing the data throws, a response carrying only the code is sent instead.
        if (callback != null) {
            BaseResponse callbackBean = new BaseResponse();
            callbackBean.setCode("200");
            callbackBean.setData(status);
            String result = "";
            try {
                result = mGson.toJson(callbackBean);
            } catch (Exception e) {
                callbackBean = new BaseResponse();
                callbackBean.setCode("200");
                result = mGson.toJson(callbackBean);
            }
            callback.invoke("", result);
        }
    }

    /**
     * 调起系统相机权限
     *
     * @param callback 是否开启相机权限有效
     */
    @ReactMethod
    public void ensureRequestCameraPermission(Callback callback) {
        // Invokes the callback with a single boolean; a null callback skips the probe entirely.
        if (callback != null) {
            boolean hasPermission = lowVerCameraHasPermission();
            callback.invoke(hasPermission);
        }
    }

    /**
     * Probes permission by opening the camera and starting a preview. Any exception means no
     * permission. An opened camera is always released.
     */
    private boolean lowVerCameraHasPermission() {
        boolean hasPermission = false;
        Camera camera = null;
        try {
            // Any failure here, including a camera held by another app, reads as no permission.
            camera = Camera.open();
            camera.startPreview();
            hasPermission = true;
        } catch (Exception e) {
            hasPermission = false;
        } finally {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
            }
        }
        return hasPermission;
    }

    /**
     * 调起系统设置界面
     */
    @ReactMethod
    public void gotoSysSettingActivity() {
        // Opens the general settings screen, not this app's permission page.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void toggleSoftKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getCurrentActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focuses the root content view first, then toggles the soft input: a shown keyboard is
        // hidden and a hidden one is shown.
        getCurrentActivity().findViewById(android.R.id.content).requestFocus();
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
