/*
 * Runs the outgoing talkback call screen from the permission check through ringing, answer, the
 * video or voice layout, and teardown. onCreate only requests permissions. Once the result
 * arrives, initOutCallInfo builds the views, starts or reuses the Linphone service, registers the
 * core listener and posts a 60-second no-answer timeout. Linphone callbacks and the local calling
 * broadcast turn events into codes for mHandler, though some callbacks also change views directly;
 * MyHandler rebuilds surfaces, switches layouts and finishes the screen. Many flags and both video
 * surfaces are static, so they outlive an instance and are put back by hand on call release, in
 * onDestroy and at the start of initOutCallInfo. Local camera changes are sent to the peer as
 * short chat texts, and the peer's texts drive the matching layout change here.
 */
package com.talleno.shop.merchant.talkback;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talleno.call.helper.NoticeManager;
import com.talleno.call.models.MerchantCallMessage;
import com.talleno.call.receiver.CallMessageReceiver;
import com.talleno.shop.merchant.MainActivity;
import com.talleno.shop.merchant.R;
import com.talleno.shop.merchant.reactnative.module.FetchInfoFromJS;
import com.talleno.shop.merchant.talkback.model.MerchantHangupReqeuest;
import com.talleno.shop.merchant.talkback.tools.CallUserInfo;
import com.talleno.shop.merchant.talkback.tools.TalkBackHelper;
import com.talleno.shop.merchant.talkback.tools.TalkBackPermission;
import com.talleno.shop.merchant.talkback.tools.TalkbackLog;
import com.talleno.shop.merchant.talkback.tools.ui.MaskedImage;
import com.talleno.shop.merchant.utils.UiUtil;
import com.talleno.talkback.LinphoneService;
import com.talleno.talkback.api.TalkBackApi;
import com.talleno.talkback.utils.SettingsUtils;
import com.torsano.cbase.common.imageloader.ImageLoadHelper;
import com.torsano.cbase.http.BaseResponse;
import com.torsano.cbase.http.CHttpBaseAction;
import com.torsano.lib.helper.BroadcastHelper;
import com.torsano.lib.helper.SafeHandler;
import com.torsano.lib.helper.Utils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.IOException;

