/*
 * Downloads an update APK with OkHttp while a non-cancelable horizontal progress dialog is shown,
 * then hands the file to the system installer. The request runs on OkHttp's background thread and
 * streams the body into a file named after the version. Every outcome passes through finished,
 * which moves to the UI thread to close the dialog and either show a failure toast or start the
 * install intent.
 */
package com.talleno.shop.merchant.utils.updateapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.talleno.shop.merchant.R;
import com.talleno.shop.merchant.bean.UpdateBean;
import com.talleno.shop.merchant.utils.UploadImageToQNUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用更新: 在前台界面弹出进度框下载安装包，完成后交给系统安装
 */
public class AppUpdateHelper {

    private Activity mActivity;
    /**
     * One client per helper; each download call enqueues a new request on it.
     */
    private OkHttpClient mClient = new OkHttpClient();

    public AppUpdateHelper(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * @param type the caller's update type; downloading and installing do not depend on it
     */
    public void download(UpdateBean updateBean, int type) {
        final ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(R.string.app_update_downloading);
        // Non-cancelable so the dialog cannot be dismissed mid-download; it closes only in
        // finished.
        dialog.setCancelable(false);
        dialog.setMax(100);
        dialog.show();
        // The version name becomes part of the file name, e.g. version 2.1.0 gives
        // merchant_2.1.0.apk; an existing file with that name is overwritten.
        final File apk = new File(UploadImageToQNUtils.AppUserDir, "merchant_" + updateBean.getVersion() + ".apk");
        Request request = new Request.Builder().url(updateBean.getDownLoadUrl()).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                finished(dialog, null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A non-2xx status closes the body to free the connection and reports failure
                // without writing a file.
                if (!response.isSuccessful()) {
                    response.body().close();
                    finished(dialog, null);
                    return;
                }
                // contentLength is -1 when the server sends no length; the total > 0 check below
                // then leaves the bar at 0 for the whole download.
                long total = response.body().contentLength();
                apk.getParentFile().mkdirs();
                InputStream in = response.body().byteStream();
                FileOutputStream out = new FileOutputStream(apk);
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        if (total > 0) {
                            // Percent of bytes so far, computed in long so the multiplication
                            // cannot overflow: 3,500,000 of 7,000,000 bytes gives 50.
                            dialog.setProgress((int) (done * 100 / total));
                        }
                    }
                } catch (IOException e) {
                    // A partly written file is removed so it is never installed; the finally block
                    // still closes both streams before the return.
                    apk.delete();
                    finished(dialog, null);
                    return;
                } finally {
                    out.close();
                    in.close();
                }
                // Reached only when the read loop ended normally and both streams closed without
                // error.
                finished(dialog, apk);
            }
        });
    }

    private void finished(final ProgressDialog dialog, final File apk) {
        // OkHttp callbacks run off the main thread, so the dialog and toast work is posted to the
        // activity's UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                if (apk == null) {
                    Toast.makeText(mActivity, R.string.app_update_failed, Toast.LENGTH_SHORT).show();
                } else {
                    install(apk);
                }
            }
        });
    }

    private void install(File apk) {
        // The authority must match a FileProvider declared as packageName + ".fileprovider" whose
        // configured paths include the APK's directory, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Read permission lets the installer open the content URI; NEW_TASK starts it in its own
        // task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }
}
