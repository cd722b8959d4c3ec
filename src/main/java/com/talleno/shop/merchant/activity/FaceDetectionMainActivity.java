/*
 * Runs a face enrollment screen. A tutorial dialog opens first, and its button starts capture; the
 * surface view then hands frames to uploadPicToBigData, which posts each one to the face service
 * and counts the accepted pictures. Twenty accepted pictures, or a passing check, end capture and
 * emit the face md5 to JavaScript; a later local "action_update" broadcast drives progress to 100,
 * emits a second event and closes the screen. The uploadInter flag on the surface view turns
 * capture on and off and decides whether results still matter, and MyRxManage holds in-flight
 * requests so uploadEnd can cancel them.
 */
package com.talleno.shop.merchant.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.talleno.shop.merchant.R;
import com.talleno.shop.merchant.api.FaceRequest;
import com.talleno.shop.merchant.api.FaceResponse;
import com.talleno.shop.merchant.api.FaceService;
import com.talleno.shop.merchant.api.UpdateInfoService;
import com.talleno.shop.merchant.bean.FaceData;
import com.talleno.shop.merchant.utils.PermissionUtils;
import com.talleno.shop.merchant.view.FaceDetectionSurfaceView;
import com.talleno.shop.merchant.view.FaceInputDialog;
import com.talleno.shop.merchant.view.FaceLayerDrawable;
import com.torsano.cnetwork.tools.converter.CustomGsonConverter;
import com.torsano.lib.helper.SafeHandler;
import com.torsano.lib.helper.Utils;

import java.net.SocketTimeoutException;

import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 扫脸录入界面
 */
public class FaceDetectionMainActivity extends Activity implements FaceDialogFragment.EnsureButtonListener, FaceDetectionSurfaceView.UICallBack, FaceDetectionSurfaceView.NetworkCallBack {
    private static final String TAG = FaceDetectionMainActivity.class.getSimpleName();
    FaceDetectionSurfaceView detectionSurfaceView;
    ImageView mIv;
    ImageView mIvPicFrame;
    ProgressBar progressBar;
    TextView progress_tv;
    Button eyes_btn;
    private MyRxManage rxManage;
    /**
     * Starting capacity only; the array grows if more reason codes arrive.
     */
    private static final int INIT_CAPACITY = 9;
    /**
     * Counts are never reset, so once a code reaches three, every further occurrence reopens the
     * error dialog.
     */
    private  SparseArray sparseArray;
    private FaceDialogFragment faceDialogFragment;
    private FaceData mFaceData;
    /**
     * Stays true until the first frame is handled, so onStart does not start capture before the
     * tutorial dialog is confirmed.
     */
    private boolean isFirst = true;
    FaceService faceService;
    /**
     * Last non-empty md5 the face service returned; it is sent to JavaScript as faceUrl.
     */
    private String mSucUrl;
    /**
     * Number of pictures the service accepted with reason_type 0; each one is worth 5% of
     * progress.
     */
    private int picNum;
    /**
     * Counts socket timeouts across requests and is reset only when the timeout dialog is shown.
     */
    private int timeOutTimes;
    private UpdateInfoService updateInfoService;

    /**
     * Finishes the activity when it receives what 1, which is posted with a 1500 ms delay after
     * success.
     */
    private static class CloseHandler extends SafeHandler<FaceDetectionMainActivity>{
        public CloseHandler(FaceDetectionMainActivity activity) {
            super(activity);
        }