import org.linphone.CallManager;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCall.State;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;
import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration;
import org.linphone.mediastream.video.display.GL2JNIView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OutCallActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {
    /**
     * Set true in onCreate. It goes false on call release, on a refused or failed permission
     * request, for an offline callee, and when MSG_CANCEL_NOTE or the hang-up notice closes the
     * screen.
     */
    public volatile boolean mIsInCall = false;
    /**
     * Set when a call reaches IncomingReceived and is accepted. Speaker, mute, camera and surface
     * taps do nothing until then, and hangUp clears it first so taps after a hang-up do nothing
     * either.
     */
    private volatile boolean isAnswered = false;
    /**
     * Guards StreamsRunning so the one-second timer and the surface loading start once per call
     * even if that state is reported again; cleared on release and in onDestroy.
     */
    private boolean isStreamRunning = false;
    /**
     * Set when the no-answer timeout fires, so onResume does not post a fresh timeout afterwards.
     */
    private boolean isTimeOut = false;
    /**
     * Makes hangUp run at most once per screen; a second tap, or a timeout clip ending after a
     * tap, returns at once.
     */
    private boolean isHangup = false;

    private final static String TAG = "OutCallActivity";

    /**
     * Codes carried in the what field of mHandler messages; MyHandler acts on those it has a case
     * for. The delayed ones, MSG_TIME_OUT and MSG_REFLASH_TIME, are removed on answer, release,
     * hang-up, stop or destroy so a stale message does not act on a finished call.
     */
    private final static int MSG_HANGUP = 1001;
    public final static int MSG_SHOW_CAPTURE_VIEW = 1002;
    public final static int MSG_CANCEL_NOTE = 1004;
    public final static int MSG_TIME_OUT = 1005;
    public final static int MSG_TAKESHOT_DELAY = 1006;
    public final static int MSG_TAKESHOT = 1007;
    public final static int MSG_LOAD_VIEW_SURFACE = 1008;
    public final static int MSG_INIT_LINPHONE_INFO = 1009;
    public final static int MSG_SHOW_OPEN_CAMERA_FALG = 1010;
    private final static int MSG_REFLASH_TIME = 1011;
    private final static int MSG_OPERATING_CAMERA = 1012;
    private final static int MSG_USER_BUSY = 1013;
    private final static int MSG_CHANGE_TO_VOICE = 1014;
    private final static int MSG_USER_VIDEO_CALLING = 1015;

    /**
     * Views looked up in initOutCallInfo. The _vedio and _audio pairs belong to the two info
     * panels, and the code shows only one of the two panels at a time.
     */
    private LinearLayout ll_outcall_mute, ll_outcall_camera, ll_outcall_speaker, ll_outcall_change;
    private RelativeLayout rl_outcall_iv_jieting_hangUp;
    private TextView tv_outcall_name_vedio, tv_outcall_name_audio, tv_outcall_status_vedio, tv_outcall_status_audio;
    private MaskedImage iv_outcall_img_load_vedio, iv_outcall_img_load_audio;
    // 视频通话
    static LinphoneCall.State curState = null;
    /**
     * Local camera surface. It is static because MyHandler is a static class with no outer
     * instance and reads it directly; enLargeCaptureView and the preview-ready callback replace
     * it, and onDestroy clears it.
     */
    private static SurfaceView mCaptureView;
    private ImageView iv_outcall_mute, iv_outcall_camera, iv_outcall_change, iv_outcall_speaker;
    private RelativeLayout rl_outcall_info_vedio, rl_outcall_info_audio, rl_outcall_main, rl_outcall_bottom;
    /**
     * The single video window bound to the current pair of surfaces. getVideoWindowImpl creates it
     * lazily and enLargeCaptureView nulls it first, so a new window binds the newly built views.
     * The lifecycle methods and MyHandler also lock on it around setVideoWindow calls.
     */
    private static AndroidVideoWindowImpl mOutAndroidVideoWindowImpl;
    /**
     * Remote video surface, a GL2JNIView built in enLargeCaptureView, which is why other code
     * casts it to GLSurfaceView to pause and resume rendering. It is null until the first rebuild
     * after the answer.
     */
    private static SurfaceView mVideoView;
    /**
     * Seconds since the streams started; each MSG_REFLASH_TIME tick adds one, and release and
     * hangUp put it back to 0.
     */
    private volatile static int mCurOutCallTime = 0;
    /**
     * Callee details fetched in initOutCallInfo; the name and picture fill whichever panel is
     * shown.
     */
    private static CallUserInfo mCallUserInfo;
    /**
     * True while the voice panel is the one in use. It picks which status text the timer, timeout
     * and busy messages write to, and in voice mode the timer never hides the bottom bar.
     */
    private static volatile boolean mIsVoiceCall = false;
    /**
     * Set once the peer sends "voice_call", or sends "camera_close" while this side has no camera.
     * The camera and switch buttons then stay selected and dimmed and do nothing; finish and
     * onDestroy clear it.
     */
    private static volatile boolean mIsVoiceAnswer = false;
    /**
     * From the launching intent, defaulting to true. False skips ringback and plays the not-online
     * clip before finishing.
     */
    private boolean isOnLine;
    private static int mShopId = 0;
    private static String imgUrl = null;
    private static boolean imgUrlExist = false;
    /**
     * Controls overlay state for video mode. The count is how many timer ticks remain before the
     * bottom bar and video panel hide; each control tap resets it to
     * TalkBackHelper.SHOWBUTTONTIME, and -1 keeps them hidden until a surface is tapped again.
     */
    private static volatile boolean mOutCallShowButtonFlag = true;
    private static volatile int mOutCallShowButtonCount = TalkBackHelper.SHOWBUTTONTIME;
    /**
     * True while the local preview is the small window and remote video fills the screen.
     * enLargeCaptureView sets it, and surface taps read it to choose between swapping sizes and
     * toggling the controls.
     */
    private static boolean mOutLocalCameraIsSmall = true;

    /**
     * Camera on-state taken from the camera button's selected state in onClick before it is
     * flipped.
     */
    private static boolean openCamcerFlag = true;
    /**
     * Whether the peer's camera is on. It is set on a video answer and flipped each time the peer
     * sends the text "a"; the arg1 3 branch reads the old value before flipping it.
     */
    private static volatile boolean remoteCameraOpenFlag = true;
    /**
     * Goes false after the peer sends "camera_close". Local camera changes then skip the remote
     * surface entirely; it is put back to true per call and on destroy.
     */
    private static volatile boolean mRemoteCameraPrmFlag = true;
    /**
     * Lets only one of call release and the three hang-up notice callbacks close the screen.
     */
    private boolean finishFlag = false;
    /**
     * Set when the answered call is laid out for the record-only mode; it suppresses the
     * low-network toast in dtmfReceived.
     */
    private boolean mIsAudioFlag = false;
    //**********拍照功能部分*********
    public volatile static boolean mStopCameraFlag = false;

    /**
     * Static handle returned by getInstance. It is set in onCreate and onResume and cleared in
     * onPause and onStop.
     */
    private static OutCallActivity instance = null;

    /**
     * Returns null while the screen is paused or stopped, and before any instance has been
     * created.
     */
    public static OutCallActivity getInstance() {
        return instance;
    }

    /**
     * The window flags let the screen appear over the lock screen, wake the display and stay on
     * for the call. Views are not built here; they wait for initPermission's result, while the
     * local calling receiver is registered at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = this;
        super.onCreate(savedInstanceState);
        UiUtil.keepFontSize(this);
        setContentView(R.layout.talkback_layout_outcall);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        isAnswered = false;
        isHangup = false;
        mIsInCall = true;
        isOnLine = getIntent().getBooleanExtra("isOnLine", true);
        initPermission(this);
        registeBroadcast();
    }

    /**
     * Stops the call notice and releases the receiver's notify object when there is one. finish,
     * onBackPressed and onDestroy all call it, so it can run more than once for one screen.
     */
    private void cancelNotification() {
        NoticeManager.getNoticeManager().stopNotice();
        if (CallMessageReceiver.callNotify != null) {
            CallMessageReceiver.callNotify.release();
        }
    }

    /**
     * Listens for the local calling action; onDestroy unregisters the same receiver.
     */
    private void registeBroadcast() {
        IntentFilter intentPhone = new IntentFilter("com.talleno.push.calling.local");
        BroadcastHelper.registerReceiver(this, mBroadcastReceiver, intentPhone, true);
    }

    private void unregisteBroadcast() {
        BroadcastHelper.unregisterReceiver(this, mBroadcastReceiver);
    }

    /**
     * Reacts only to calling type 1, which is also the default when the extra is absent. While the
     * call is unanswered and TalkBackApi.mIsCalling is still set, ringback stops and the screen
     * shows either the video-calling or the busy notice, both of which finish the screen when
     * their clip ends.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.talleno.push.calling.local":// 本地发送
                    int type = intent.getIntExtra("calling", 1);
                    MerchantCallMessage merchantCallMessage = (MerchantCallMessage) intent.getSerializableExtra("data");
                    switch (type) {
                        case 1:
                            TalkbackLog.i(TAG, "cgj CallMessageReceiver TYPE_CALLED 111 merchantCallMessage:" + merchantCallMessage.toString() + " isAnswered:" + isAnswered + " mIsCalling:" + TalkBackApi.mIsCalling);
                            if (!isAnswered) {
                                if (TalkBackApi.mIsCalling) {
                                    TalkBackHelper.stopVoice();
                                    LinphoneManager.getInstance().stopRinging();
                                    // The message text "video_calling" selects the video-calling
                                    // notice; any other text is handled as busy.
                                    if ("video_calling".equals(merchantCallMessage.getMsg())) {
                                        mHandler.sendEmptyMessage(MSG_USER_VIDEO_CALLING);
                                    } else {
                                        mHandler.sendEmptyMessage(MSG_USER_BUSY);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };


    /**
     * Requests the talkback permission set and picks a call mode from the outcome. Full grant
     * gives full video. Otherwise the four base permissions count if any one of them is granted;
     * then camera without audio gives camera mode, audio without camera gives voice mode, and
     * every other mix, including camera and audio both granted while another permission is
     * refused, shows a toast and finishes.
     */
    private void initPermission(Context context) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(TalkBackPermission.getTalkBackAppPermission())
                .subscribe(new Action1<Boolean>() {

                    @Override
                    public void call(Boolean aBoolean) {
                        // The request emits false when any requested permission was refused, so
                        // each permission is checked on its own here.
                        if (!aBoolean) {
                            boolean cameraPermissionFlag = rxPermissions.isGranted(Manifest.permission.CAMERA);
                            boolean readPhoneStatePermissionFlag = rxPermissions.isGranted(Manifest.permission.READ_PHONE_STATE);
                            boolean changeWifiStatePermissionFlag = rxPermissions.isGranted(Manifest.permission.CHANGE_WIFI_STATE);
                            boolean recodeAudioPermissionFlag = rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO);
                            boolean writeExternalStoragePermissionFlag = rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            boolean wakeLockPermissionFlag = rxPermissions.isGranted(Manifest.permission.WAKE_LOCK);
                            // Example: phone state refused, Wi-Fi state granted, camera granted
                            // and audio refused give basePermissionFlag true and the camera
                            // branch.
                            boolean basePermissionFlag = readPhoneStatePermissionFlag || changeWifiStatePermissionFlag || writeExternalStoragePermissionFlag || wakeLockPermissionFlag;
                            if (basePermissionFlag && cameraPermissionFlag && !recodeAudioPermissionFlag) {
                                mCallAllPrmFlag = false;
                                mCamerPrmFlag = true;
                                mRecordPrmFlag = false;
                            } else if (basePermissionFlag && !cameraPermissionFlag && recodeAudioPermissionFlag) {
                                mCallAllPrmFlag = false;
                                mRecordPrmFlag = true;
                                mCamerPrmFlag = false;
                                mIsVoiceCall = true;
                            } else {
                                Toast.makeText(context, "请到权限管理中心打开相应权限", Toast.LENGTH_LONG).show();
                                mIsInCall = false;
                                TalkBackApi.mIsCalling = false;
                                finish();
                                return;
                            }
                        } else {
                            // All granted: every mode flag is set and the voice flag cleared, so
                            // the video layout is used.
                            mCallAllPrmFlag = true;
                            mRecordPrmFlag = true;
                            mCamerPrmFlag = true;
                            mIsVoiceCall = false;
                        }
                        // Views and the call listener are wired only here, after the decision
                        // above, because the mode flags choose the layout. A refusal that
                        // finishes the screen wires nothing.
                        initOutCallInfo(context);
                    }
                }, new Action1<Throwable>() {
                    // A failed permission request clears the calling flags and closes the screen
                    // before any view or listener exists.
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        mIsInCall = false;
                        TalkBackApi.mIsCalling = false;
                        finish();
                    }
                });
    }

    /**
     * Core listener built in initOutCallInfo. It is added there or in the service start callback,
     * removed and re-added in onResume, and removed in onPause and onDestroy.
     */
    private LinphoneCoreListenerBase mListener;
    /** Registered with TalkBackApi when this screen starts the service; dropped in onDestroy. */
    private TalkBackApi.LinphoneServiceStartCallBack mServiceStartCallBack;

    /**
     * Permission outcome from initPermission, static so MyHandler can read them. The voice layout
     * is used when neither the all flag nor the camera flag is set; the record flag alone marks
     * the audio-only layout after the answer.
     */
    public static volatile boolean mCallAllPrmFlag = false;
    public static volatile boolean mCamerPrmFlag = false;
    public static volatile boolean mRecordPrmFlag = false;

    /**
     * Runs once per screen, after the permission result. It makes sure the Linphone service runs
     * for TalkBackHelper.mMyVideoId, builds the capture surface and the panel for the chosen mode,
     * installs the call listener and starts the no-answer timeout. With an empty mMyVideoId the
     * service step is skipped and the listener attaches only if a core already exists.
     */
    private void initOutCallInfo(final Context context) {
        mCallUserInfo = FetchInfoFromJS.getCallUserInfo();
        // The shop id arrives as a Number and is cut to its whole part, so 42.0 becomes 42.
        mShopId = mCallUserInfo.getShopId().intValue();
        if (!TextUtils.isEmpty(TalkBackHelper.mMyVideoId)) {
            // A stopped service is started for the account, and the listener is attached in the
            // start callback, where the core is looked up again.
            if (!Utils.isRunningService(context, LinphoneService.class)) {
                TalkbackLog.i(TAG, "initOutCallInfo startTalkBackService  111 mMyVideoId:" + TalkBackHelper.mMyVideoId);
                TalkBackApi.getInstance(context).setAccount(TalkBackHelper.mMyVideoId).startTalkBackService();
                mServiceStartCallBack = new TalkBackApi.LinphoneServiceStartCallBack() {
                    // Called when the started service registers: ringback begins for an online
                    // callee and the listener joins the core if it now exists.
                    @Override
                    public void doRegiste() {
                        if (isOnLine) {
                            LinphoneManager.getInstance().startRinging(false);
                        }
                        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
                        if (lc != null) {
                            lc.addListener(mListener);
                        }
                    }
                };
                TalkBackApi.getInstance(context).addLinphoneServiceStartCallBack(mServiceStartCallBack);
            } else {
                // 100.自己或者切换账号
                MainActivity.startOutCallActivity(true);
                // With a ready service, ringback starts for an online callee and the account is
                // saved again against the configured host; any exception is printed and setup
                // carries on.
                if (LinphoneService.isReady() && LinphoneManager.getInstance() != null) {
                    try {
                        if (isOnLine) {
                            LinphoneManager.getInstance().startRinging(false);
                        }
                        TalkBackApi.getInstance(context).saveCreatedAccount(TalkBackHelper.mMyVideoId, TalkBackHelper.mMyVideoId, SettingsUtils.getLinPhoneHost(context));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Static flags left from an earlier call are put back to their defaults before the layout
        // is built.
        mRemoteCameraPrmFlag = true;
        mOutLocalCameraIsSmall = true;
        rl_outcall_main = (RelativeLayout) findViewById(R.id.rl_outcall_main);
        // The capture surface goes in at index 0, beneath the panels. Its holder callback opens a
        // front camera for a local preview while it rings, and MSG_INIT_LINPHONE_INFO releases
        // that camera once the call is answered.
        mCaptureView = new SurfaceView(this);
        mCaptureView.setId(R.id.sv_outcall_videoCaptureSurface);
        rl_outcall_main.addView(mCaptureView, 0);
        TalkBackHelper.showFullScreen(mCaptureView);
        mCaptureView.getHolder().addCallback(this);
        mCaptureView.setOnClickListener(this);
        rl_outcall_info_vedio = (RelativeLayout) findViewById(R.id.rl_outcall_info_vedio);
        rl_outcall_info_audio = (RelativeLayout) findViewById(R.id.rl_outcall_info_audio);
        rl_outcall_bottom = (RelativeLayout) findViewById(R.id.rl_outcall_bottom);
        rl_outcall_iv_jieting_hangUp = (RelativeLayout) findViewById(R.id.rl_outcall_iv_jieting_hangUp);
        rl_outcall_iv_jieting_hangUp.setOnClickListener(this);
        ll_outcall_mute = (LinearLayout) findViewById(R.id.ll_outcall_mute);
        ll_outcall_mute.setOnClickListener(this);
        ll_outcall_camera = (LinearLayout) findViewById(R.id.ll_outcall_camera);
        ll_outcall_camera.setOnClickListener(this);
        ll_outcall_speaker = (LinearLayout) findViewById(R.id.ll_outcall_speaker);
        ll_outcall_speaker.setOnClickListener(this);
        ll_outcall_change = (LinearLayout) findViewById(R.id.ll_outcall_change);
        ll_outcall_change.setOnClickListener(this);


        tv_outcall_name_vedio = (TextView) findViewById(R.id.tv_outcall_name_vedio);
        tv_outcall_status_vedio = (TextView) findViewById(R.id.tv_outcall_status_vedio);
        tv_outcall_name_audio = (TextView) findViewById(R.id.tv_outcall_name_audio);
        tv_outcall_status_audio = (TextView) findViewById(R.id.tv_outcall_status_audio);
        iv_outcall_mute = (ImageView) findViewById(R.id.iv_outcall_mute);
        iv_outcall_mute.setSelected(false);
        iv_outcall_camera = (ImageView) findViewById(R.id.iv_outcall_camera);
        // The camera button is selected when this side may use its camera; onClick later reads the
        // selected state as camera on.
        if (mCallAllPrmFlag || mCamerPrmFlag) {
            iv_outcall_camera.setSelected(true);
            iv_outcall_camera.getBackground().setAlpha(255);
        } else {
            iv_outcall_camera.setSelected(false);
        }
        iv_outcall_change = (ImageView) findViewById(R.id.iv_outcall_change);
        iv_outcall_change.getBackground().setAlpha(255);
        iv_outcall_speaker = (ImageView) findViewById(R.id.iv_outcall_speaker);
        iv_outcall_speaker.setSelected(true);
        iv_outcall_img_load_vedio = (MaskedImage) findViewById(R.id.iv_outcall_img_load_vedio);
        iv_outcall_img_load_audio = (MaskedImage) findViewById(R.id.iv_outcall_img_load_audio);
        imgUrl = mCallUserInfo.getUrl();
        // An empty URL or the text "null" counts as missing, and the default owner image is used
        // instead.
        imgUrlExist = (!TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl));
        // Without camera permission the voice panel is shown and the capture surface hidden.
        // Otherwise the video panel shows the callee's picture over the full-screen preview.
        // Either panel shows the not-online text for an offline callee.
        if (!mCallAllPrmFlag && !mCamerPrmFlag) {
            rl_outcall_info_audio.setVisibility(View.VISIBLE);
            if (imgUrlExist) {
                ImageLoadHelper.loadImage(context, iv_outcall_img_load_audio, imgUrl);
            } else {
                iv_outcall_img_load_audio.setImageResource(R.drawable.iv_default_image_owner);
            }
            tv_outcall_name_audio.setText(mCallUserInfo.getUserName());
            mIsVoiceCall = true;
            mCaptureView.setVisibility(View.GONE);
            rl_outcall_info_vedio.setVisibility(View.GONE);
            if (!isOnLine) {
                tv_outcall_status_audio.setText("用户不在线");
            }
        } else {
            if (imgUrlExist) {
                ImageLoadHelper.loadImage(context, iv_outcall_img_load_vedio, imgUrl);
            } else {
                iv_outcall_img_load_vedio.setImageResource(R.drawable.iv_default_image_owner);
            }
            tv_outcall_name_vedio.setText(mCallUserInfo.getUserName());
            if (!isOnLine) {
                tv_outcall_status_vedio.setText("用户不在线");
            }
        }
        // Per-call flags are reset before the listener is created, since its callbacks read them.
        finishFlag = false;
        mIsAudioFlag = false;
        mStopCameraFlag = false;
        mListener = new LinphoneCoreListenerBase() {
            // Call-state callback. Release is acted on only when no call remains; every other
            // state is acted on only while at least one call exists. The latest state is kept in
            // the static curState.
            @Override
            public void callState(LinphoneCore lc, final LinphoneCall call, LinphoneCall.State state, String msg) {
                TalkbackLog.i(TAG, "LinphoneCoreListenerBase callState state:" + state.toString());
                curState = state;
                if (LinphoneManager.getLc().getCallsNb() == 0) {
                    // Release puts per-call and static flags back, cancels the timer and any
                    // pending hang-up, and posts MSG_CANCEL_NOTE once. finishFlag stops a second
                    // close when the hang-up notice has already finished the screen, and stops the
                    // notice from closing it again later.
                    if (state == State.CallReleased) {
                        isStreamRunning = false;
                        mIsAudioFlag = false;
                        mIsInCall = false;
                        isAnswered = false;
                        isTimeOut = false;
                        mStopCameraFlag = false;
                        mIsVoiceAnswer = false;
                        mRemoteCameraPrmFlag = true;
                        mOutLocalCameraIsSmall = true;
                        if (mHandler.hasMessages(MSG_REFLASH_TIME)) {
                            mHandler.removeMessages(MSG_REFLASH_TIME);
                        }
                        if (mHandler.hasMessages(MSG_HANGUP)) {
                            mHandler.removeMessages(MSG_HANGUP);
                        }
                        mCurOutCallTime = 0;
                        TalkbackLog.i(TAG, "LinphoneCoreListenerBase callState CallReleased finishFlag:" + finishFlag);
                        if (!finishFlag) {
                            finishFlag = true;
                            mHandler.sendEmptyMessage(MSG_CANCEL_NOTE);
                        }
                    }
                } else {
                    if (state == State.Error) {
                        // A call error whose message contains "busy" or "Busy" is shown as the
                        // busy notice.
                        if (msg.contains("busy") || msg.contains("Busy")) {
                            mHandler.sendEmptyMessage(MSG_USER_BUSY);
                        }
                    }
                    // An incoming call on this screen is accepted at once. The timeout is
                    // cancelled, the video window is set up through the handler, the mic is
                    // unmuted and the speaker turned on, and video is offered only when the core
                    // has video enabled, which also sets mIsVoiceCall.
                    if (state == State.IncomingReceived) {// 有来电
                        if (mHandler.hasMessages(MSG_TIME_OUT)) {
                            mHandler.removeMessages(MSG_TIME_OUT);
                        }
                        isAnswered = true;
                        mHandler.sendEmptyMessage(MSG_INIT_LINPHONE_INFO);
                        toggleMicro(false);
                        toggleSpeaker();
                        LinphoneCallParams params = LinphoneManager.getLc().createDefaultCallParameters();
                        if (lc.isVideoEnabled()) {
                            params.setVideoEnabled(true);
                            remoteCameraOpenFlag = true;
                            mIsVoiceCall = false;
                        } else {
                            params.setVideoEnabled(false);
                            mIsVoiceCall = true;
                        }
                        LinphoneManager.getInstance().acceptCallWithParams(call, params);
                    }
                    // On connect, ringback stops, and a side without camera permission tells the
                    // peer with the text "camera_close".
                    if (state == State.Connected) {// 正在通话/接通
                        LinphoneManager.getInstance().stopRinging();
                        if (!mCallAllPrmFlag && !mCamerPrmFlag) {
                            LinphoneChatRoom mLinphoneChatRoom = LinphoneManager.getChatRoom();
                            if (mLinphoneChatRoom != null) {
                                mLinphoneChatRoom.sendMessage("camera_close");
                            }
                        }
                    }
                    if (state == State.StreamsRunning) {
                        TalkbackLog.i(TAG, "LinphoneCoreListenerBase callState StreamsRunning isAnswered:" + isAnswered);
                        // Only the first StreamsRunning starts the one-second call timer and loads
                        // the call surfaces; isStreamRunning makes later ones no-ops.
                        if (!isStreamRunning) {
                            isStreamRunning = true;
                            toggleMicro(false);
                            toggleSpeaker();
                            TalkbackLog.i(TAG, "LinphoneCoreListenerBase callState StreamsRunning sendMessage MSG_LOAD_VIEW_SURFACE");
                            mHandler.sendEmptyMessageDelayed(MSG_REFLASH_TIME, 1000);
                            mHandler.sendEmptyMessage(MSG_LOAD_VIEW_SURFACE);
                        }
                    }
                    // A remote update only logs the video preference; layout changes come from
                    // textReceived.
                    if (state == State.CallUpdatedByRemote) {
                        boolean videoEnabled = LinphonePreferences.instance().isVideoEnabled();
                        TalkbackLog.e(TAG, "LinphoneCoreListenerBase CallUpdatedByRemote videoEnabled:" + videoEnabled);
                    }
                }
            }

            @Override
            public void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted, String authenticationToken) {
            }

            // Peer chat texts drive the layout. "a" posts MSG_OPERATING_CAMERA with arg1 3, which
            // flips the peer's camera state; "voice_call" switches to voice and locks the camera
            // buttons; "camera_close" marks the peer as sending no video. Other texts are only
            // logged.
            @Override
            public void textReceived(LinphoneCore lc, final LinphoneChatRoom cr, LinphoneAddress from, String message) {
                TalkbackLog.i(TAG, "LinphoneCoreListenerBase textReceived message:" + message);
                if ("a".equals(message)) {
                    final Message msg = mHandler.obtainMessage();
                    msg.what = MSG_OPERATING_CAMERA;
                    msg.arg1 = 3;
                    mHandler.sendMessage(msg);
                } else if ("voice_call".equals(message)) {
                    mIsVoiceAnswer = true;
                    mHandler.sendEmptyMessage(MSG_CHANGE_TO_VOICE);
                } else if ("camera_close".equals(message)) {
                    mRemoteCameraPrmFlag = false;
                    TalkbackLog.i(TAG, "textReceived camera_close mCamerPrmFlag:" + mCamerPrmFlag + " mCallAllPrmFlag:" + mCallAllPrmFlag);
                    // With a camera of its own, this side shows its preview full screen under the
                    // video panel; the callee picture appears only before the answer. Without one,
                    // neither side has video and the call moves to the voice layout.
                    if (mCamerPrmFlag || mCallAllPrmFlag) {
                        rl_outcall_info_vedio.setVisibility(View.VISIBLE);
                        if (!isAnswered) {
                            if (imgUrlExist) {
                                ImageLoadHelper.loadImage(instance, iv_outcall_img_load_vedio, imgUrl);
                            } else {
                                iv_outcall_img_load_vedio.setImageResource(R.drawable.iv_default_image_owner);
                            }
                        } else {
                            iv_outcall_img_load_vedio.setVisibility(View.GONE);
                        }
                        rl_outcall_info_audio.setVisibility(View.GONE);
                        mCaptureView.setVisibility(View.VISIBLE);
                        TalkBackHelper.showFullScreen(mCaptureView);
                    } else {
                        mHandler.sendEmptyMessage(MSG_CHANGE_TO_VOICE);
                        mIsVoiceAnswer = true;
                    }
                }
            }

            // 42 is the character code of '*'. Receiving it shows the low-network-quality toast
            // unless the call is in the audio-only layout.
            @Override
            public void dtmfReceived(LinphoneCore lc, LinphoneCall call, int dtmf) {
                if (dtmf == 42) {
                    TalkbackLog.i(TAG, "OutCallActivity dtmf '*' in");
                    if (lc != null) {
                        TalkbackLog.i(TAG, "OutCallActivity setVideoBps in");
                        if (!mIsAudioFlag) {
                            Toast.makeText(OutCallActivity.this, getResources().getText(org.libsdl.app.R.string.talkback_low_net_quality), Toast.LENGTH_LONG).show();
                        }
                        TalkbackLog.i(TAG, "OutCallActivity setVideoBps out");
                    }
                    TalkbackLog.i(TAG, "OutCallActivity dtmf '*' out");
                }
            }
        };
        // The listener is added here when the core already exists; in the service start path the
        // callback adds it as well once the service is up.
        LinphoneCore core = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (core != null) {
            core.addListener(mListener);
        }
        Log.i("OutCallActivity", "onCreate isOnLine:" + isOnLine);
        // An offline callee gets no ringback: the not-online clip plays and the screen finishes
        // when it ends.
        if (!isOnLine) {
            TalkBackHelper.stopVoice();
            if (null != LinphoneManager.getInstance()) {
                LinphoneManager.getInstance().stopRinging();
            }
            mIsInCall = false;
            TalkBackHelper.playVoice(context, R.raw.talkback_user_not_online, new TalkBackHelper.VoicePlayEnd() {
                // Clears the calling flag only after the clip, so a new call is not started while
                // the notice is still playing.
                @Override
                public void playEnd() {
                    TalkBackApi.mIsCalling = false;
                    finish();
                }
            });
        }
        // No-answer timeout of 60 * 1000 = 60000 ms. IncomingReceived cancels it, and onStop and
        // onDestroy drop it as well; onResume posts it again before the answer.
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, 60 * 1000);
    }

    /**
     * Besides closing, clears the static mIsVoiceAnswer so the next call starts with usable camera
     * buttons, and stops the call notice.
     */
    public void finish() {
        super.finish();
        mIsVoiceAnswer = false;
        cancelNotification();
    }

    // 设置  视频通话
    private void setVideoEnable(boolean v) {
        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
        if (call != null) {
            LinphoneCallParams params = call.getCurrentParamsCopy();
            params.setVideoEnabled(v);
        }
    }

    /**
     * The first surface is drawn below the window and the second on top as a media overlay.
     * enLargeCaptureView passes the full-screen surface first and the small one second, so the
     * small one stays visible above it.
     */
    private void fixZOrder(SurfaceView video, SurfaceView preview) {
        video.setZOrderOnTop(false);
        preview.setZOrderOnTop(true);
        preview.setZOrderMediaOverlay(true);
    }

    /**
     * Each control button resets the auto-hide countdown. Speaker, mute and camera act only after
     * the answer and treat each button's selected state as the current setting; the two surfaces
     * either swap sizes or toggle the controls.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rl_outcall_iv_jieting_hangUp) {
            mOutCallShowButtonCount = TalkBackHelper.SHOWBUTTONTIME;
            hangUp();
        } else if (viewId == R.id.ll_outcall_speaker) {
            mOutCallShowButtonCount = TalkBackHelper.SHOWBUTTONTIME;
            if (LinphoneManager.getLc() != null && isAnswered) {
                boolean speackerSelected = iv_outcall_speaker.isSelected();
                // Selected means speaker on; a tap flips both the core setting and the button.
                if (speackerSelected) {
                    LinphoneManager.getLc().enableSpeaker(false);
                    iv_outcall_speaker.setSelected(false);
                } else {
                    LinphoneManager.getLc().enableSpeaker(true);
                    iv_outcall_speaker.setSelected(true);
                }
            }
        } else if (viewId == R.id.ll_outcall_mute) {
            mOutCallShowButtonCount = TalkBackHelper.SHOWBUTTONTIME;
            if (LinphoneManager.getLc() != null && isAnswered) {
                boolean muteSelectedFlag = iv_outcall_mute.isSelected();
                // Selected means muted; a tap flips both the core setting and the button.
                if (muteSelectedFlag) {
                    LinphoneManager.getLc().muteMic(false);
                    iv_outcall_mute.setSelected(false);
                } else {
                    LinphoneManager.getLc().muteMic(true);
                    iv_outcall_mute.setSelected(true);
                }
            }
        } else if (viewId == R.id.ll_outcall_camera) {
            mOutCallShowButtonCount = TalkBackHelper.SHOWBUTTONTIME;
            if (LinphoneManager.getLc() != null && isAnswered) {
                openCamcerFlag = iv_outcall_camera.isSelected();
                TalkbackLog.i(TAG, "onClick mCallAllPrmFlag:" + mCallAllPrmFlag + " openCamcerFlag:" + openCamcerFlag + " mRecordPrmFlag:" + mRecordPrmFlag + " mIsVoiceAnswer:" + mIsVoiceAnswer);
                // After the peer chose voice, the camera button stays selected and dimmed to alpha
                // 77 out of 255, and the camera is left alone.
                if (mIsVoiceAnswer) {
                    iv_outcall_camera.setSelected(true);
                    iv_outcall_camera.getBackground().setAlpha(77);
                } else {
                    if (mCamerPrmFlag || mCallAllPrmFlag) {
                        // The new state is the opposite of the old one: a selected button turns
                        // the camera off with arg1 2, an unselected one turns it on with arg1 1.
                        if (openCamcerFlag) {
                            openCamcerFlag = false;
                            iv_outcall_camera.setSelected(false);
                        } else {
                            iv_outcall_camera.setSelected(true);
                            openCamcerFlag = true;
                        }
                        OnClickOpenCamera(openCamcerFlag);
                    }
                }
            }
        } else if (viewId == R.id.ll_outcall_change) {
            mOutCallShowButtonCount = TalkBackHelper.SHOWBUTTONTIME;
            // The camera switch needs only a core and video permission; it does not wait for the
            // answer.
            if (LinphoneManager.getLc() != null) {
                TalkbackLog.i(TAG, "OutCallActivity onClick ll_outcall_change mCallAllPrmFlag:" + mCallAllPrmFlag + " mCamerPrmFlag:" + mCamerPrmFlag + " mIsVoiceAnswer:" + mIsVoiceAnswer);
                if (mIsVoiceAnswer) {
                    iv_outcall_change.setSelected(true);
                    iv_outcall_change.getBackground().setAlpha(77);
                } else {
                    if (mCallAllPrmFlag || mCamerPrmFlag) {
                        changeCamera();
                    }
                }
            }
        } else if (viewId == R.id.sv_outcall_videoCaptureSurface) {
            TalkbackLog.i(TAG, "OutCallActivity onClick sv_outcall_videoCaptureSurface mOutLocalCameraIsSmall:" + mOutLocalCameraIsSmall);
            // A tap on the small capture view swaps it to full screen while the peer's camera is
            // on. A tap when it is already full screen hides or shows the bottom bar and video
            // panel; the count of -1 keeps them hidden through later ticks, and showing them
            // resets the count.
            if (isAnswered) {
                if (mOutLocalCameraIsSmall && remoteCameraOpenFlag) {
                    enLargeCaptureView(this, true);
                } else if (!mOutLocalCameraIsSmall) {
                    if (!mIsVoiceCall && mOutCallShowButtonFlag) {
                        rl_outcall_bottom.setVisibility(View.GONE);
                        rl_outcall_info_vedio.setVisibility(View.GONE);
                        mOutCallShowButtonFlag = false;
                        mOutCallShowButtonCount = -1;
                    } else if (!mIsVoiceCall && !mOutCallShowButtonFlag) {
                        rl_outcall_bottom.setVisibility(View.VISIBLE);
                        rl_outcall_info_vedio.setVisibility(View.VISIBLE);
                        iv_outcall_img_load_vedio.setVisibility(View.GONE);
                        mOutCallShowButtonFlag = true;
                        mOutCallShowButtonCount = TalkBackHelper.SHOWBUTTONTIME;
                    }
                }
            }
        } else if (viewId == R.id.sv_outcall_videoSurface) {
            // The remote surface follows the same rules with the sizes reversed: when small it
            // swaps back to full screen, when full a tap toggles the controls.
            if (isAnswered) {
                TalkbackLog.i(TAG, "OutCallActivity onClick sv_outcall_videoSurface mOutLocalCameraIsSmall:" + mOutLocalCameraIsSmall);
                if (!mOutLocalCameraIsSmall && remoteCameraOpenFlag) {
                    enLargeCaptureView(this, false);
                } else if (mOutLocalCameraIsSmall) {
                    if (!mIsVoiceCall && mOutCallShowButtonFlag) {
                        rl_outcall_bottom.setVisibility(View.GONE);
                        rl_outcall_info_vedio.setVisibility(View.GONE);
                        mOutCallShowButtonFlag = false;
                        mOutCallShowButtonCount = -1;
                    } else if (!mIsVoiceCall && !mOutCallShowButtonFlag) {
                        rl_outcall_bottom.setVisibility(View.VISIBLE);
                        rl_outcall_info_vedio.setVisibility(View.VISIBLE);
                        iv_outcall_img_load_vedio.setVisibility(View.GONE);
                        mOutCallShowButtonFlag = true;
                        mOutCallShowButtonCount = TalkBackHelper.SHOWBUTTONTIME;
                    }
                }
            }
        }
    }


    /**
     * The camera work runs later on the handler, where arg1 1 means on and 2 means off.
     */
    private void OnClickOpenCamera(boolean openFlag) {
        final Message msg = mHandler.obtainMessage();
        msg.what = MSG_OPERATING_CAMERA;
        if (openFlag) {
            msg.arg1 = 1;
        } else {
            msg.arg1 = 2;
        }
        mHandler.sendMessage(msg);
    }

    /**
     * Moves to the next camera index, wrapping around, then renegotiates the call and re-attaches
     * the preview. With two cameras, device 1 becomes (1 + 1) % 2 = 0. With no cameras the modulo
     * by zero throws ArithmeticException, which is caught and logged.
     */
    private void changeCamera() {
        try {
            int videoDeviceId = LinphoneManager.getLc().getVideoDevice();
            videoDeviceId = (videoDeviceId + 1) % AndroidCameraConfiguration.retrieveCameras().length;
            LinphoneManager.getLc().setVideoDevice(videoDeviceId);
            CallManager.getInstance().updateCall();
            if (mCaptureView != null) {
                LinphoneManager.getLc().setPreviewWindow(mCaptureView);
            }
        } catch (ArithmeticException ae) {
            TalkbackLog.e(TAG, "Cannot swtich camera : no camera");
        }
    }

    /**
     * Ends the current call, stops the timer, then reports the hang-up to the server. An offline
     * callee's screen finishes at once; an online one is closed by the server reply or, if it
     * comes first, by call release through the listener.
     */
    private void hangUp() {
        if (!isHangup) {
            isAnswered = false;
            isHangup = true;
            TalkBackHelper.stopVoice();
            LinphoneCore lc = LinphoneManager.getLc();
            if (null != lc) {
                LinphoneCall curLinphonCall = lc.getCurrentCall();
                lc.terminateCall(curLinphonCall);
            }
            if (mHandler.hasMessages(MSG_REFLASH_TIME)) {
                mHandler.removeMessages(MSG_REFLASH_TIME);
            }
            mCurOutCallTime = 0;
            if (!isOnLine) {
                TalkBackApi.mIsCalling = false;
                finish();
            }
            noticeServiceHangupCall(this);
        }
    }

    /**
     * Sends a shutdown request for TalkBackHelper.mCurCallId on an IO thread and handles the reply
     * on the main thread. Success, failure and error each close the screen at most once through
     * finishFlag, and an error also shows a network-error message.
     */
    private void noticeServiceHangupCall(final Context ctx) {
        // A hang-up with no call id skips the server notice and never reaches the finish calls in
        // its callbacks.
        if (null == ctx || null == TalkBackHelper.mCurCallId || TextUtils.isEmpty(TalkBackHelper.mCurCallId)) {
            TalkbackLog.e(TAG, "noticeServiceHangupCall error 111 return");
            return;
        }
        TalkbackLog.i(TAG, "noticeServiceHangupCall mCurCallId:" + TalkBackHelper.mCurCallId);
        String hangupStr = "hangup";
        TalkBackHelper.mTakService.callShutdown(new MerchantHangupReqeuest(TalkBackHelper.mCurCallId, 1, hangupStr)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CHttpBaseAction<BaseResponse>(ctx) {
            @Override
            public void onSuccessedCall(BaseResponse response) {
                TalkbackLog.i(TAG, "noticeServiceHangupCall onSuccessedCall response:" + response.toString());
                if (!finishFlag) {
                    mIsInCall = false;
                    finishFlag = true;
                    finish();
                }
            }

            @Override
            public void onFailedCall(BaseResponse response) {
                if (!finishFlag) {
                    mIsInCall = false;
                    finishFlag = true;
                    finish();
                }
                super.onFailedCall(response);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                Utils.showMsg(ctx, "网络异常，请检查网络！");
                TalkbackLog.e(TAG, "noticeServiceHangupCall error 222 return");
                if (!finishFlag) {
                    mIsInCall = false;
                    finishFlag = true;
                    finish();
                }
            }
        });
    }

    /**
     * Returns the cached window or builds one on the current mVideoView and mCaptureView. Its
     * callbacks hand ready surfaces to the core and store them back in the static fields, and
     * detach them from the core when they are destroyed.
     */
    private AndroidVideoWindowImpl getVideoWindowImpl() {
        if (mOutAndroidVideoWindowImpl == null) {
            TalkbackLog.i(TAG, "getVideoWindowImpl in");
            mOutAndroidVideoWindowImpl = new AndroidVideoWindowImpl(mVideoView, mCaptureView, new AndroidVideoWindowImpl.VideoWindowListener() {
                public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
                    LinphoneManager.getLc().setVideoWindow(vw);
                    mVideoView = surface;
                }

                public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                    LinphoneCore lc = LinphoneManager.getLc();
                    if (lc != null) {
                        lc.setVideoWindow(null);
                    }
                }

                @Override
                public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
                    mCaptureView = surface;
                    LinphoneManager.getLc().setPreviewWindow(mCaptureView);
                }

                @Override
                public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                    LinphoneManager.getLc().setPreviewWindow(null);
                }
            });
            TalkbackLog.i(TAG, "getVideoWindowImpl out");
        }
        return mOutAndroidVideoWindowImpl;
    }

    /**
     * Creates the folder on demand and returns the path even if mkdirs fails. Room "A1" gives
     * <external storage>/torsano/talkback/A1.
     */
    public static String getUploadImageDir(String roomno) {
        String cropedImageDir = Environment.getExternalStorageDirectory() .getAbsolutePath() + "/torsano/talkback/" + roomno;
        File dir = new File(cropedImageDir);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return cropedImageDir;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    /**
     * false unmutes the microphone; both callers pass false.
     */
    private void toggleMicro(boolean muteFlag) {
        LinphoneCore lc = LinphoneManager.getLc();
        lc.muteMic(muteFlag);
    }

    /**
     * Always turns the speaker on, matching the speaker button's initial selected state.
     */
    private void toggleSpeaker() {
        LinphoneManager.getLc().enableSpeaker(true);
    }


    @Override
    public void onResume() {
        TalkbackLog.i(TAG, "OutCallActivity onResume in");
        instance = this;
        TalkbackLog.i(TAG, "OutCallActivity onResume isAnswered:" + isAnswered);
        // The listener removed in onPause is added back. Before the answer the ringback and the
        // no-answer timeout are restored; after it the video window is attached again.
        if (isAnswered) {
            LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
            if (lc != null) {
                lc.addListener(mListener);
            }
            if (mVideoView != null) {
                ((GLSurfaceView) mVideoView).onResume();
            }
            if (mOutAndroidVideoWindowImpl != null) {
                synchronized (mOutAndroidVideoWindowImpl) {
                    LinphoneManager.getLc().setVideoWindow(mOutAndroidVideoWindowImpl);
                }
            }
        } else {
            // Removed first, so the listener initOutCallInfo added is not added twice. The
            // timeout that onStop drops starts again once initOutCallInfo has run.
            LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
            if (lc != null && mListener != null) {
                lc.removeListener(mListener);
                lc.addListener(mListener);
            }
            if (mListener != null && !isTimeOut && !mHandler.hasMessages(MSG_TIME_OUT)) {
                mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, 60 * 1000);
            }
            TalkbackLog.i(TAG, "OutCallActivity onResume getSystemRingtone");
            // Ringback resumes only while a system ringtone object exists, the same check onPause
            // uses before stopping it.
            if (CallMessageReceiver.getSystemRingtone() != null && LinphoneManager.getInstance() != null) {
                TalkbackLog.i(TAG, "OutCallActivity onResume playRingTone");
                LinphoneManager.getInstance().startRinging(false);
            }
        }
        super.onResume();
        TalkbackLog.i(TAG, "OutCallActivity onResume out");
    }

    /**
     * Detaches what needs a visible screen: the listener, the system ringtone, the core video
     * window and the GL renderer. onResume reverses these steps according to isAnswered.
     */
    @Override
    public void onPause() {
        TalkbackLog.i(TAG, "OutCallActivity onPause in");
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(mListener);
        }
        if (CallMessageReceiver.getSystemRingtone() != null) {
            CallMessageReceiver.getSystemRingtone().stopRingTone();
        }
        if (mOutAndroidVideoWindowImpl != null) {
            synchronized (mOutAndroidVideoWindowImpl) {
                LinphoneManager.getLc().setVideoWindow(null);
            }
        }
        if (mVideoView != null) {
            ((GLSurfaceView) mVideoView).onPause();
        }
        // Cleared here and in onStop, so getInstance() is null while paused.
        instance = null;
        TalkbackLog.i(TAG, "OutCallActivity onPause out");
        super.onPause();
    }

    /**
     * Pending hang-up, snapshot and timeout messages are dropped and ringback stops while the
     * screen is hidden; onResume posts the timeout again before the answer.
     */
    @Override
    public void onStop() {
        if (mHandler.hasMessages(MSG_HANGUP)) {
            mHandler.removeMessages(MSG_HANGUP);
        }
        mHandler.removeMessages(MSG_TAKESHOT_DELAY);
        mHandler.removeMessages(MSG_TAKESHOT);
        mHandler.removeMessages(MSG_TIME_OUT);
        if (LinphoneManager.getInstance() != null) {
            LinphoneManager.getInstance().stopRinging();
        }
        instance = null;
        super.onStop();
    }

    /**
     * Back closes the screen through the default behaviour, then stops the call notice.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelNotification();
    }

    /**
     * Tears down in order: surfaces and the video window, pending messages, the handler itself,
     * the receiver, the service callback and the listener. Static call flags go back to defaults,
     * and a running service is stopped without logging out, so the next call starts it again in
     * initOutCallInfo.
     */
    @Override
    public void onDestroy() {
        mCaptureView = null;
        if (mVideoView != null) {
            mVideoView.setOnTouchListener(null);
            mVideoView = null;
        }
        if (mOutAndroidVideoWindowImpl != null) {
            mOutAndroidVideoWindowImpl.release();
            mOutAndroidVideoWindowImpl = null;
        }
        if (mHandler != null && mHandler.hasMessages(MSG_HANGUP)) {
            mHandler.removeMessages(MSG_HANGUP);
        }
        if (mHandler.hasMessages(MSG_TIME_OUT)) {
            mHandler.removeMessages(MSG_TIME_OUT);
        }
        isStreamRunning = false;
        mHandler = null;
        cancelNotification();
        unregisteBroadcast();
        // A service that comes up after this screen is gone must reach neither its callback nor
        // its listener.
        if (TalkBackApi.getInstance(this).getServiceStartCallBack() == mServiceStartCallBack) {
            TalkBackApi.getInstance(this).addLinphoneServiceStartCallBack(null);
        }
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(mListener);
        }
        TalkBackApi.mIsCalling = false;
        mRemoteCameraPrmFlag = true;
        mIsVoiceAnswer = false;
        mOutLocalCameraIsSmall = true;
        if (Utils.isRunningService(this, LinphoneService.class)) {
            TalkBackApi.getInstance(this).stopTalkBackServiceNoNeedLogout();
        }
        super.onDestroy();
    }

    /**
     * Dispatcher for the message codes. It is static and reaches the screen through getObj() and
     * the static fields, which is why the surfaces, window and mode flags it uses are static.
     */
    public static class MyHandler extends SafeHandler<OutCallActivity> {

        public MyHandler(OutCallActivity obj) {
            super(obj);
        }

        @Override
        public void handlerMessageAction(Message msg) {
            switch (msg.what) {
                case MSG_HANGUP:// 主动挂断
                    getObj().hangUp();
                    break;
                // Posted once on call release; clears both calling flags and closes the screen.
                case MSG_CANCEL_NOTE:
                    TalkbackLog.i(TAG, "MSG_CANCEL_NOTE");
                    TalkBackApi.mIsCalling = false;
                    getObj().mIsInCall = false;
                    getObj().finish();
                    break;
                case MSG_SHOW_CAPTURE_VIEW:
                    mCaptureView.setVisibility(View.VISIBLE);
                    break;
                // Runs after the call is accepted. The ring-time preview camera is released, the
                // surfaces are rebuilt with the remote view full screen, and the window is bound
                // to the core. Video modes show the remote view; the record-only mode hides both
                // surfaces, shows the voice panel and sets mIsAudioFlag.
                case MSG_INIT_LINPHONE_INFO:
                    TalkbackLog.i(TAG, "MSG_INIT_LINPHONE_INFO in");
                    final LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
                    if (null != lc) {
                        getObj().releaseCamera();
                        TalkbackLog.i(TAG, "MSG_INIT_LINPHONE_INFO 1111");
                        getObj().enLargeCaptureView(getObj(), false);
                        TalkbackLog.i(TAG, "onResume 111 ");
                        // enLargeCaptureView has just built the window, so this returns the same
                        // one.
                        mOutAndroidVideoWindowImpl = getObj().getVideoWindowImpl();
                        if (mOutAndroidVideoWindowImpl != null) {
                            synchronized (mOutAndroidVideoWindowImpl) {
                                TalkbackLog.i(TAG, "MSG_INIT_LINPHONE_INFO 222 ");
                                lc.setVideoWindow(mOutAndroidVideoWindowImpl);
                            }
                        }
                        TalkbackLog.i(TAG, "MSG_INIT_LINPHONE_INFO 333 mCallAllPrmFlag:" + mCallAllPrmFlag + " mCamerPrmFlag:" + mCamerPrmFlag + " mRecordPrmFlag:" + mRecordPrmFlag);
                        if (mCallAllPrmFlag || mCamerPrmFlag) {
                            mVideoView.setVisibility(View.VISIBLE);
                        } else {
                            if (mRecordPrmFlag) {
                                mVideoView.setVisibility(View.GONE);
                                mCaptureView.setVisibility(View.GONE);
                                getObj().rl_outcall_info_vedio.setVisibility(View.GONE);
                                getObj().rl_outcall_info_audio.setVisibility(View.VISIBLE);
                                getObj().mIsAudioFlag = true;
                            }

                        }
                    } else {
                        TalkbackLog.e(TAG, "MSG_INIT_LINPHONE_INFO lc is null");
                    }
                    break;
                // Without local camera permission, the remote view is shown full screen under the
                // video panel only while the peer's camera is on, and rendering and the window are
                // resumed. With permission, both surfaces are shown and rebuilt with the remote
                // view large.
                case MSG_LOAD_VIEW_SURFACE:
                    TalkbackLog.i(TAG, "MSG_LOAD_VIEW_SURFACE in mCallAllPrmFlag:" + mCallAllPrmFlag + " mCamerPrmFlag:" + mCamerPrmFlag);
                    if (!mCallAllPrmFlag && !mCamerPrmFlag) {
                        TalkbackLog.i(TAG, "MSG_LOAD_VIEW_SURFACE remoteCameraOpenFlag:" + remoteCameraOpenFlag);
                        if (remoteCameraOpenFlag) {
                            mCaptureView.setVisibility(View.GONE);
                            getObj().rl_outcall_info_vedio.setVisibility(View.VISIBLE);
                            if (!getObj().isAnswered) {
                                if (imgUrlExist) {
                                    ImageLoadHelper.loadImage(getObj(), getObj().iv_outcall_img_load_vedio, imgUrl);
                                } else {
                                    getObj().iv_outcall_img_load_vedio.setImageResource(R.drawable.iv_default_image_owner);
                                }
                            } else {
                                getObj().iv_outcall_img_load_vedio.setVisibility(View.GONE);
                            }
                            getObj().rl_outcall_info_audio.setVisibility(View.GONE);
                            getObj().tv_outcall_name_vedio.setText(mCallUserInfo.getUserName());
                            mVideoView.setVisibility(View.VISIBLE);
                            if (mVideoView != null) {
                                ((GLSurfaceView) mVideoView).onResume();
                            }
                            if (mOutAndroidVideoWindowImpl != null) {
                                synchronized (mOutAndroidVideoWindowImpl) {
                                    LinphoneManager.getLc().setVideoWindow(mOutAndroidVideoWindowImpl);
                                }
                            }
                        }
                    } else {
                        mCaptureView.setVisibility(View.VISIBLE);
                        mVideoView.setVisibility(View.VISIBLE);
                        getObj().enLargeCaptureView(getObj(), false);
                    }
                    TalkbackLog.i(TAG, "MSG_LOAD_VIEW_SURFACE out");
                    break;
                // Fires 60 s after initOutCallInfo or onResume when nobody answered. The status on
                // the panel in use reads no answer, ringback stops, the no-answer clip plays, and
                // hangUp runs when it ends.
                case MSG_TIME_OUT:// 主动超时
                    TalkBackApi.mIsCalling = false;
                    getObj().isTimeOut = true;
                    (mIsVoiceCall ? getObj().tv_outcall_status_audio : getObj().tv_outcall_status_vedio).setText("用户无应答");
                    TalkBackHelper.stopVoice();
                    LinphoneManager.getInstance().stopRinging();
                    TalkBackHelper.playVoice(getObj(), R.raw.talkback_user_not_answer, new TalkBackHelper.VoicePlayEnd() {
                        @Override
                        public void playEnd() {
                            getObj().hangUp();
                        }
                    });
                    break;
                // One-second tick started by StreamsRunning that reposts itself while
                // isStreamRunning holds. Each tick adds a second to the status time and counts
                // down the overlay. Example: a count of 3 keeps the controls for three ticks (3,
                // 2, 1 become 2, 1, 0), and the fourth tick, finding 0, hides them in video mode;
                // voice mode keeps the bottom bar.
                case MSG_REFLASH_TIME:
                    if (getObj().isStreamRunning) {
                        getObj().mCurOutCallTime++;
                        if (!mIsVoiceCall) {
                            TalkBackHelper.refreshTime(mCurOutCallTime, getObj().tv_outcall_status_vedio);
                        } else {
                            TalkBackHelper.refreshTime(mCurOutCallTime, getObj().tv_outcall_status_audio);
                        }
                        if (mOutCallShowButtonCount > 0) {
                            mOutCallShowButtonFlag = true;
                            mOutCallShowButtonCount--;
                        } else {
                            mOutCallShowButtonFlag = false;
                        }
                        if (!mIsVoiceCall && !mOutCallShowButtonFlag) {
                            getObj().rl_outcall_bottom.setVisibility(View.GONE);
                            getObj().rl_outcall_info_vedio.setVisibility(View.GONE);
                        } else {
                            getObj().rl_outcall_bottom.setVisibility(View.VISIBLE);
                            if (!mIsVoiceCall) {
                                getObj().rl_outcall_info_vedio.setVisibility(View.VISIBLE);
                                getObj().iv_outcall_img_load_vedio.setVisibility(View.GONE);
                            }
                        }
                        getObj().mHandler.sendEmptyMessageDelayed(MSG_REFLASH_TIME, 1000);
                    }
                    break;
                // arg1 1 and 2 come from this side's camera button, 3 from the peer's text "a".
                // mRemoteCameraPrmFlag says whether the peer can send video at all, and
                // remoteCameraOpenFlag whether its camera is on now.
                case MSG_OPERATING_CAMERA:
                    int arg = msg.arg1;
                    boolean remoteCameraOpen = remoteCameraOpenFlag;
                    boolean localCameraFlag = getObj().iv_outcall_camera.isSelected();
                    TalkbackLog.i(TAG, "MSG_OPERATING_CAMERA arg1:" + arg + " remoteCameraOpenFlag:" + remoteCameraOpen + " localCameraFlag:" + localCameraFlag + " mRemoteCameraPrmFlag:" + mRemoteCameraPrmFlag);
                    // Local camera on. With peer video on, the surfaces are rebuilt with the
                    // remote view large and the preview re-attached; with the peer's camera off,
                    // the local preview fills the screen and the call is moved to video.
                    if (msg.arg1 == 1) {// 打开
                        mIsVoiceCall = false;
                        if (mRemoteCameraPrmFlag) {
                            if (remoteCameraOpenFlag) {
                                getObj().enLargeCaptureView(getObj(), false);
                                if (mOutAndroidVideoWindowImpl != null) {
                                    synchronized (mOutAndroidVideoWindowImpl) {
                                        LinphoneManager.getLc().setPreviewWindow(mCaptureView);
                                    }
                                }
                            } else {
                                getObj().rl_outcall_info_vedio.setVisibility(View.VISIBLE);
                                if (!getObj().isAnswered) {
                                    if (imgUrlExist) {
                                        ImageLoadHelper.loadImage(getObj(), getObj().iv_outcall_img_load_vedio, imgUrl);
                                    } else {
                                        getObj().iv_outcall_img_load_vedio.setImageResource(R.drawable.iv_default_image_owner);
                                    }
                                } else {
                                    getObj().iv_outcall_img_load_vedio.setVisibility(View.GONE);
                                }
                                getObj().rl_outcall_info_audio.setVisibility(View.GONE);
                                mCaptureView.setVisibility(View.VISIBLE);
                                TalkBackHelper.showFullScreen(mCaptureView);
                                // The update is posted twice, at 1 s and at 3 s. Each run updates
                                // the call only while its current parameters still have video off.
                                // It then re-applies speaker and mute from the buttons' selected
                                // state.
                                getObj().mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (LinphoneManager.getLc() != null) {
                                            LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
                                            if (call != null) {
                                                LinphoneCallParams params = call.getCurrentParamsCopy();
                                                if (!params.getVideoEnabled()) {
                                                    params.setVideoEnabled(true);
                                                    LinphoneManager.getLc().updateCall(call, params);
                                                    if (getObj().iv_outcall_speaker.isSelected()) {
                                                        LinphoneManager.getLc().enableSpeaker(true);
                                                    } else {
                                                        LinphoneManager.getLc().enableSpeaker(false);
                                                    }
                                                    if (getObj().iv_outcall_mute.isSelected()) {
                                                        LinphoneManager.getLc().muteMic(true);
                                                    } else {
                                                        LinphoneManager.getLc().muteMic(false);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }, 1000);
                                getObj().mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (LinphoneManager.getLc() != null) {
                                            LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
                                            if (call != null) {
                                                LinphoneCallParams params = call.getCurrentParamsCopy();
                                                if (!params.getVideoEnabled()) {
                                                    params.setVideoEnabled(true);
                                                    LinphoneManager.getLc().updateCall(call, params);
                                                    if (getObj().iv_outcall_speaker.isSelected()) {
                                                        LinphoneManager.getLc().enableSpeaker(true);
                                                    } else {
                                                        LinphoneManager.getLc().enableSpeaker(false);
                                                    }
                                                    if (getObj().iv_outcall_mute.isSelected()) {
                                                        LinphoneManager.getLc().muteMic(true);
                                                    } else {
                                                        LinphoneManager.getLc().muteMic(false);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }, 3000);
                            }
                            // The peer is told of the change with the text "a"; this screen reacts
                            // to the same text in textReceived.
                            LinphoneChatRoom mLinphoneChatRoom = LinphoneManager.getChatRoom();
                            if (mLinphoneChatRoom != null) {
                                mLinphoneChatRoom.sendMessage("a");
                            }
                        } else {
                            // The peer sends no video, so the local preview fills the screen and
                            // the remote surface is hidden.
                            getObj().rl_outcall_info_vedio.setVisibility(View.VISIBLE);
                            if (!getObj().isAnswered) {
                                if (imgUrlExist) {
                                    ImageLoadHelper.loadImage(getObj(), getObj().iv_outcall_img_load_vedio, imgUrl);
                                } else {
                                    getObj().iv_outcall_img_load_vedio.setImageResource(R.drawable.iv_default_image_owner);
                                }
                            } else {
                                getObj().iv_outcall_img_load_vedio.setVisibility(View.GONE);
                            }
                            getObj().rl_outcall_info_audio.setVisibility(View.GONE);
                            mCaptureView.setVisibility(View.VISIBLE);
                            TalkBackHelper.showFullScreen(mCaptureView);
                            mVideoView.setVisibility(View.INVISIBLE);
                            LinphoneChatRoom mLinphoneChatRoom = LinphoneManager.getChatRoom();
                            if (mLinphoneChatRoom != null) {
                                mLinphoneChatRoom.sendMessage("a");
                            }
                        }
                    } else if (msg.arg1 == 2) {// 关闭
                        if (mRemoteCameraPrmFlag) {
                            if (remoteCameraOpenFlag) {
                                if (mOutAndroidVideoWindowImpl != null) {
                                    synchronized (mOutAndroidVideoWindowImpl) {
                                        LinphoneManager.getLc().setPreviewWindow(null);
                                    }
                                }
                                mCaptureView.setVisibility(View.INVISIBLE);
                                if (!mOutLocalCameraIsSmall) {
                                    TalkBackHelper.showFullScreen(mVideoView);
                                }
                            } else {
                                mIsVoiceCall = true;
                                if (mOutAndroidVideoWindowImpl != null) {
                                    synchronized (mOutAndroidVideoWindowImpl) {
                                        LinphoneManager.getLc().setVideoWindow(null);
                                    }
                                }
                                if (mVideoView != null) {
                                    ((GLSurfaceView) mVideoView).onPause();
                                }
                                getObj().rl_outcall_info_audio.setVisibility(View.VISIBLE);
                                getObj().tv_outcall_name_audio.setText(mCallUserInfo.getUserName());
                                if (imgUrlExist) {
                                    ImageLoadHelper.loadImage(getObj(), getObj().iv_outcall_img_load_audio, imgUrl);
                                } else {
                                    getObj().iv_outcall_img_load_audio.setImageResource(R.drawable.iv_default_image_owner);
                                }
                                mVideoView.setVisibility(View.INVISIBLE);
                                mCaptureView.setVisibility(View.GONE);
                                getObj().rl_outcall_info_vedio.setVisibility(View.GONE);
                                // As when turning on, two delayed runs at 1 s and 3 s each update
                                // the call only while video is still on, then re-apply speaker and
                                // mute from the buttons.
                                getObj().mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (LinphoneManager.getLc() != null) {
                                            LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
                                            if (call != null) {
                                                LinphoneCallParams params = call.getCurrentParamsCopy();
                                                if (params.getVideoEnabled()) {
                                                    params.setVideoEnabled(false);
                                                    LinphoneManager.getLc().updateCall(call, params);
                                                    if (getObj().iv_outcall_speaker.isSelected()) {
                                                        LinphoneManager.getLc().enableSpeaker(true);
                                                    } else {
                                                        LinphoneManager.getLc().enableSpeaker(false);
                                                    }
                                                    if (getObj().iv_outcall_mute.isSelected()) {
                                                        LinphoneManager.getLc().muteMic(true);
                                                    } else {
                                                        LinphoneManager.getLc().muteMic(false);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }, 1000);
                                getObj().mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (LinphoneManager.getLc() != null) {
                                            LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
                                            if (call != null) {
                                                LinphoneCallParams params = call.getCurrentParamsCopy();
                                                if (params.getVideoEnabled()) {
                                                    params.setVideoEnabled(false);
                                                    LinphoneManager.getLc().updateCall(call, params);
                                                    if (getObj().iv_outcall_speaker.isSelected()) {
                                                        LinphoneManager.getLc().enableSpeaker(true);
                                                    } else {
                                                        LinphoneManager.getLc().enableSpeaker(false);
                                                    }
                                                    if (getObj().iv_outcall_mute.isSelected()) {
                                                        LinphoneManager.getLc().muteMic(true);
                                                    } else {
                                                        LinphoneManager.getLc().muteMic(false);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }, 3000);
                            }
                            LinphoneChatRoom mLinphoneChatRoom = LinphoneManager.getChatRoom();
                            if (mLinphoneChatRoom != null) {
                                mLinphoneChatRoom.sendMessage("a");
                            }
                        } else {
                            mIsVoiceCall = true;
                            if (mOutAndroidVideoWindowImpl != null) {
                                synchronized (mOutAndroidVideoWindowImpl) {
                                    LinphoneManager.getLc().setVideoWindow(null);
                                }
                            }
                            if (mVideoView != null) {
                                ((GLSurfaceView) mVideoView).onPause();
                            }
                            getObj().rl_outcall_info_audio.setVisibility(View.VISIBLE);
                            getObj().tv_outcall_name_audio.setText(mCallUserInfo.getUserName());
                            if (imgUrlExist) {
                                ImageLoadHelper.loadImage(getObj(), getObj().iv_outcall_img_load_audio, imgUrl);
                            } else {
                                getObj().iv_outcall_img_load_audio.setImageResource(R.drawable.iv_default_image_owner);
                            }
                            mVideoView.setVisibility(View.INVISIBLE);
                            mCaptureView.setVisibility(View.GONE);
                            getObj().rl_outcall_info_vedio.setVisibility(View.GONE);
                            LinphoneChatRoom mLinphoneChatRoom = LinphoneManager.getChatRoom();
                            if (mLinphoneChatRoom != null) {
                                mLinphoneChatRoom.sendMessage("a");
                            }
                        }
                    } else if (msg.arg1 == 3) {
                        if (remoteCameraOpenFlag) {
                            boolean isChecked = getObj().iv_outcall_camera.isSelected();
                            if (isChecked) {
                                TalkBackHelper.showFullScreen(mCaptureView);
                                if (mOutAndroidVideoWindowImpl != null) {
                                    synchronized (mOutAndroidVideoWindowImpl) {
                                        LinphoneManager.getLc().setVideoWindow(null);
                                    }
                                }
                                if (mVideoView != null) {
                                    ((GLSurfaceView) mVideoView).onPause();
                                }
                                mVideoView.setVisibility(View.INVISIBLE);
                            } else {
                                if (mOutAndroidVideoWindowImpl != null) {
                                    synchronized (mOutAndroidVideoWindowImpl) {
                                        LinphoneManager.getLc().setVideoWindow(null);
                                    }
                                }
                                if (mVideoView != null) {
                                    ((GLSurfaceView) mVideoView).onPause();
                                }
                                getObj().rl_outcall_info_audio.setVisibility(View.VISIBLE);
                                if (imgUrlExist) {
                                    ImageLoadHelper.loadImage(getObj(), getObj().iv_outcall_img_load_audio, imgUrl);
                                } else {
                                    getObj().iv_outcall_img_load_audio.setImageResource(R.drawable.iv_default_image_owner);
                                }
                                getObj().tv_outcall_name_audio.setText(mCallUserInfo.getUserName());
                                mIsVoiceCall = true;
                                mVideoView.setVisibility(View.INVISIBLE);
                                mCaptureView.setVisibility(View.GONE);
                                getObj().rl_outcall_info_vedio.setVisibility(View.GONE);
                            }
                        } else {
                            mIsVoiceCall = false;
                            boolean isChecked = getObj().iv_outcall_camera.isSelected();
                            if (isChecked) {
                                getObj().enLargeCaptureView(getObj(), false);
                                if (mVideoView != null) {
                                    ((GLSurfaceView) mVideoView).onResume();
                                }
                                if (mOutAndroidVideoWindowImpl != null) {
                                    synchronized (mOutAndroidVideoWindowImpl) {
                                        LinphoneManager.getLc().setVideoWindow(mOutAndroidVideoWindowImpl);
                                    }
                                }
                            } else {
                                getObj().rl_outcall_info_vedio.setVisibility(View.VISIBLE);
                                if (!getObj().isAnswered) {
                                    if (imgUrlExist) {
                                        ImageLoadHelper.loadImage(getObj(), getObj().iv_outcall_img_load_vedio, imgUrl);
                                    } else {
                                        getObj().iv_outcall_img_load_vedio.setImageResource(R.drawable.iv_default_image_owner);
                                    }
                                } else {
                                    getObj().iv_outcall_img_load_vedio.setVisibility(View.GONE);
                                }
                                getObj().rl_outcall_info_audio.setVisibility(View.GONE);
                                mVideoView.setVisibility(View.VISIBLE);
                                TalkBackHelper.showFullScreen(mVideoView);
                                if (mVideoView != null) {
                                    ((GLSurfaceView) mVideoView).onResume();
                                }
                                if (mOutAndroidVideoWindowImpl != null) {
                                    synchronized (mOutAndroidVideoWindowImpl) {
                                        LinphoneManager.getLc().setVideoWindow(mOutAndroidVideoWindowImpl);
                                    }
                                }
                            }
                        }
                        // Example: with the flag true the peer is taken to have closed its camera,
                        // the close toast shows and the flag becomes false; the next "a" reverses
                        // both.
                        if (remoteCameraOpenFlag) {
                            Toast.makeText(getObj(), getObj().getResources().getText(R.string.talkback_other_close_camera), Toast.LENGTH_LONG).show();
                            remoteCameraOpenFlag = false;
                        } else {
                            Toast.makeText(getObj(), getObj().getResources().getText(R.string.talkback_other_open_camera), Toast.LENGTH_LONG).show();
                            remoteCameraOpenFlag = true;
                        }
                    }
                    break;
                // Shows the busy status on the panel in use, plays the busy clip and finishes when
                // it ends; onDestroy then clears TalkBackApi.mIsCalling.
                case MSG_USER_BUSY:
                    if (!mIsVoiceCall) {
                        getObj().tv_outcall_status_vedio.setText("用户忙碌中...");
                    } else {
                        getObj().tv_outcall_status_audio.setText("用户忙碌中...");
                    }
                    TalkBackHelper.playVoice(getObj(), R.raw.talkback_user_busy, new TalkBackHelper.VoicePlayEnd() {
                        @Override
                        public void playEnd() {
                            getObj().finish();
                        }
                    });
                    break;
                // Voice-only layout for the rest of the call. The window is detached and the
                // renderer paused, the voice panel is shown, and the camera and switch buttons are
                // selected and dimmed to alpha 77, the look onClick keeps while mIsVoiceAnswer
                // holds.
                case MSG_CHANGE_TO_VOICE:
                    if (mOutAndroidVideoWindowImpl != null) {
                        synchronized (mOutAndroidVideoWindowImpl) {
                            LinphoneManager.getLc().setVideoWindow(null);
                        }
                    }
                    if (mVideoView != null) {
                        ((GLSurfaceView) mVideoView).onPause();
                    }
                    getObj().rl_outcall_info_audio.setVisibility(View.VISIBLE);
                    if (imgUrlExist) {
                        ImageLoadHelper.loadImage(getObj(), getObj().iv_outcall_img_load_audio, imgUrl);
                    } else {
                        getObj().iv_outcall_img_load_audio.setImageResource(R.drawable.iv_default_image_owner);
                    }
                    getObj().tv_outcall_name_audio.setText(mCallUserInfo.getUserName());
                    mIsVoiceCall = true;
                    mVideoView.setVisibility(View.INVISIBLE);
                    mCaptureView.setVisibility(View.GONE);
                    getObj().rl_outcall_info_vedio.setVisibility(View.GONE);
                    getObj().iv_outcall_camera.setSelected(true);
                    getObj().iv_outcall_camera.getBackground().setAlpha(77);
                    getObj().iv_outcall_change.setSelected(true);
                    getObj().iv_outcall_change.getBackground().setAlpha(77);
                    break;
                // Same as the busy case, with the video-calling status text and clip.
                case MSG_USER_VIDEO_CALLING:
                    if (!mIsVoiceCall) {
                        getObj().tv_outcall_status_vedio.setText("用户视频看货中...");
                    } else {
                        getObj().tv_outcall_status_audio.setText("用户视频看货中...");
                    }
                    TalkBackHelper.playVoice(getObj(), R.raw.talkback_user_vedioing, new TalkBackHelper.VoicePlayEnd() {
                        @Override
                        public void playEnd() {
                            getObj().finish();
                        }
                    });
                    break;
            }
        }

    }

    /**
     * Created with the instance, before onCreate runs, so listener and receiver callbacks can post
     * to it from the start; onDestroy sets it to null.
     */
    public Handler mHandler = new MyHandler(this);

    // 采图功能
    Camera mCamera = null;
    /**
     * Holders of the two surfaces built by enLargeCaptureView.
     */
    private SurfaceHolder mHolder = null;
    private SurfaceHolder mVideoHolder = null;

    private void note(Context context, String title, String content) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(context, 100000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification myNoti = new Notification.Builder(OutCallActivity.this).setContentIntent(pIntent).setContentText(content).setContentTitle(title).setSmallIcon(R.drawable.ic_oe_app).setWhen(System.currentTimeMillis()).getNotification();
        myNoti.flags |= Notification.FLAG_AUTO_CANCEL;
        myNoti.sound = null;
        myNoti.vibrate = null;
        manager.notify(100000, myNoti);
    }

    public void ShowNetUnstableHint(int openFalg) {
        final Message msg = mHandler.obtainMessage();
        msg.arg1 = openFalg;
        msg.what = MSG_SHOW_OPEN_CAMERA_FALG;
        mHandler.sendMessage(msg);
    }

    /**
     * Opens the given camera for the ring-time preview, rotated for portrait, and starts the
     * preview on the holder. Failures are logged and not rethrown; releaseCamera frees whatever
     * camera ended up in mCamera.
     */
    private void openCamera(int cameraId, SurfaceHolder mHolder) {
        TalkbackLog.d(TAG, "openCamera() enter.");
        try {
            mCamera = Camera.open(cameraId);
            if (mCamera != null && mHolder != null) {
                TalkbackLog.i(TAG, "openCamera model:" + Build.MODEL);
                // fixme 货女与部分手机不适配
                if ("MI 5".equals(Build.MODEL)) {
                    mCamera.setDisplayOrientation(270);
                } else {
                    mCamera.setDisplayOrientation(90);
                }
                startPreview(mCamera, mHolder);
            }
        } catch (Exception e) {
            TalkbackLog.e(TAG, "openCamera() open camera failed.");
        }
    }

    /**
     * setPreviewDisplay must come before startPreview; an IOException from it is logged and the
     * preview is not started.
     */
    private void startPreview(Camera camera, SurfaceHolder holder) {
        TalkbackLog.d(TAG, "startPreview() enter.");
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            TalkbackLog.e(TAG, "startPreview() IOException occured." + e.getMessage());
        }

    }

    /**
     * Called when the first capture surface is ready. It calls openCamera for each front-facing
     * camera it finds, so the caller sees a local preview while it rings.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        TalkbackLog.d(TAG, "surfaceCreated() enter.");
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        TalkbackLog.i(TAG, "surfaceCreated openCamera numberOfCameras:" + numberOfCameras);
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            TalkbackLog.i(TAG, "surfaceCreated openCamera i:" + i + " faceing:" + cameraInfo.facing);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    openCamera(i, holder);
                    TalkbackLog.d(TAG, "surfaceCreated CameraUtils openCamera mCamera:" + mCamera);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        TalkbackLog.d(TAG, "surfaceChanged() enter.");
    }

    /**
     * The preview camera is released whenever its surface goes away, including when
     * enLargeCaptureView removes the first capture view.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        TalkbackLog.d(TAG, "surfaceDestroyed() enter.");
        releaseCamera();
    }

    /**
     * Does nothing when no camera is held, so it can run both from MSG_INIT_LINPHONE_INFO and from
     * surfaceDestroyed.
     */
    private void releaseCamera() {
        TalkbackLog.d(TAG, "releaseCamera() enter.");
        if (mCamera != null) {
            mCamera.stopPreview(); // 停止预览
            mCamera.setOneShotPreviewCallback(null); // 对相机实例设置回调函数的引用为null
            mCamera.release(); // 释放相机实例
            mCamera = null; // 置为null
        }
    }

    /**
     * Rebuilds both surfaces instead of resizing them: the old views are removed, new ones added,
     * and a fresh video window bound to them. shouldLarge true puts the capture view at index 0
     * full screen and the remote GL view at index 1 as the small overlay; false reverses both, and
     * mOutLocalCameraIsSmall ends as the opposite of shouldLarge.
     */
    private void enLargeCaptureView(Context context, boolean shouldLarge) {
        TalkbackLog.i(TAG, "enLargeCaptureView() enter, shouldLarge = " + shouldLarge);
        // Dropped first so getVideoWindowImpl builds a new window on the new surfaces rather than
        // returning the old one.
        mOutAndroidVideoWindowImpl = null;
        if (mCaptureView != null) {
            rl_outcall_main.removeView(mCaptureView);
        }
        if (mVideoView != null) {
            rl_outcall_main.removeView(mVideoView);
        }
        mCaptureView = new SurfaceView(context);
        mCaptureView.setId(R.id.sv_outcall_videoCaptureSurface);
        rl_outcall_main.addView(mCaptureView, shouldLarge ? 0 : 1);
        mCaptureView.setOnClickListener(this);
        mHolder = mCaptureView.getHolder();
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The remote view is a GL renderer, which is why other code casts it to GLSurfaceView.
        mVideoView = new GL2JNIView(this);
        mVideoView.setId(R.id.sv_outcall_videoSurface);
        rl_outcall_main.addView(mVideoView, shouldLarge ? 1 : 0);
        mVideoView.setOnClickListener(this);
        mVideoHolder = mVideoView.getHolder();

        if (shouldLarge) {
            fixZOrder(mCaptureView, mVideoView);
            TalkBackHelper.showFullScreen(mCaptureView);
            TalkBackHelper.showSmallVedio(context, mVideoView);
        } else {
            fixZOrder(mVideoView, mCaptureView);
            TalkBackHelper.showFullScreen(mVideoView);
            TalkBackHelper.showSmallVedio(context, mCaptureView);
        }
        mOutAndroidVideoWindowImpl = getVideoWindowImpl();
        mOutLocalCameraIsSmall = shouldLarge ? false : true;
    }

}
