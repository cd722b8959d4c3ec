/*
 * React Native module "AppUpdateModule" that starts an APK download requested from JavaScript.
 * startDownload builds an UpdateBean from the JS map and hands it to a lazily created
 * AppUpdateHelper, but only when both storage permissions are granted. Otherwise it asks for those
 * permissions and shows a dialog that points the user to system settings. The download is not
 * retried after permission is granted, so JavaScript must call startDownload again.
 */
package com.talleno.shop.merchant.reactnative.module;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.talleno.shop.merchant.bean.UpdateBean;
import com.talleno.shop.merchant.utils.PermissionUtil;
import com.talleno.shop.merchant.utils.updateapp.AppUpdateHelper;

import org.linphone.mediastream.Log;

/**
 * 用于打开(前台界面里弹出框)app更新升级下载
 */

public class AppUpdateModule extends ReactContextBaseJavaModule {
    public AppUpdateModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AppUpdateModule";
    }

    /**
     * Created on the first permitted download with the activity current at that time, then reused
     * by every later call.
     */
    AppUpdateHelper mAppUpdateHelper;

    @ReactMethod
    public void startDownload(ReadableMap params) {

        // downloadUrl, version and versionCode are read without hasKey checks, so JavaScript must
        // always supply them; only "type" is optional.
        String url = params.getString("downloadUrl");
        String version = params.getString("version");
        int versionCode = params.getInt("versionCode");
        // When JavaScript omits "type", 2 is passed on to AppUpdateHelper.download.
        int type = 2;
        if (params.hasKey("type")){
            type = params.getInt("type");
        }

      // Both read and write storage must be granted; if either one is missing, execution goes to
      // the request branch.
      int writePermission = ContextCompat.checkSelfPermission(getReactApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(getReactApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        Log.i(AppUpdateModule.class.getSimpleName(), "writePermission " + writePermission + " readPermission " + readPermission);
        if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) { // 表示允许系统读取sdcard的权限
            if (mAppUpdateHelper == null){
                mAppUpdateHelper = new AppUpdateHelper(getCurrentActivity());
            }
            UpdateBean updateBean = new UpdateBean();
            updateBean.setDownLoadUrl(url);
            updateBean.setVersion(version);
            updateBean.setVersionCode(versionCode);
            mAppUpdateHelper.download(updateBean, type);
        } else {
            // Request code 1 identifies this request in the activity's permission result; nothing
            // here waits for that result.
            PermissionUtil.requestPermission(getCurrentActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            // checkSelfPermission returns only GRANTED or DENIED, so in this branch at least one
            // check is DENIED and the alert appears together with the system request.
            if (writePermission == PackageManager.PERMISSION_DENIED || readPermission ==PackageManager.PERMISSION_DENIED){
                showPermissionDeniedAlert();
            }
        }
    }

    /**
     * The message text depends on the package name: "com.talleno.parents" gets one text and every
     * other package gets the other.
     */
    private void showPermissionDeniedAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        if (getCurrentActivity().getPackageName().equals("com.talleno.parents")){
            builder.setMessage("1号家长需要存储权限，才能继续操作。可在应用权限中放心设置。");
        }else {
            builder.setMessage("1号校园需要存储权限，才能继续操作。可在应用权限中放心设置。");
        }
        builder.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the general settings screen, not this app's details page.
                getCurrentActivity().startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
        // With a null listener, the button only dismisses the dialog.
        builder.setNegativeButton("暂不", null);
        builder.create().show();
    }
}