        @Override
        public void handlerMessageAction(Message msg) {
            FaceDetectionMainActivity activity = getObj();
            switch (msg.what){
                case 1:
                    activity.finish();
                    break;
            }
        }
    }
    private CloseHandler mHandler = new CloseHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_detection_main);
        // The launching intent must carry a serializable FaceData, because both service URLs below
        // are read from it.
        mFaceData = (FaceData) getIntent().getSerializableExtra("FaceData");
        mIv = ((ImageView) findViewById(R.id.iv));
        detectionSurfaceView = (FaceDetectionSurfaceView) findViewById(R.id.detection_surface_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progress_tv = (TextView) findViewById(R.id.progress_tv);
        eyes_btn = (Button) findViewById(R.id.eyes_btn);
        mIvPicFrame = (ImageView) findViewById(R.id.iv_pic_frame);
        // Retrofit service for face image uploads, returning RxJava observables.
        faceService=new Retrofit.Builder()
                .baseUrl(mFaceData.faceRecongnizeUrl)
                .addConverterFactory(CustomGsonConverter.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(FaceService.class);
        // 去掉地址末尾 6 个字符作为 baseUrl
        String updateUrl=mFaceData.updateUserInfoUrl.substring(0,mFaceData.updateUserInfoUrl.length()-6);
        updateInfoService=new Retrofit.Builder()
                .baseUrl(updateUrl)
                .addConverterFactory(CustomGsonConverter.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(UpdateInfoService.class);
        // initView must run before openFragmentDialog, because it creates the faceDialogFragment
        // that the dialog call shows.
        initView();
        openFragmentDialog();
        // Registered for the activity's lifetime and removed in onDestroy; this broadcast drives
        // the final step of enrollment.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,new IntentFilter("action_update"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    /**
     * On the "action_update" broadcast, shows 100%, which triggers the success toast and the
     * delayed close, then emits the new face URL and finishes.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateProgress(100);
            sendTransmission();
        }
    };

    /**
     * 打开教程弹窗
     */
    private void openFragmentDialog() {
        // Capture stays off until this dialog's button calls onEnsureBtnClick.
        faceDialogFragment.show(getFragmentManager(), "faceDialog");
    }

    /**
     * 初始化View
     */
    private void initView() {
        Intent intent = getIntent();
        intent.getExtras();
        rxManage = new MyRxManage();
        // Counts occurrences per reason_type. INIT_CAPACITY is only the initial capacity.
        sparseArray = new SparseArray(INIT_CAPACITY);
        detectionSurfaceView.setUiCallBack(this);
        detectionSurfaceView.setNetworkCallBack(this);
        faceDialogFragment = new FaceDialogFragment();
        //相机取景框
        mIvPicFrame.getLayoutParams().height = (getResources().getDisplayMetrics().heightPixels - dip2px(170)) * 4 / 5;
        // Width keeps a 520:724 ratio: 1128*520/724 = 810 px after integer division.
        mIvPicFrame.getLayoutParams().width = mIvPicFrame.getLayoutParams().height * 520 / 724;
        // Centers the frame in the height left after the 170 dp: (1920-1128-510)/2 = 141 px.
        int topMargin = (getResources().getDisplayMetrics().heightPixels - mIvPicFrame.getLayoutParams().height - dip2px(170)) / 2;
        ((ViewGroup.MarginLayoutParams) mIvPicFrame.getLayoutParams()).topMargin = topMargin;

        // The overlay drawable is given the screen size, the density and the same topMargin used
        // for the frame.
        mIv.setImageDrawable(new FaceLayerDrawable(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().density, topMargin));
    }

    /**
     * 开始录入
     */
    public void uploadBegin() {
        // Without camera permission, capture starts only once request 1001 is granted in
        // onRequestPermissionsResult.
        if (!Utils.hasPermission(this, Manifest.permission.CAMERA)) {
            Utils.requestPermission(this, 1001, Manifest.permission.CAMERA);
        } else {
            detectionSurfaceView.uploadInter = true;
        }
    }

    /**
     * dip转px
     *
     * @param dpValue
     * @return
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 170 dp at density 3 gives 510.5, truncated to 510.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 停止录入
     */
    public void uploadEnd() {
        // Turns capture off and unsubscribes every pending upload, so late responses are not
        // delivered.
        detectionSurfaceView.uploadInter = false;
        rxManage.clear();
    }

    /**
     * 判断网络是否连接
     *
     * @param context
     * @return
     */
    public static boolean isConnectInternet(Context context) {
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the service is missing, no network is active, or the lookup throws.
        if (conManager != null) {
            try {
                NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.isAvailable();
                }
            } catch (Exception e) {
            }
        }
        return false;
    }


    /**
     * 上传人脸图片
     *
     * @param strData 待上传的人脸
     */
    @Override
    public void uploadPicToBigData(String strData) {
        // The offline dialog appears only while capturing; when offline with capture off, the code
        // falls through to the upload branch.
        if (!isConnectInternet(this) && detectionSurfaceView.uploadInter) {
            showNetworkErrorDialog(getString(R.string.msg_face_net_error));
        } else {
            // The first handled frame shows the current progress, which is 0% when no picture has
            // been accepted yet.
            if (isFirst){
                updateProgress(picNum*5);
                isFirst = false;
            }
            // At most 20 pictures are accepted; frames after that are dropped without a request.
            if(picNum<20) {
                Log.d(TAG, "uploadPicToBigData: " + strData);
                FaceRequest request=new FaceRequest();
                // Role 1.0 uploads under the faceId from userInfo, and other roles under the
                // userId.
                if (mFaceData.faceRecognizeRole == 1.0){
                    request.setId(mFaceData.userInfo.get("faceId"));
                }else {
                    request.setId(mFaceData.userInfo.get("userId"));
                }
                request.setPic(strData);
                // The request runs on the io scheduler and its result is handled on the main
                // thread; the subscription is kept in rxManage so uploadEnd can cancel it.
                rxManage.add(faceService.importFaceImg(request)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<FaceResponse>() {
                                    @Override
                                    public void call(FaceResponse response) {
                                        String md5 =  response.getMd5();
                                        String reason_type = response.getReason_type();
                                        Log.d(TAG, "onSuccessedCall: " + response);
                                        // The literal string "null" is treated like an empty md5
                                        // and does not replace the stored value.
                                        if (!TextUtils.isEmpty(md5)&&!"null".equals(md5))
                                            mSucUrl = md5;//存储最新的照片 md5 码
                                        // Example: the 10th accepted picture gives 50% and shows
                                        // eyes_btn, the 16th gives 80% and hides it, and the 20th
                                        // ends capture instead of updating progress.
                                        if ("0".equals(reason_type)){ //正确
                                            picNum++;
                                            if (picNum>=20)
                                                uploadToDetectionFaceStatus();//完成入库
                                            else
                                                updateProgress(picNum*5);//更新进度条
                                        } else if ("1".equals(reason_type) && response.getResult()) { //校验通过
                                            if (detectionSurfaceView.uploadInter)
                                                uploadToDetectionFaceStatus();//完成入库
                                         }else {
                                            // Any other code, including 1 with a false result, is
                                            // counted while capturing.
                                            if (detectionSurfaceView.uploadInter)
                                                countErrorInfo(reason_type);
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // Clearing runs on a background thread and unsubscribes
                                        // every request still in flight, not only the one that
                                        // failed.
                                        new AsyncTask<Void, Void, Void>() {
                                            @Override
                                            protected Void doInBackground(Void... voids) {
                                                rxManage.clear();
                                                return null;
                                            }

                                        }.execute();
                                        // Only SocketTimeoutExceptions, thrown or as the cause,
                                        // are counted. The dialog appears on the 31st timeout
                                        // while capturing, and the counter then restarts at 0.
                                        if (throwable instanceof SocketTimeoutException || throwable.getCause() instanceof SocketTimeoutException) {
                                            timeOutTimes++;
                                            if (detectionSurfaceView.uploadInter && timeOutTimes > 30) {
                                                timeOutTimes=0;
                                                showErrorMessageDialog(getString(R.string.face_time_out));
                                            }
                                        } else {
                                        // Any other error opens the server error dialog while
                                        // capturing.
                                        if (detectionSurfaceView.uploadInter)
                                        showErrorMessageDialog(getString(R.string.face_server_error));
                                        }
                                    }
                                })

                );

            }
        }
    }


    /**
     * 人脸录入完成，通知 JS 端
     *
     */
    @Override
    public void uploadToDetectionFaceStatus() {
        // Capture stops and pending uploads are cancelled before the result is reported.
        uploadEnd();
        String body;
        // Both bodies carry the user token and the last md5 as faceUrl; role 1.0 also adds
        // FaceData.id as an integer string.
        if (mFaceData.faceRecognizeRole == 1.0){
         body = "{\"data\":{\"token\":\""+mFaceData.userInfo.get("token")+"\",\"faceUrl\":\""+mSucUrl+"\",\"id\":\""+mFaceData.id.intValue()+"\"}}";
        }else {
         body = "{\"data\":{\"token\":\""+mFaceData.userInfo.get("token")+"\",\"faceUrl\":\""+mSucUrl+"\"}}";
        }
        ReactApplication mReactApplication = (ReactApplication) getApplication();
        ReactInstanceManager ri = mReactApplication.getReactNativeHost().getReactInstanceManager();
        // The event is dropped when no React context exists; the screen stays open and waits for
        // the broadcast.
        if(ri != null&&ri.getCurrentReactContext()!=null) {
            ri.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("faceRecognizeGetSign", body);
        }
    }

    /**
     * Emits the new face URL, with isUser 0 for role 1.0 and 1 otherwise, then finishes whether or
     * not a React context was available.
     */
    public void sendTransmission(){
        ReactApplication mReactApplication = (ReactApplication) getApplication();
        ReactInstanceManager ri = mReactApplication.getReactNativeHost().getReactInstanceManager();
        if(ri != null&&ri.getCurrentReactContext()!=null) {
            String data;
            if (mFaceData.faceRecognizeRole == 1.0){
                data="{\"data\":{\"faceUrl\":\""+mSucUrl+"\",\"isUser\":\"0\"}}";
            }else {
                data="{\"data\":{\"faceUrl\":\""+mSucUrl+"\",\"isUser\":\"1\"}}";
            }
            ri.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("faceRecognizeChangeFaceUrl", data);
        }
        finish();
    }

    /**
     * 统计错误信息的次数
     *
     * @param reason_type
     */
    private void countErrorInfo(String reason_type) {
        // Null or empty codes are ignored; other codes must be numeric for parseInt.
        if (reason_type==null||reason_type.equals("")){
            return;
        }
        // Example: the first two returns of code 3 store 1 and 2 without a dialog; the third
        // stores 3 and opens the dialog, as does every later one.
        Object o = sparseArray.get(Integer.parseInt(reason_type));
        if (o == null) {
            sparseArray.put(Integer.parseInt(reason_type), 1);
        } else {
            if ((Integer) o < 2) {
                sparseArray.put(Integer.parseInt(reason_type), (int) o + 1);
            } else {
                sparseArray.put(Integer.parseInt(reason_type), (int) o + 1);
                showErrorMessageDialog(getMessage(reason_type));
            }
        }
    }

    /**
     * 获取错误信息
     */
    private String getMessage(String reason_type) {
        // Codes without a case, such as 0, 1 or 10, keep the generic message.
        String message = getString(R.string.face_status_other);
        switch (reason_type) {
            case "2":
                message = getString(R.string.face_status_2);
                break;
            case "3":
                message = getString(R.string.face_status_3);
                break;
            case "4":
                message = getString(R.string.face_status_4);
                break;
            case "5":
                message = getString(R.string.face_status_5);
                break;
            case "6":
                message = getString(R.string.face_status_4);
                break;
            case "7":
                message = getString(R.string.face_status_7);
                break;
            case "8":
                message = getString(R.string.face_status_8);
                break;
            case "9":
                message = getString(R.string.face_status_9);
                break;
        }
        return message;
    }

    /**
     * 关闭弹窗回调
     */
    @Override
    public void onEnsureBtnClick(View view) {
        // Dismissing the tutorial is what starts capture on the first run.
        faceDialogFragment.dismiss();
        uploadBegin();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001: {
                // A refusal shows a toast and leaves capture off.
                if (!Utils.grantedPermission(grantResults)) {
                    Toast.makeText(this, R.string.msg_camera_tip, Toast.LENGTH_SHORT).show();
                } else {
                    detectionSurfaceView.uploadInter = true;
                }
                break;
            }
        }
    }

    @Override
    public void updateProgress(int currentProgress) {
        Log.d(TAG, "updateProgress: " + currentProgress);
        // 50% shows eyes_btn and 80% or more hides it; within this class, 100 comes only from
        // updateReceiver, since picture progress stops at 19*5 = 95.
        if (currentProgress == 50)
            eyes_btn.setVisibility(View.VISIBLE);
        if (currentProgress >= 80)
            eyes_btn.setVisibility(View.INVISIBLE);
        if (currentProgress == 100)
            showSuccessMessageDialog("");
        progressBar.setProgress(currentProgress);
        progress_tv.setText(currentProgress + "%");
    }
    /**
     * 错误信息弹窗
     *
     * @param message
     */
    @Override
    public void showErrorMessageDialog(String message) {
        Log.d(TAG, "showErrorMessageDialog: " + message);
        // Stops capture first; the retry button restarts it through uploadBegin, and the exit
        // button closes the screen.
        uploadEnd();
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                uploadBegin();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 显示成功提示框
     *
     * @param message
     */
    @Override
    public void showSuccessMessageDialog(String message) {
        Log.d(TAG, "showSuccessMessageDialog: " + message);
            // The message is only logged; the custom toast is shown, and the activity closes after
            // 1500 ms through CloseHandler.
            uploadEnd();
            makeToast().show();
            mHandler.sendEmptyMessageDelayed(1, 1500);
    }

    /**
     * 网络错误弹窗
     *
     * @param message
     */
    @Override
    public void showNetworkErrorDialog(String message) {
        // Stops capture; the right button retries, and the left one dismisses the dialog and
        // finishes.
        uploadEnd();
        Log.d(TAG, "showNetworkErrorDialog: " +  message);
        new FaceInputDialog.Builder(this)
                .setContent(message)
                .setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        uploadBegin();
                        dialogInterface.dismiss();
                    }
                })
                .setLeftListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .build().show();
    }

    @Override
    public void openCameraPermission(String message) {
        // Offers to exit or to open the app's permission settings; the right button opens settings
        // through PermissionUtils.
        new FaceInputDialog.Builder(this)
                .setContent(message)
                .setLeftText(getString(R.string.name_out))
                .setRightText(getString(R.string.me_title_activity_settings))
                .setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        gotoAppSettings();
                        dialogInterface.dismiss();
                    }
                })
                .setLeftListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .build().show();
    }
    /**
     * 打开应用权限管理
     */
    private void gotoAppSettings() {
        PermissionUtils.gotoMiuiPermission(this);
    }

    private Toast makeToast() {
        Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // Reuses the default toast view as a LinearLayout with a transparent background and puts
        // the success layout at index 0, ahead of the empty text.
        LinearLayout linearLayout = (LinearLayout) toast.getView();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_face_input_success, linearLayout, false);
        linearLayout.setBackgroundColor(ActivityCompat.getColor(this, android.R.color.transparent));
        linearLayout.addView(view, 0);

        return toast;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops capture and cancels pending uploads.
        uploadEnd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Capture resumes on return only after the first frame was handled; on the first start it
        // waits for the tutorial button.
        if (!isFirst){
            uploadBegin();
        }
    }
    /**
     * rx的任务管理器
     */
    private class MyRxManage {
        /**
         * Created lazily by add and dropped by clear, so the next add starts a new container.
         */
        CompositeSubscription compositeSubscription;
        /**
         * Synchronized because clear is also called from the AsyncTask background thread in the
         * upload error handler.
         */
        public synchronized void add(Subscription m) {
            if( compositeSubscription == null)
                compositeSubscription = new CompositeSubscription();
            compositeSubscription.add(m);
        }
        public synchronized void clear() {
            try {
                if (compositeSubscription != null) {
                    compositeSubscription.clear();
                    compositeSubscription = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
