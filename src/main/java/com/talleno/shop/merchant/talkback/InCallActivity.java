/*
 * Shows an incoming intercom call on top of the lock screen, rings until the user answers by video
 * or by voice or hangs up, and then runs the Linphone call and its two video surfaces. onCreate
 * reads the call details from the intent and asks for permissions. The grant result sets static
 * permission flags and then calls initIncallInfo, which binds the views, builds the HTTP service
 * for hangup notices, creates the core listener and starts a one-minute unanswered timeout.
 * Answering places an outgoing SIP call, and MyHandler brings timer ticks, camera changes and page
 * closing back to the main thread. Much of the call state sits in static fields shared by
 * instances, the listener and the handler.
 */
package com.talleno.shop.merchant.talkback;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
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
import com.talleno.shop.merchant.R;
import com.talleno.shop.merchant.apis.TalkbackService;
import com.talleno.shop.merchant.talkback.model.MerchantHangupReqeuest;
import com.talleno.shop.merchant.talkback.tools.TalkBackHelper;
import com.talleno.shop.merchant.talkback.tools.TalkBackPermission;
import com.talleno.shop.merchant.talkback.tools.TalkbackLog;
import com.talleno.shop.merchant.talkback.tools.ui.MaskedImage;
import com.talleno.shop.merchant.utils.NetUtils;
import com.talleno.shop.merchant.utils.UiUtil;
import com.talleno.talkback.LinphoneService;
import com.talleno.talkback.api.TalkBackApi;
import com.talleno.talkback.utils.SettingsUtils;
import com.torsano.cbase.common.imageloader.ImageLoadHelper;
import com.torsano.cbase.http.BaseResponse;
import com.torsano.cbase.http.CHttpBaseAction;
import com.torsano.cnetwork.tools.converter.CustomGsonConverter;
import com.torsano.cnetwork.tools.interceptor.CustomInterceptor;
import com.torsano.config.model.UrlConfig;
import com.torsano.lib.helper.BroadcastHelper;
import com.torsano.lib.helper.SafeHandler;
import com.torsano.lib.helper.Utils;
import com.torsano.lib.phonestate.IPhoneStateListener;
import com.torsano.lib.phonestate.PhoneListener;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.OkHttpClient;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.linphone.CallManager;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;
import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration;
import org.linphone.mediastream.video.display.GL2JNIView;

import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * @ClassName InCallActivity.java
 * @Description 来电对讲页面
 */
public class InCallActivity extends Activity implements View.OnClickListener, IPhoneStateListener {

	/**
	 * Index passed to hangUp for button, broadcast and off-hook hangups. Any index other than
	 * HANG_UP_TIME_OUT makes hangUp notify the server.
	 */
	private static final int HANG_UP_INDEX = 0; // 挂断
	/**
	 * With this index hangUp finishes the page at once and sends no server notice.
	 */
	private static final int HANG_UP_TIME_OUT = 1; // 超時挂断
	private static final String TAG = "InCallActivity";
	
	/**
	 * What-codes handled by MyHandler. All the values are distinct, and MSG_HANGUP and MSG_ANSWER
	 * lie below the others.
	 */
	public static final int MSG_CANCEL_NOTE = 1004; // 关闭来电页面
	public static final int MSG_UPDATE_TIME = 1005; // 更新电话时长
	public static final int MSG_LOAD_VIEW_SURFACE = 1008; // 隐藏语音头像
	public static final int MSG_INIT_LINPHONE_INFO = 1009; // 加载Linphone信息
	public static final int MSG_INCALL_IN_VOICE = 1010; // 来电切换到语音
	public static final int MSG_INCALL_IN_VIDEO = 1011; // 来电切换到视频
	public static final int MSG_OPERATING_CAMERA = 1012; // 操作摄像头 
	public static final int MSG_INCALL_TIME_OUT = 1013; // 来电超时未接听
	public static final int MSG_ANSWER = 1002; // 接听
	private static final int MSG_HANGUP = 1001; // 挂断电话
	public static final int MSG_NOTIFY_SHOW_FULL_CAPTURE = 1006; // 对方关闭摄像头后显示全屏捕获图像
	public static final int MSG_NOTIFY_SHOW_VOICE_PAGE = 1007; // 对方关闭摄像头后，显示语音聊天界面

	private MaskedImage iv_incall_img_load_audio;
	private TextView tv_incall_name_audio;
	private RelativeLayout rl_incall_info_audio;
	private ImageView iv_incall_mute, iv_incall_speaker, iv_incall_camera,
			iv_incall_change;
	private LinearLayout rl_incall_bottom;
	private RelativeLayout rl_incall_bottom_answer; // 接听状态下的底部按钮
	private TextView tv_incall_type; // 电话类型
	private TextView tv_incall_hint; // 提示移动网络耗费流量
	private RelativeLayout rl_incall_info_vedio; // 视频时调用界面
	private TextView tv_incall_time_vedio; // 通话时长 视频模式
	private TextView tv_incall_name_vedio; // 来电方名称
	private TextView tv_incall_hang_up;
	private TextView tv_incall_answer_hang_up; //接听状态下的的挂断按钮
	private TextView tv_incall_answer;
	
	private TextView tv_incall_changeToVoice; // 切换到语音接听
	private LinearLayout ll_incall_mute, ll_incall_camera,
			ll_incall_speaker, ll_incall_change;
	private RelativeLayout rl_incall_main;
	/**
	 * Public and static, so it is shared by every instance. This class only resets it to false,
	 * both when the views are set up and when a call is released.
	 */
	public static volatile boolean mStopCameraFlag = false;
	TalkbackService mIncallTalkBackService;
	/**
	 * Last state the core listener received. It is static, so it keeps its value after the page is
	 * gone.
	 */
	static LinphoneCall.State curState = null;
	/**
	 * Registered with TelephonyManager for call-state changes in initIncallInfo and unregistered
	 * in onDestroy. Its off-hook event hangs up this call.
	 */
	PhoneListener mPhoneListener;
    boolean mIsInCall = false;
	/**
	 * Created in initIncallInfo. It is added to the core on answer, in onResume and when the
	 * service reports ready, and removed in onPause and onDestroy. Before initIncallInfo runs it
	 * is null.
	 */
	private LinphoneCoreListenerBase mListener;
	/** Registered with TalkBackApi when this screen starts the service; dropped in onDestroy. */
	private TalkBackApi.LinphoneServiceStartCallBack mServiceStartCallBack;
	/** Registered with TalkBackApi when it has none yet; dropped in onDestroy. */
	private TalkBackApi.NoticeServiceHangupCallBack mHangupCallBack;
	private String callAccount; // LinPhone用户
	private String registAccount; // 当前登陆账号
	private String callId;
	private String sourceTalkbackLogo;
	private String sourceName;
	/**
	 * Expected form is host, port and transport joined by underscores, as parsed by setSipInfo.
	 */
	private String sipInfo;
	/**
	 * Set by answer and cleared by hangUp and by call release. It gates refreshUI, the timer tick,
	 * the service-ready reattach and the taps on the two surfaces.
	 */
	private boolean isAnswered = false;
	/**
	 * Makes hangUp act only once per page. It is reset in initIncallInfo.
	 */
	private boolean isHangup = false;
	private boolean isReLoad = false;
	/**
	 * Shared one-shot guard for closing the page. The release callback and each outcome of the
	 * server hangup request check it, so MSG_CANCEL_NOTE is posted only once, whichever of them
	 * comes first.
	 */
	private boolean finishFlag = false;
	/**
	 * Seconds of talk time counted by MSG_UPDATE_TIME ticks. It is static and set back to zero on
	 * hangup, on release and on the server reply.
	 */
	private volatile static int curCallTime = 0;
	/**
	 * Set in onCreate and onResume and cleared in onPause and onStop, so getInstance returns null
	 * whenever the page is not in the foreground.
	 */
	private static InCallActivity instance = null;
	/**
	 * Set once the views are bound and cleared in onStop. refreshUI is only called from onResume
	 * and from MSG_INIT_LINPHONE_INFO while this is true.
	 */
	private boolean isInitView = false;
	
	/**
	 * These three flags are written only by the permission callback. A full grant sets all three
	 * to true; a partial grant that continues sets exactly one of the camera and audio flags.
	 */
	private volatile static boolean mInCallAllPrmFlag = false; // 是否已经授予全部权限
	private volatile static boolean mInCallCamerPrmFlag = false; // 是否已经授予相机权限
	private volatile static boolean mInCallRecordPrmFlag = false; // 是否已经授予音频权限
	private volatile static boolean mInCallShowButtonFlag = true; // 是否显示底部和顶部按钮 只适合视频时使用，切换界面为视频时，点击界面可隐藏，语音时不适用
	/**
	 * Ticks left before the video controls hide. Example: from 2, the first tick shows the
	 * controls and leaves 1, the second shows them and leaves 0, and the third hides them. Each
	 * button press resets it to SHOWBUTTONTIME, and a tap that hides the controls sets -1 so the
	 * next tick keeps them hidden.
	 */
	private volatile static int mInCallShowButtonCount = TalkBackHelper.SHOWBUTTONTIME; // 显示底部和顶部按钮的倒计时，大于0为不隐藏按钮，小于或等于0为隐藏
	/**
	 * Chooses which label the timer writes to. It also stops the video controls from auto-hiding
	 * while the voice page is shown.
	 */
	private volatile static boolean mIsInCallVoiceCall = false; // 当前是否为语音通话界面
	/**
	 * Flipped each time MSG_OPERATING_CAMERA runs, which is on every "a" chat message from the
	 * peer. It is reset to true when the call is released.
	 */
	private volatile static boolean remoteCameraOpenFlag = true; // 远程是否开启了摄像头 true 开启了摄像头，false 没有开启摄像头(默认开启了)
	/**
	 * Set only by enLargeCaptureView and reset on release and in onDestroy. It decides whether a
	 * surface tap swaps the two views or toggles the controls.
	 */
	private static boolean mLocalCameraIsSmall = true; // 本地画面是否为小窗口显示
	/**
	 * Tracks whether the local camera is on. The camera button reads it from the icon's selected
	 * state before deciding whether to close or open the camera.
	 */
	private static boolean openCamcerFlag = true; // 本地视频是否开启了摄像头
	
	/**
	 * Set by answer. When true, the camera and switch buttons only grey out, and on Connected the
	 * core listener sends "voice_call" to the peer.
	 */
	private volatile static boolean mIsVoiceAnswerFalg = false; // 是否为语音接听, false 不是  true是
	/**
	 * The call id used both to match the peer-hangup broadcast and in the server hangup request.
	 * It is empty until onCreate copies callId into it.
	 */
	private String mCurCallId = "";
	
	/**
	 * Returns the foreground page, or null while the page is paused, stopped or not yet created.
	 */
	public static InCallActivity getInstance() {
		return instance;
	}
	
	/**
	 * Order of work: the window flags and the static instance are set, the layout is inflated, the
	 * extras are read, a hangup callback is offered to TalkBackApi, permissions are requested and
	 * the local broadcast receiver is registered. The views are bound only later, when the
	 * permission result arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//因为增加了视频通话，所以屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		instance = this;
		super.onCreate(savedInstanceState);
		UiUtil.keepFontSize(this);
		setContentView(R.layout.talkback_layout_incall);
		// Wakes the screen, shows the page over the lock screen and dismisses the keyguard, so an
		// incoming call appears without unlocking.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// mCurCallId takes the same id that answer later uses as the account display name.
		if (getIntent() != null) {
			callAccount = getIntent().getStringExtra("callAccount");
			registAccount = getIntent().getStringExtra("registAccount");
			callId = getIntent().getStringExtra("callId");
			sourceTalkbackLogo = getIntent().getStringExtra("sourceLogo");
			sourceName = getIntent().getStringExtra("sourceName");
			sipInfo = getIntent().getStringExtra("sipInfo");
			this.mCurCallId = callId;
			TalkbackLog.e(TAG, "onCreate callAccount:" + this.callAccount
							+ " callId:" + this.callId 
							+ " sourceTalkbackLogo:" + this.sourceTalkbackLogo
							+ " sourceName:" + this.sourceName + " ");
		}
		
		// The hangup callback is registered only when TalkBackApi has none yet. It only tells the
		// server, so a busy notice for another call leaves the call on this screen alone. onDestroy
		// drops it again, so it does not keep this screen alive.
		if (TalkBackApi.getInstance(this).getHangupCallBack() == null) {
			// Forwards to TalkBackHelper with the application context rather than this activity's
			// context.
			mHangupCallBack = new TalkBackApi.NoticeServiceHangupCallBack() {
				@Override
				public void notice(String callId, int callType,
						String msg) {
					TalkBackHelper.noticeServiceHangupCall(getApplicationContext(), callId, callType, msg);
				}
			};
			TalkBackApi.getInstance(this).addNoticeServiceHangupCallBack(mHangupCallBack);
		}
		
		// 控制权限申请
		initPermission(this);

		// The receiver is removed again in onDestroy through unregisteBroadcast.
		registeBroadcast();
	}

	/**
	 * Stops the notice manager's ringtone. answer calls it first.
	 */
	private void closeRing() {
		NoticeManager.getNoticeManager().stopRingtone();
	}
	
	/**
	 * Called from finish, onBackPressed and onDestroy, so it can run several times for one page.
	 * The receiver's static callNotify is released only when it is set.
	 */
	private void cancelNotification() {
		NoticeManager.getNoticeManager().stopNotice();
		if (CallMessageReceiver.callNotify != null) {
			CallMessageReceiver.callNotify.release();
		}
	}
	
	/**
	 * Only the local calling action reaches mBroadcastReceiver. The final argument is passed to
	 * BroadcastHelper as given.
	 */
	private void registeBroadcast() {
		
		IntentFilter intentFilter = new IntentFilter("com.talleno.push.calling.local");
		
		BroadcastHelper.registerReceiver(this, mBroadcastReceiver,
				intentFilter, true);
	}

	private void unregisteBroadcast() {
		BroadcastHelper.unregisterReceiver(this, mBroadcastReceiver);
	}
	
	/**
	 * Handles a hangup pushed by the peer as a local broadcast. The calling type defaults to 1
	 * when the extra is missing. Only type 1 carrying this page's call id ends the call: it shows
	 * a toast, stops the voice and calls hangUp, which notifies the server. Other types and other
	 * ids are ignored.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case "com.talleno.push.calling.local":
				
				int type = intent.getIntExtra("calling", 1);

				MerchantCallMessage merchantCallMessage = (MerchantCallMessage) intent
						.getSerializableExtra("data");
				if (type == 1) {
					TalkbackLog.i(TAG, "cgj CallMessageReceiver TYPE_CALLED 111 merchantCallMessage:" + merchantCallMessage.toString() + " mCurCallId:" + mCurCallId);
					// A different id means the push concerns another call, so this page keeps
					// ringing or talking.
					if (mCurCallId.equals(merchantCallMessage.getCallId())) {
						Toast.makeText(InCallActivity.this,
								"对方已经挂断", Toast.LENGTH_LONG).show();
						TalkBackHelper.stopVoice();
						hangUp(HANG_UP_INDEX, null);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Set when the core reports Error. On the release that follows, the chat room is left in place
	 * and the flag is cleared.
	 */
	private volatile boolean mCallErrorFlag = false; // 通话是否错误
	/**
	 * Read together with remoteCameraOpenFlag when the local camera is closed. Both true means
	 * only the preview is hidden; otherwise the page turns into a voice call.
	 */
	private volatile boolean mInCallRemoteCamerFlag = true; // 对方是否开启了摄像头 开启
	/**
	 * Cleared when the peer sends "camera_close". Camera clicks then take the branch that swaps
	 * the whole page between the voice avatar and full-screen local video.
	 */
	private volatile boolean mInCallRemoteCamerPrmFlag = true; // 对方是否有权限使用摄像头
	/**
	 * Posts to the activity through SafeHandler. onDestroy removes the pending hangup and timeout
	 * messages and then sets this to null.
	 */
	public Handler mHandler = new MyHandler(this);
	/**
	 * Requests the talkback permission set and maps the combined result to the three static flags.
	 * RxPermissions emits true only when every permission was granted. On a partial grant,
	 * camera-only or audio-only continues with one flag set, and any other mix shows a toast and
	 * finishes. An error from the request also finishes the page. Only a path that continues
	 * reaches initIncallInfo.
	 */
	private void initPermission(Context context) {
		RxPermissions rxPermissions = new RxPermissions(this);
		rxPermissions
				.request(TalkBackPermission.getTalkBackAppPermission())
				.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean granted) {
						if (!granted) {
							
							boolean cameraPermissionFlag = rxPermissions.
									isGranted(Manifest.permission.CAMERA);
							boolean readPhoneStatePermissionFlag = rxPermissions.
									isGranted(Manifest.permission.READ_PHONE_STATE);
							boolean changeWifiStatePermissionFlag = rxPermissions.
									isGranted(Manifest.permission.CHANGE_WIFI_STATE);
							boolean recodeAudioPermissionFlag = rxPermissions.
									isGranted(Manifest.permission.RECORD_AUDIO);
							boolean writeExternalStoragePermissionFlag = rxPermissions.
									isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
							boolean wakeLockPermissionFlag = rxPermissions.
									isGranted(Manifest.permission.WAKE_LOCK);
							
							// The base group counts as present when any one of these four
							// permissions is granted, because they are OR-ed. Example: with only
							// WAKE_LOCK, camera granted and audio denied, the page continues as a
							// camera-only call.
							boolean basePermissionFlag = readPhoneStatePermissionFlag | changeWifiStatePermissionFlag 
									| writeExternalStoragePermissionFlag | wakeLockPermissionFlag;												
							
							// Camera and audio both denied, or both granted while some other
							// permission is missing, match neither test and fall to the finish
							// branch.
							if (basePermissionFlag && cameraPermissionFlag && !recodeAudioPermissionFlag) {
								mInCallAllPrmFlag = false;
								mInCallCamerPrmFlag = true;
								mInCallRecordPrmFlag = false;
							} else if (basePermissionFlag && !cameraPermissionFlag && recodeAudioPermissionFlag) {
								mInCallAllPrmFlag = false;
								mInCallRecordPrmFlag = true;
								mInCallCamerPrmFlag = false;
							} else {
								Toast.makeText(context,
										"请到权限管理中心打开相应权限",
										Toast.LENGTH_LONG).show();
								finish();
								return;
							}
						} else {
							mInCallAllPrmFlag = true;
							mInCallCamerPrmFlag = true;
							mInCallRecordPrmFlag = true;
						}
						// Reached in every grant outcome but the finish() above.
						initIncallInfo();
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						throwable.printStackTrace();
						finish();
					}
				});
	}
	
	/**
	 * Runs once per page after the permission check passes. If LinphoneService is not running, it
	 * stores the SIP server from the intent, starts the service and registers a start callback. If
	 * the service is already running and ready, it only saves the account. After that it binds the
	 * views, fills the caller avatar, builds the HTTP service, creates the core listener, posts
	 * the one-minute timeout and starts listening to phone call state.
	 */
	private void initIncallInfo() {
		TalkbackLog.i(TAG, "initincallInfo in");
		if (!Utils.isRunningService(this,
				LinphoneService.class)) {
			setSipInfo(this);
			TalkBackApi.getInstance(this).setAccount(registAccount)
					.startTalkBackService();
			// doRegiste posts MSG_INIT_LINPHONE_INFO. That message refreshes the UI and, if the
			// user answered while the service was starting, attaches the listener and the video
			// window. onDestroy clears this callback only if it is still the one registered.
			mServiceStartCallBack = new TalkBackApi.LinphoneServiceStartCallBack() {
						@Override
						public void doRegiste() {
							mHandler.sendEmptyMessage(MSG_INIT_LINPHONE_INFO);
						}
					};
			TalkBackApi.getInstance(this).addLinphoneServiceStartCallBack(mServiceStartCallBack);

		} else {
			// registAccount is passed as both of the first two arguments. Any exception is printed
			// and setup carries on.
			if (LinphoneService.isReady() && LinphoneManager.getInstance() != null) {
				
				try {
					TalkBackApi.getInstance(this).saveCreatedAccount(registAccount,
							registAccount, SettingsUtils.getLinPhoneHost(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Static, so it is reset for the new page before any surface exists.
		mLocalCameraIsSmall = true;
		TalkbackLog.i(TAG, "initincallInfo 1111");
		// findViewById
		rl_incall_main = (RelativeLayout) findViewById(R.id.rl_incall_main);
		ll_incall_mute = (LinearLayout) findViewById(R.id.ll_incall_mute);
		ll_incall_camera = (LinearLayout) findViewById(R.id.ll_incall_camera);
		ll_incall_speaker = (LinearLayout) findViewById(R.id.ll_incall_speaker);
		ll_incall_change = (LinearLayout) findViewById(R.id.ll_incall_change);
		rl_incall_info_vedio = (RelativeLayout) findViewById(R.id.rl_incall_info_vedio);
		rl_incall_info_audio = (RelativeLayout) findViewById(R.id.rl_incall_info_audio);
		rl_incall_bottom_answer = (RelativeLayout) findViewById(R.id.rl_incall_bottom_answer); 
		rl_incall_bottom = (LinearLayout) findViewById(R.id.rl_incall_bottom);
		tv_incall_name_vedio = (TextView) findViewById(R.id.tv_incall_name_vedio);
		tv_incall_time_vedio = (TextView) findViewById(R.id.tv_incall_time_vedio);
		tv_incall_name_audio = (TextView) findViewById(R.id.tv_incall_name_audio);
		tv_incall_type = (TextView) findViewById(R.id.tv_incall_type);
		tv_incall_hint = (TextView) findViewById(R.id.tv_incall_hint);
		tv_incall_hang_up = (TextView) findViewById(R.id.tv_incall_hang_up);
		tv_incall_answer = (TextView) findViewById(R.id.tv_incall_answer);
		
		tv_incall_answer_hang_up = (TextView) findViewById(R.id.tv_incall_answer_hang_up);
		tv_incall_answer_hang_up.setOnClickListener(this);
		tv_incall_changeToVoice = (TextView) findViewById(R.id.tv_incall_changeToVoice);
		tv_incall_changeToVoice.setOnClickListener(this);
		
		iv_incall_img_load_audio = (MaskedImage) findViewById(R.id.iv_incall_img_load_audio);
		// An empty value and the text "null" both count as no logo. Every path that shows the
		// audio avatar reads this flag.
		imgUrlExist = !TextUtils.isEmpty(sourceTalkbackLogo) && !"null".equals(sourceTalkbackLogo);
		// The avatar and name are filled only with camera or full permission. An audio-only grant
		// leaves them as the layout defines them.
		if (mInCallAllPrmFlag || mInCallCamerPrmFlag) {
			if (imgUrlExist) {
				ImageLoadHelper.loadImage(this,
						iv_incall_img_load_audio,
						sourceTalkbackLogo);
			} else {
				iv_incall_img_load_audio
						.setImageResource(R.drawable.iv_default_image_owner);
			}
			tv_incall_name_audio.setText(sourceName);
		}
		
		// 底部按钮的控制
		iv_incall_mute = (ImageView) findViewById(R.id.iv_incall_mute);
		iv_incall_camera = (ImageView) findViewById(R.id.iv_incall_camera);
		iv_incall_speaker = (ImageView) findViewById(R.id.iv_incall_speaker);
		iv_incall_change = (ImageView) findViewById(R.id.iv_incall_change);
		
		tv_incall_hang_up.setOnClickListener(this);
		tv_incall_answer.setOnClickListener(this);
		
		ll_incall_mute.setOnClickListener(this);
		ll_incall_camera.setOnClickListener(this);
		ll_incall_speaker.setOnClickListener(this);
		ll_incall_change.setOnClickListener(this);
		// From this point onResume and MSG_INIT_LINPHONE_INFO may call refreshUI.
		isInitView = true;
		finishFlag = false;
		mStopCameraFlag = false;
		
		// A client used only by this page. It has an 8 MiB response cache in the app cache
		// directory (8 * 1024 * 1024 = 8388608 bytes), a pool that keeps no idle connections, 5 s
		// read and write timeouts and a 10 s connect timeout.
		OkHttpClient client = new OkHttpClient();
		File sdcache = new File(getCacheDir(), "http");
		int cacheSize = 8 * 1024 * 1024;
		Cache cache = new Cache(sdcache, cacheSize);
		client.setCache(cache);
		client.setConnectionPool(new ConnectionPool(0, 0));
		client.setReadTimeout(5, TimeUnit.SECONDS);
		client.setWriteTimeout(5, TimeUnit.SECONDS);
		client.setConnectTimeout(10, TimeUnit.SECONDS);
		client.interceptors().add(new CustomInterceptor());
		// The base URL is the app host, "/", the API service name and "/merchant/". The trailing
		// slash keeps the merchant segment when Retrofit resolves relative endpoint paths.
		mIncallTalkBackService = 
				new Retrofit.Builder()
				.baseUrl(
						UrlConfig.getAppHost() + "/"
								+ UrlConfig.getAppApiSerName()
								+ "/merchant/")
				.addConverterFactory(CustomGsonConverter.create())
				.addCallAdapterFactory(
						RxJavaCallAdapterFactory.create())
				.client(client)
				.build().create(TalkbackService.class);
		// Core listener for this call. callState records each state, resets the per-call state
		// once the last call is released, and reacts to Error, OutgoingInit, Connected,
		// StreamsRunning and remote updates. textReceived turns chat messages from the peer into
		// handler messages.
		mListener = new LinphoneCoreListenerBase() {
			@Override
			public void callState(LinphoneCore lc, LinphoneCall call,
					LinphoneCall.State state, String message) {
				TalkbackLog.i(TAG, "LinphoneCoreListenerBase callState state:"
						+ state.toString() + " getCallsNb:" + lc.getCallsNb());
				curState = state;
				// Release handling runs only when no calls remain and the state is CallReleased.
				// Several of the values reset here are static, so resetting them keeps their
				// values out of a later call.
				if (LinphoneManager.getLc().getCallsNb() == 0
						&& state == LinphoneCall.State.CallReleased) {
					mIsInCall = false;
					isAnswered = false;
					mStopCameraFlag = false;
					remoteCameraOpenFlag = true;
					mInCallRemoteCamerFlag = true;
					mLocalCameraIsSmall = true;
					TalkbackLog.i(TAG,
							"callState CallReleased finishFlag:" + finishFlag);
					
					LinphoneChatRoom chatRoom = null;
					// After an Error the chat room is left alone and the error flag is cleared.
					// Otherwise the call's chat room is destroyed.
					if (!mCallErrorFlag) {
						chatRoom = LinphoneManager.getChatRoom(); 
						if (chatRoom != null) {
							TalkbackLog.d(TAG, "callState CallReleased chatRoom destroy");
							chatRoom.destroy();
						}
					} else {
						mCallErrorFlag = false;
					}
					curCallTime = 0;
					TalkBackApi.mIsCalling = false;
					// Whichever comes first, this release or the server's hangup reply, posts the
					// single MSG_CANCEL_NOTE.
					if (!finishFlag) {
						finishFlag = true;
						mHandler.sendEmptyMessage(MSG_CANCEL_NOTE);
					}
				} else {
					// Each state is tested in its own if, but only one can match because state has
					// a single value.
					if (state == LinphoneCall.State.Error) {
						mCallErrorFlag = true;
					} if (state == LinphoneCall.State.OutgoingInit) {
						mIsInCall = true;
					} if (state == LinphoneCall.State.Connected) {
						// On connect the peer is told by chat when this side answered by voice and
						// when this side has no camera permission. Both messages can be sent, and
						// neither is sent without a chat room.
						LinphoneChatRoom chatRoom = LinphoneManager.getChatRoom();
						if (chatRoom != null) {
							TalkbackLog.i(TAG, "Connected mIsVoiceAnswerFalg:" + mIsVoiceAnswerFalg 
									+ " mInCallAllPrmFlag:" + mInCallAllPrmFlag + " mInCallCamerPrmFlag:" 
									+ mInCallCamerPrmFlag);
							if (mIsVoiceAnswerFalg) {
								chatRoom.sendMessage("voice_call");
							}
							if(!mInCallAllPrmFlag && !mInCallCamerPrmFlag) {
								chatRoom.sendMessage("camera_close");
							}
						}
					} if (state == LinphoneCall.State.StreamsRunning) {
						toggleMicro();
						toggleSpeaker();
					} if (state == LinphoneCall.State.CallUpdatedByRemote) {

						// Only the video preference is logged; the page does not change on a
						// remote update.
						boolean videoEnabled = LinphonePreferences.instance() .isVideoEnabled();
						TalkbackLog.e(TAG,
								"IncallFragment CallUpdatedByRemote videoEnabled:" + videoEnabled);

					}
				}
			}

			@Override
			public void callEncryptionChanged(LinphoneCore lc, LinphoneCall call,
					boolean encrypted, String authenticationToken) {
				
			}

			@Override
			public void dtmfReceived(LinphoneCore lc, LinphoneCall call, int dtmf) {

			}

			@Override
			public void textReceived(LinphoneCore lc, LinphoneChatRoom cr,
					LinphoneAddress from, String message) {
				
				TalkbackLog.i(TAG, "LinphoneCoreListenerBase textReceived message:" + message);
				
				// "a" is the text this class sends after each local camera change. Here it posts
				// MSG_OPERATING_CAMERA, which flips remoteCameraOpenFlag. "camera_close" marks the
				// peer as having no camera permission, then shows the voice page if this side has
				// no camera either, or local full-screen capture otherwise. Any other text is only
				// logged.
				if ("a".equals(message)) {
					mHandler.sendEmptyMessage(MSG_OPERATING_CAMERA);
				} else if (!"voice_call".equals(message) && "camera_close".equals(message)) {
					TalkbackLog.i(TAG, "textReceived camera_close in mInCallCamerPrmFlag:" + mInCallCamerPrmFlag+ " mInCallAllPrmFlag:" + mInCallAllPrmFlag);
					mInCallRemoteCamerPrmFlag = false;
					if (!mInCallCamerPrmFlag && !mInCallAllPrmFlag) {
						mHandler.sendEmptyMessage(MSG_NOTIFY_SHOW_VOICE_PAGE);
					} else {
						mHandler.sendEmptyMessage(MSG_NOTIFY_SHOW_FULL_CAPTURE);
					}
				} 
			}
		};
		// Allows hangUp to act for this page.
		isHangup = false;
		boolean curIsWifi = NetUtils.isWifi(this);
		// On mobile data a traffic hint is shown; on Wi-Fi the layout's own text stays.
		if (!curIsWifi) {
			tv_incall_hint.setText("当前为手机网络，将消耗少量手机流量");
		}
		// 1 * 60 * 1000 = 60000 ms. If no answer or hangup removes it first, MSG_INCALL_TIME_OUT
		// stops the ringing and hangs up with the timeout index.
		mHandler.sendEmptyMessageDelayed(MSG_INCALL_TIME_OUT, 1 * 60 * 1000);
		
		// Only the off-hook event acts on this call: it hangs it up. Ringing and hangup events of
		// a regular phone call do nothing.
		mPhoneListener = new PhoneListener();
        mPhoneListener.addListener(this);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Parses sipInfo as host, port and transport and saves them through SettingsUtils. An empty
	 * value, the text "null" or any value containing "null" is skipped. Only "UDP" and "udp" store
	 * protocol "1"; "TCP", "tcp" and anything else, "Udp" included, store "0". Example:
	 * "host_5060_udp" saves host, 5060 and "1". With fewer than three parts, indexing the array
	 * throws before anything is saved, and the catch prints the error.
	 */
	private void setSipInfo(Context ctx) {
		try {
			TalkbackLog.i(TAG, "setSipInfo sipInfo:" + sipInfo);
			if (TextUtils.isEmpty(sipInfo) || "null".equals(sipInfo) || sipInfo.contains("null")) {
				TalkbackLog.e(TAG, "setSipInfo sipInfo is null");
				return ;
			}
			String sipIp = null;
			String sipPort = null;
			String sipConnectWay = null; 
			String[] sipInfos = sipInfo.split("_");
			if (sipInfos.length > 0) {
				sipIp = sipInfos[0];
				sipPort = sipInfos[1];
				sipConnectWay = sipInfos[2];
				TalkbackLog.i(TAG, "setSipInfo sipIp:" + sipIp + " sipPort:" + sipPort + " sipConnectWay:" + sipConnectWay);
				SettingsUtils.setLinPhoneIP(ctx, sipIp);
				SettingsUtils.setLinPhonePort(ctx, sipPort);
				if ("UDP".equals(sipConnectWay) || "udp".equals(sipConnectWay)) {
					SettingsUtils.setLinphoneProtype(ctx, "1");
				} else if ("TCP".equals(sipConnectWay) || "tcp".equals(sipConnectWay)) {
					SettingsUtils.setLinphoneProtype(ctx, "0");
				} else {
					SettingsUtils.setLinphoneProtype(ctx, "0");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Every close path through MSG_CANCEL_NOTE or the timeout reaches this method, which also
	 * stops the incoming-call notice after finishing.
	 */
	@Override
	public void finish() {
		super.finish();
		cancelNotification();
	}
	
	private void setVideoEnable(boolean enable) {
		LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
		if (call != null) {
			LinphoneCallParams params = call.getCurrentParamsCopy();
			params.setVideoEnabled(enable);
		}
	}
	
	/**
	 * Re-applies visibility from the live call parameters once the call is answered. Without video
	 * it shows the audio page and the answered controls. With video it shows both surfaces and
	 * hides or shows the controls by mInCallShowButtonFlag, restarting the countdown when they are
	 * shown. If the call is not answered or there is no current call, nothing changes. The two
	 * surfaces must exist, and answer creates them through enLargeCaptureView.
	 */
	private void refreshUI() {
		if (isAnswered) {
			iv_incall_speaker.setSelected(true);
			LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
			if (call != null) {
				LinphoneCallParams params = call.getCurrentParamsCopy();
				boolean isVideoEnable = params.getVideoEnabled();
				if (!isVideoEnable) {
					mVideoView.setVisibility(View.GONE);
					TalkbackLog.i(TAG, "refreshUI !isVideoEnable sv_incall_videoCaptureSurface gone");
					sv_incall_videoCaptureSurface.setVisibility(View.GONE);
					rl_incall_info_vedio.setVisibility(View.GONE);
					rl_incall_info_audio.setVisibility(View.VISIBLE);
					rl_incall_bottom.setVisibility(View.GONE);
					rl_incall_bottom_answer.setVisibility(View.VISIBLE);
				} else {
					mVideoView.setVisibility(View.VISIBLE);
					TalkbackLog.i(TAG, "refreshUI isVideoEnable sv_incall_videoCaptureSurface VISIBLE");
					sv_incall_videoCaptureSurface.setVisibility(View.VISIBLE);
					rl_incall_info_audio.setVisibility(View.GONE);
					rl_incall_bottom.setVisibility(View.GONE);
					// On the voice page neither branch matches, so the answered controls and the
					// video info keep their current state.
					if (!mIsInCallVoiceCall && !mInCallShowButtonFlag) {
						rl_incall_bottom_answer.setVisibility(View.GONE);
						rl_incall_info_vedio.setVisibility(View.GONE);
					} else if (!mIsInCallVoiceCall && mInCallShowButtonFlag) {
						rl_incall_bottom_answer.setVisibility(View.VISIBLE);
						rl_incall_info_vedio.setVisibility(View.VISIBLE);
						mInCallShowButtonCount = TalkBackHelper.SHOWBUTTONTIME;
					} 
				}
			}
		}
	}
	/**
	 * Local camera preview surface. It is static, replaced by enLargeCaptureView and by the
	 * preview-ready callback, and set to null in onDestroy.
	 */
	private static SurfaceView sv_incall_videoCaptureSurface = null;
	/**
	 * The surface passed as preview is drawn on top and serves as the small window.
	 * enLargeCaptureView passes the two surfaces in either order.
	 */
	private void fixZOrder(SurfaceView video, SurfaceView preview) {
		video.setZOrderOnTop(false);
		preview.setZOrderOnTop(true);
		preview.setZOrderMediaOverlay(true); // Needed to be able to display control layout over
	}
	
	/**
	 * Holder of the current capture surface. enLargeCaptureView sets its type to push buffers.
	 */
	private SurfaceHolder mHolder = null;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Holder of the remote video view, taken in enLargeCaptureView.
	 */
	private SurfaceHolder mVideoHolder = null;
	/**
	 * Routes every click on the page. Each button press restarts the control countdown. Speaker
	 * and mute toggle the core and keep the state in the icon's selected flag. The camera button
	 * takes one of several paths, chosen by voice answer, permissions and the peer's camera state.
	 * Taps on the two surfaces either swap the large and small video or show and hide the
	 * controls.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_incall_hang_up || id == R.id.tv_incall_answer_hang_up) {
			mInCallShowButtonCount = TalkBackHelper.SHOWBUTTONTIME;
			hangUp(HANG_UP_INDEX, null);
		} else if (id == R.id.tv_incall_answer) {  //视频接听按钮
			mInCallShowButtonCount = TalkBackHelper.SHOWBUTTONTIME;
			answer(true);
		} else if (id == R.id.tv_incall_changeToVoice) { //切换到语音接听
			mInCallShowButtonCount = TalkBackHelper.SHOWBUTTONTIME;
			answer(false);
		} else if (id == R.id.ll_incall_speaker) {
			mInCallShowButtonCount = TalkBackHelper.SHOWBUTTONTIME;
			if (LinphoneManager.getLc() != null) {
				// The speaker icon's selected state is the only record of the speaker setting, and
				// answer starts it selected.
				boolean speakerSelected = iv_incall_speaker.isSelected();
				if (speakerSelected) { // 关闭扬声器
					LinphoneManager.getLc().enableSpeaker(false);
					iv_incall_speaker.setSelected(false);
				} else { // 开启扬声器
					LinphoneManager.getLc().enableSpeaker(true);
					iv_incall_speaker.setSelected(true);
				}
			}
		} else if (id == R.id.ll_incall_camera) {
			mInCallShowButtonCount = TalkBackHelper.SHOWBUTTONTIME;
			if (LinphoneManager.getLc() != null) {
				TalkbackLog.i(TAG, "onClick mIsVoiceAnswerFalg:" + mIsVoiceAnswerFalg);
				// After a voice answer the camera cannot be switched on. The button stays selected
				// and dimmed, at alpha 77 of 255, about 30%.
				if (mIsVoiceAnswerFalg) {
					iv_incall_camera.setSelected(true);
					iv_incall_camera.getBackground().setAlpha(77);
				} else {
					// Selected means the camera is currently on, so this click turns it off.
					openCamcerFlag = iv_incall_camera.isSelected();
					TalkbackLog.i(TAG, "onClick openCamcerFlag:" + openCamcerFlag + " mInCallRecordPrmFlag:" + mInCallRecordPrmFlag
							+ " remoteCameraOpenFlag:" + remoteCameraOpenFlag + " mInCallRemoteCamerFlag:" + mInCallRemoteCamerFlag
							+ " mInCallAllPrmFlag:" + mInCallAllPrmFlag
							+ " mInCallCamerPrmFlag:" + mInCallCamerPrmFlag);
					// With an audio-only grant neither flag is set and the click does nothing
					// further.
					if (mInCallAllPrmFlag  || mInCallCamerPrmFlag) {
						// The peer has no camera: closing detaches the remote video and shows the
						// voice avatar page, and opening shows local capture full screen. In both
						// cases "a" is sent to the peer afterwards.
						if (!mInCallRemoteCamerPrmFlag) { // 对方没有摄像头权限
							if (openCamcerFlag) { // 切换为语音页面
								openCamcerFlag = false;
								iv_incall_camera.setSelected(false);
								mIsInCallVoiceCall = true;
								if (mAndroidVideoWindowImpl != null) {
									synchronized (mAndroidVideoWindowImpl) {
										LinphoneManager.getLc().setVideoWindow(null);
									}
								}
								if (mVideoView != null) {
									((GLSurfaceView) mVideoView).onPause();
								}
								rl_incall_info_audio.setVisibility(View.VISIBLE);
								
								if (imgUrlExist) {
									ImageLoadHelper.loadImage(this,
											iv_incall_img_load_audio,
											sourceTalkbackLogo);
								} else {
									iv_incall_img_load_audio
											.setImageResource(R.drawable.iv_default_image_owner);
								}
								tv_incall_name_audio.setText(sourceName);
								tv_incall_hint.setVisibility(View.GONE);
								
								mVideoView.setVisibility(View.INVISIBLE);
								sv_incall_videoCaptureSurface.setVisibility(View.GONE);
								rl_incall_info_vedio.setVisibility(View.GONE);
							} else { // 全屏显示本地画面
								openCamcerFlag = true;
								iv_incall_camera.setSelected(true);
								rl_incall_info_vedio.setVisibility(View.VISIBLE);
								rl_incall_info_audio.setVisibility(View.GONE);
								
								sv_incall_videoCaptureSurface.setVisibility(View.VISIBLE);
								TalkBackHelper.showFullScreen(sv_incall_videoCaptureSurface);
							} 
							LinphoneChatRoom chatRoom = LinphoneManager.getChatRoom();
							if (chatRoom != null) {
								chatRoom.sendMessage("a");
							}
						} else {
							if (openCamcerFlag) { // 关闭本地摄像头
								openCamcerFlag = false;
								iv_incall_camera.setSelected(false);
								
								// If the peer still sends video, only the local preview is
								// detached and hidden. Otherwise the page turns into a voice call.
								if (remoteCameraOpenFlag && mInCallRemoteCamerFlag) {
									if (mAndroidVideoWindowImpl != null) {
										synchronized (mAndroidVideoWindowImpl) {
											LinphoneManager.getLc().setPreviewWindow(null);
										}
									}
									
									sv_incall_videoCaptureSurface.setVisibility(View.INVISIBLE);
								} else { // 更换为语音时
									mIsInCallVoiceCall = true;
									if (mAndroidVideoWindowImpl != null) {
										synchronized (mAndroidVideoWindowImpl) {
											LinphoneManager.getLc().setVideoWindow(null);
										}
									}
									if (mVideoView != null) {
										((GLSurfaceView) mVideoView).onPause();
									}
									rl_incall_info_audio.setVisibility(View.VISIBLE);
									
									if (imgUrlExist) {
										ImageLoadHelper.loadImage(this,
												iv_incall_img_load_audio,
												sourceTalkbackLogo);
									} else {
										iv_incall_img_load_audio
												.setImageResource(R.drawable.iv_default_image_owner);
									}
									tv_incall_name_audio.setText(sourceName);
									tv_incall_hint.setVisibility(View.GONE);
									
									mVideoView.setVisibility(View.INVISIBLE);
									sv_incall_videoCaptureSurface.setVisibility(View.GONE);
									rl_incall_info_vedio.setVisibility(View.GONE);
									
									// Two passes, after 1 s and after 3 s. Each turns video off in
									// a copy of the call parameters and calls updateCall only if
									// video is still on, then applies the speaker and mute icon
									// states to the core again. Once the first pass takes effect,
									// the second finds video off and does nothing.
									mHandler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											if (LinphoneManager.getLc() != null) {
												LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
												if (call != null) {
													LinphoneCallParams params = call.getCurrentParamsCopy();
													if (params.getVideoEnabled()) {
														params.setVideoEnabled(false);
														LinphoneManager.getLc().updateCall(call, params);
														if (iv_incall_speaker.isSelected()) {
															LinphoneManager.getLc().enableSpeaker(true);
														} else {
															LinphoneManager.getLc().enableSpeaker(false);
														}
														
														if (iv_incall_mute.isSelected()) {
															LinphoneManager.getLc().muteMic(true);
														} else {
															LinphoneManager.getLc().muteMic(false);
														}
													}
												}
											}			
										}
									}, 1 * 1000);

									mHandler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											if (LinphoneManager.getLc() != null) {
												LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
												if (call != null) {
													LinphoneCallParams params = call.getCurrentParamsCopy();
													if (params.getVideoEnabled()) {
														params.setVideoEnabled(false);
														LinphoneManager.getLc().updateCall(call, params);
														if (iv_incall_speaker.isSelected()) {
															LinphoneManager.getLc().enableSpeaker(true);
														} else {
															LinphoneManager.getLc().enableSpeaker(false);
														}
														
														if (iv_incall_mute.isSelected()) {
															LinphoneManager.getLc().muteMic(true);
														} else {
															LinphoneManager.getLc().muteMic(false);
														}
													}
												}
											}			
										}
									}, 3 * 1000);
								} 
								// After a close in either branch the peer receives "a". When this
								// class receives that text, it handles it as MSG_OPERATING_CAMERA.
								LinphoneChatRoom chatRoom = LinphoneManager.getChatRoom();
								if (chatRoom != null) {
									chatRoom.sendMessage("a");
								}
							} else { // 开启本地摄像头
								iv_incall_camera.setSelected(true);
								openCamcerFlag = true;
								mIsInCallVoiceCall = false;
								
								// If the peer's video is on, the preview is attached again as the
								// small window. If it is off, local capture fills the screen and
								// video is asked for again through the timed passes below.
								if (remoteCameraOpenFlag) {
									if (mAndroidVideoWindowImpl != null) {
										synchronized (mAndroidVideoWindowImpl) {
											LinphoneManager.getLc().setPreviewWindow(sv_incall_videoCaptureSurface);
										}
									}
									
									sv_incall_videoCaptureSurface.setVisibility(View.VISIBLE);
									TalkBackHelper.showSmallVedio(this, sv_incall_videoCaptureSurface);
								} else {
									rl_incall_info_vedio.setVisibility(View.VISIBLE);
									rl_incall_info_audio.setVisibility(View.GONE);
									sv_incall_videoCaptureSurface.setVisibility(View.VISIBLE);
									TalkBackHelper.showFullScreen(sv_incall_videoCaptureSurface);
									
									// Same two delayed passes as the close branch; here the update
									// runs only while the call still reports video disabled.
									mHandler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											if (LinphoneManager.getLc() != null) {
												LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
												if (call != null) {
													LinphoneCallParams params = call.getCurrentParamsCopy();
													if (!params.getVideoEnabled()) {
														params.setVideoEnabled(true);
														LinphoneManager.getLc().updateCall(call, params);
														if (iv_incall_speaker.isSelected()) {
															LinphoneManager.getLc().enableSpeaker(true);
														} else {
															LinphoneManager.getLc().enableSpeaker(false);
														}
														
														if (iv_incall_mute.isSelected()) {
															LinphoneManager.getLc().muteMic(true);
														} else {
															LinphoneManager.getLc().muteMic(false);
														}
													}
												}
											}			
										}
									}, 1 * 1000);

									mHandler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											if (LinphoneManager.getLc() != null) {
												LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
												if (call != null) {
													LinphoneCallParams params = call.getCurrentParamsCopy();
													if (!params.getVideoEnabled()) {
														params.setVideoEnabled(true);
														LinphoneManager.getLc().updateCall(call, params);
														if (iv_incall_speaker.isSelected()) {
															LinphoneManager.getLc().enableSpeaker(true);
														} else {
															LinphoneManager.getLc().enableSpeaker(false);
														}
														
														if (iv_incall_mute.isSelected()) {
															LinphoneManager.getLc().muteMic(true);
														} else {
															LinphoneManager.getLc().muteMic(false);
														}
													}
												}
											}			
										}
									}, 3 * 1000);
								}
								LinphoneChatRoom chatRoom = LinphoneManager.getChatRoom();
								if (chatRoom != null) {
									chatRoom.sendMessage("a");
								}
							}
						}
					}
				}
			}
		} else if (id == R.id.ll_incall_change) {
			// After a voice answer the switch button is only deselected; otherwise the next camera
			// is selected.
			mInCallShowButtonCount = TalkBackHelper.SHOWBUTTONTIME;
			if (LinphoneManager.getLc() != null) {
				if (mIsVoiceAnswerFalg) {
					ll_incall_change.setSelected(false);
				} else {
					changeCamera();
				}
			}
		} else if (id == R.id.ll_incall_mute) {
			mInCallShowButtonCount = TalkBackHelper.SHOWBUTTONTIME;
			if (LinphoneManager.getLc() != null) {
				// The mute icon's selected state mirrors the mic: selected means muted.
				boolean micMuted = iv_incall_mute.isSelected();

				if (micMuted) {
					LinphoneManager.getLc().muteMic(false);
					iv_incall_mute.setSelected(false);
				} else {
					LinphoneManager.getLc().muteMic(true);
					iv_incall_mute.setSelected(true);
				}
			}
		} else if (id == R.id.sv_incall_videoCaptureSurface) {
			// Acts only after answering. When the local preview is small and the peer's video is
			// on, the views swap so the local view becomes large. When the local view is already
			// large, the tap hides or shows the controls, and -1 makes the next tick keep them
			// hidden.
			TalkbackLog.i(TAG, "InCallActivity onClick sv_incall_videoCaptureSurface mLocalCameraIsSmall:" + mLocalCameraIsSmall);
			
			if (isAnswered) {
				if (mLocalCameraIsSmall && remoteCameraOpenFlag) {
					//小图显示本地，大图显示对方,点击调换显示
					enLargeCaptureView(this, true);
				} else if (!mLocalCameraIsSmall) { //大图显示本地，小图显示对方,显示和隐藏对方界面上的底部布局和top布局
					if (!mIsInCallVoiceCall && mInCallShowButtonFlag) {
						rl_incall_bottom_answer.setVisibility(View.GONE);
						rl_incall_info_vedio.setVisibility(View.GONE);
						mInCallShowButtonFlag = false;
						mInCallShowButtonCount = -1;	
					} else if (!mIsInCallVoiceCall && !mInCallShowButtonFlag){
						rl_incall_bottom_answer.setVisibility(View.VISIBLE);
						rl_incall_info_vedio.setVisibility(View.VISIBLE);
						mInCallShowButtonFlag = true;
						mInCallShowButtonCount = TalkBackHelper.SHOWBUTTONTIME;
					}
				} 
			}
		} else if (id == R.id.sv_incall_videoSurface) {
			// Mirror of the capture-surface tap for the remote view. When the local view is large
			// and the peer's video is on, tapping the small remote view swaps them back.
			if (isAnswered) {
				TalkbackLog.i(TAG, "InCallActivity onClick video_suface_GV mLocalCameraIsSmall:" + mLocalCameraIsSmall);
				if (!mLocalCameraIsSmall && remoteCameraOpenFlag) {
					//大图显示本地，小图显示对方,点击调换显示
					enLargeCaptureView(this, false);
				} else if (mLocalCameraIsSmall) {//小图显示本地，大图显示对方,显示和隐藏对方界面上的底部布局和top布局
					
					if (!mIsInCallVoiceCall && mInCallShowButtonFlag) {
						rl_incall_bottom_answer.setVisibility(View.GONE);
						rl_incall_info_vedio.setVisibility(View.GONE);
						mInCallShowButtonFlag = false;
						mInCallShowButtonCount = -1;
					} else if (!mIsInCallVoiceCall && !mInCallShowButtonFlag){
						rl_incall_bottom_answer.setVisibility(View.VISIBLE);
						rl_incall_info_vedio.setVisibility(View.VISIBLE);
						mInCallShowButtonFlag = true;
						mInCallShowButtonCount = TalkBackHelper.SHOWBUTTONTIME;
					}
				}
			}
		}
	}

	
	/**
	 * Moves to the next camera index, wrapping at the camera count, updates the call and attaches
	 * the preview again. Example: with 2 cameras and device 1 in use, (1 + 1) % 2 = 0. With no
	 * cameras the modulo by zero throws ArithmeticException, which is logged before any device is
	 * set.
	 */
	private void changeCamera() {
		try {
			int videoDeviceId = LinphoneManager.getLc().getVideoDevice();
			videoDeviceId = (videoDeviceId + 1)
					% AndroidCameraConfiguration.retrieveCameras().length;
			LinphoneManager.getLc().setVideoDevice(videoDeviceId);
			CallManager.getInstance().updateCall();
			if (sv_incall_videoCaptureSurface != null) {
				LinphoneManager.getLc().setPreviewWindow(sv_incall_videoCaptureSurface);
			}
		} catch (ArithmeticException ae) {
			TalkbackLog.e(TAG, "Cannot swtich camera : no camera");
		}
	}

	/**
	 * Acts once per page, guarded by isHangup. It clears the answered state and the talk time,
	 * cancels the ring timeout and terminates the current core call if there is one. It then
	 * either tells the server with call type 2 and lets the reply close the page, or, for the
	 * timeout index, finishes at once. Callers are the hangup buttons, the peer-hangup broadcast,
	 * MSG_HANGUP, the timeout and an off-hook regular call.
	 */
	private void hangUp(int index, String mPara) {
		if (!isHangup) {
			isAnswered = false;
			isHangup = true;
			curCallTime = 0;
			if (mHandler.hasMessages(MSG_INCALL_TIME_OUT)) {
				mHandler.removeMessages(MSG_INCALL_TIME_OUT);
			}
			LinphoneCore lc = LinphoneManager.getLc();
			if (lc != null) {
				if (lc.getCurrentCall() != null) {
					lc.terminateCall(lc.getCurrentCall());
				}
			}
			TalkbackLog.i(TAG, "hangUp index:" + index);
			if (index != HANG_UP_TIME_OUT) {
				noticeServiceHangupCall(this, mCurCallId, 2, "hangUp");
			} else {
				// 超时走这里
				finish();
			}
		}
		
	}

	/**
	 * Sends the hangup to the server on the io scheduler and handles the result on the main
	 * thread. A success, a failed response and a network error all end the same way: the talk time
	 * and the global calling flag are reset and MSG_CANCEL_NOTE is posted once through finishFlag.
	 * The page therefore closes whatever the server answers.
	 */
	private void noticeServiceHangupCall(final Context ctx, final String callId, int callType, String msg) {
		mIncallTalkBackService
		.callShutdown(
				new MerchantHangupReqeuest(callId, callType, msg))
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(
				new CHttpBaseAction<BaseResponse>(ctx) {

					@Override
					public void onSuccessedCall(
							BaseResponse response) {
						TalkbackLog.i(TAG, "noticeServiceHangupCall  onSuccessedCall response:" + response.toString());
						curCallTime = 0;
						TalkBackApi.mIsCalling = false;
						if (!finishFlag) {
							
							finishFlag = true;
							
							mHandler.sendEmptyMessage(MSG_CANCEL_NOTE);
						}
					}

					@Override
					public void onFailedCall(
							BaseResponse response) {
						TalkbackLog.i(TAG, "noticeServiceHangupCall  onFailedCall response:" + response.toString());
						curCallTime = 0;
						TalkBackApi.mIsCalling = false;
						if (!finishFlag) {
							finishFlag = true;
							mHandler.sendEmptyMessage(MSG_CANCEL_NOTE);
						}
					}

				},
				new Action1<Throwable>() {
					@Override
					public void call(
							Throwable throwable) {
						// network error
						curCallTime = 0;
						TalkBackApi.mIsCalling = false;
						if (!finishFlag) {
							finishFlag = true;
							mHandler.sendEmptyMessage(MSG_CANCEL_NOTE);
						}
						throwable.printStackTrace();
					}
				});
	}

	/**
	 * Returns the cached window, or builds one around the current remote view and capture surface.
	 * When the rendering surface is ready, its listener sets the core video window and stores the
	 * surface in mVideoView. When the preview surface is ready, it stores it and sets the core
	 * preview window. When a surface is destroyed, the listener detaches it.
	 */
	private AndroidVideoWindowImpl getVideoWindowImpl() {
		if (mAndroidVideoWindowImpl != null) {
			return mAndroidVideoWindowImpl;
		} else {
			TalkbackLog.i(TAG, "getVideoWindowImpl in");
			mAndroidVideoWindowImpl = new AndroidVideoWindowImpl(mVideoView, sv_incall_videoCaptureSurface,
					new AndroidVideoWindowImpl.VideoWindowListener() {
				@Override
				public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
					LinphoneManager.getLc().setVideoWindow(vw);
					// Later visibility changes and GL pause and resume calls use the surface the
					// window reports here.
					InCallActivity.mVideoView =  surface;
				}
				@Override
				public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
					LinphoneCore lc = LinphoneManager.getLc();
					if (lc != null) {
						lc.setVideoWindow(null);
					}
				}
				@Override
				public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
					sv_incall_videoCaptureSurface = surface;
					LinphoneManager.getLc().setPreviewWindow(
							sv_incall_videoCaptureSurface);
				}
				@Override
				public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
					LinphoneManager.getLc().setPreviewWindow(null);
				}
			});
			TalkbackLog.i(TAG, "getVideoWindowImpl out");
			return mAndroidVideoWindowImpl;
		} 
	}
	
	/**
	 * Remote video view, a GL2JNIView created in enLargeCaptureView. It is static and cast to
	 * GLSurfaceView for pause and resume.
	 */
	private static SurfaceView mVideoView = null;
	/**
	 * Binds both surfaces to the core. It is static, used as the lock around each video-window
	 * change in this class, and released in onDestroy.
	 */
	private static AndroidVideoWindowImpl mAndroidVideoWindowImpl;
	
	/**
	 * Answers by placing an outgoing SIP call to callAccount, as video or voice. It stops the ring
	 * and the timeout, builds the two surfaces with the remote view large, attaches the listener
	 * and the video window, and sets the page and button states. It then names the default account
	 * after the call id, sets the video preference, dials and starts the one-second timer. If
	 * there is no core, it shows a toast and closes the page 2 s later.
	 */
	private void answer(Boolean isVideoCallFlag) {
		closeRing(); // 关闭铃声
		if (mHandler.hasMessages(MSG_INCALL_TIME_OUT)) {
			mHandler.removeMessages(MSG_INCALL_TIME_OUT);
		}
		TalkbackLog.i(TAG, "answer 111 isAnswered = " + isAnswered);
		isAnswered = true;
		// True for a voice answer. Stored for the Connected callback and for the camera and switch
		// buttons.
		mIsVoiceAnswerFalg = !isVideoCallFlag;
		LinphoneCore lc = LinphoneManager
				.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			// Passing false keeps the local preview small and the remote view full screen. The
			// call also creates mVideoView and the capture surface that the code below uses.
			enLargeCaptureView(this, false);
		
			lc.addListener(mListener);
			TalkbackLog.i(TAG, "answer 222 ");
			if (mAndroidVideoWindowImpl != null) {
				synchronized (mAndroidVideoWindowImpl) {
					TalkbackLog.i(TAG, "answer 222 ");
					lc.setVideoWindow(mAndroidVideoWindowImpl);
				}
			}
			
			mIsInCallVoiceCall = !isVideoCallFlag;
			
			if (isVideoCallFlag) { // 视频接听
				mVideoView.setVisibility(View.VISIBLE);
				TalkbackLog.i(TAG, "answer isVideoCallFlag sv_incall_videoCaptureSurface VISIBLE");
				sv_incall_videoCaptureSurface.setVisibility(View.VISIBLE);
				
				rl_incall_info_vedio.setVisibility(View.VISIBLE);
				rl_incall_info_audio.setVisibility(View.GONE);
				rl_incall_bottom.setVisibility(View.GONE);
				rl_incall_bottom_answer.setVisibility(View.VISIBLE);
				iv_incall_camera.setSelected(false);
			} else {  // 语音接听
				mVideoView.setVisibility(View.GONE);
				TalkbackLog.i(TAG, "answer !isVideoCallFlag sv_incall_videoCaptureSurface VISIBLE");
				sv_incall_videoCaptureSurface.setVisibility(View.GONE);
				rl_incall_info_vedio.setVisibility(View.GONE);
				rl_incall_info_audio.setVisibility(View.VISIBLE);
				rl_incall_bottom.setVisibility(View.GONE);
				rl_incall_bottom_answer.setVisibility(View.VISIBLE);
				iv_incall_camera.setSelected(true);
				iv_incall_camera.getBackground().setAlpha(77);
				
				iv_incall_change.setSelected(true);
				iv_incall_change.getBackground().setAlpha(77);
			}
			tv_incall_name_vedio.setText(sourceName);
			iv_incall_mute.setSelected(false);
			// The final camera icon state depends only on permissions: selected with camera or
			// full permission, not selected otherwise. This overrides the choice made above in
			// both answer modes.
			if (!mInCallAllPrmFlag && !mInCallCamerPrmFlag) {
				iv_incall_camera.setSelected(false);
			} else {
				iv_incall_camera.setSelected(true);
			}
			iv_incall_speaker.setSelected(true);
			TalkbackLog.i(TAG, "answer 333 ");
			LinphoneManager.getInstance().stopRinging();
			LinphonePreferences pref = LinphonePreferences.instance();
			String displayName = callId; // 定义用户显示名字
			int defaultAccountIndex = 0;
			// Account index 0 is made the default and given the call id as display name before
			// dialing.
			pref.setDefaultAccount(defaultAccountIndex);
			TalkbackLog.i(TAG, "answer 444 ");
			pref.setAccountDisplayName(defaultAccountIndex, displayName);
			TalkbackLog.i(TAG, "answer 555 isVideoCallFlag:" + isVideoCallFlag);
			// Decides whether the call about to be placed offers video.
			pref.setInitiateVideoCall(isVideoCallFlag);
			TalkbackLog.i(TAG, "answer callAccount:" + this.callAccount);
			LinphoneManager.getInstance().newOutgoingCall(this.callAccount,
					displayName);
			TalkbackLog.i(TAG, "answer 666 ");

			// First tick after 1 s. MSG_UPDATE_TIME then re-posts itself for as long as the call
			// stays answered.
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1 * 1000);
			
			if (mHandler.hasMessages(MSG_HANGUP)) {
				mHandler.removeMessages(MSG_HANGUP);
			}
		} else {
			Toast.makeText(InCallActivity.this, "当前网络不稳定，对讲正在接通中", Toast.LENGTH_LONG).show();
			TalkBackHelper.stopVoice();
			mHandler.sendEmptyMessageDelayed(MSG_CANCEL_NOTE, 2000);
		}
	}

	/**
	 * Unmutes the mic. callState calls it when streams start running.
	 */
	private void toggleMicro() {
		LinphoneManager.getLc().muteMic(false);
	}

	/**
	 * Turns the speaker on; it runs together with toggleMicro when streams start.
	 */
	private void toggleSpeaker() {
		LinphoneManager.getLc().enableSpeaker(true);
	}

	/**
	 * Sets instance again and, if the views are still marked bound, refreshes them. During an
	 * answered call it attaches the listener again, resumes the GL view and restores the video
	 * window. Before answering it plays again the system ringtone that onPause stopped.
	 */
	@Override
	public void onResume() {
		TalkbackLog.i(TAG, "InCallActivity onResume in");
		instance = this;
		super.onResume();
		if (isInitView) {
			refreshUI();
		}
		
		TalkbackLog.i(TAG, "InCallActivity onResume isAnswered:" + isAnswered);
		if (isAnswered) {
			LinphoneCore lc = LinphoneManager
					.getLcIfManagerNotDestroyedOrNull();
			if (lc != null) {
				lc.addListener(mListener);
			}

			if (mVideoView != null) {
				((GLSurfaceView) mVideoView).onResume();
			}
			if (mAndroidVideoWindowImpl != null) {
				synchronized (mAndroidVideoWindowImpl) {
					LinphoneManager.getLc().setVideoWindow(
							mAndroidVideoWindowImpl);
				}
			}
			// The timer tick that onStop removes starts again.
			if (!mHandler.hasMessages(MSG_UPDATE_TIME)) {
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1 * 1000);
			}
		} else {
			TalkbackLog.i(TAG, "InCallActivity onResume getSystemRingtone");
			if (CallMessageReceiver.getSystemRingtone() != null) {
				TalkbackLog.i(TAG, "InCallActivity onResume playRingTone");
				CallMessageReceiver.getSystemRingtone().playRingTone();
			}
		}
		
		TalkbackLog.i(TAG, "InCallActivity onResume out");
	}

	/**
	 * Detaches the listener and the video window, pauses the GL view and stops the system ringtone
	 * while the page is hidden. instance is cleared before super.
	 */
	@Override
	public void onPause() {
		TalkbackLog.i(TAG, "InCallActivity onPause in");
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.removeListener(mListener);
		}
		
		if (CallMessageReceiver.getSystemRingtone() != null) {
			CallMessageReceiver.getSystemRingtone().stopRingTone();	
		}
		if (mAndroidVideoWindowImpl != null) {
			synchronized (mAndroidVideoWindowImpl) {
				LinphoneManager.getLc().setVideoWindow(null);
			}
		}
		if (mVideoView != null) {
			((GLSurfaceView) mVideoView).onPause();
		}
		instance = null;
		TalkbackLog.i(TAG, "InCallActivity onPause out");
		super.onPause();
	}

	/**
	 * Drops pending hangup messages and timer ticks and stops core ringing. curCallTime keeps its
	 * value, so after onResume the count continues from it, and seconds spent stopped are not
	 * counted.
	 */
	@Override
	public void onStop() {
		if (mHandler.hasMessages(MSG_HANGUP)) {
			mHandler.removeMessages(MSG_HANGUP);
		}
		mHandler.removeMessages(MSG_UPDATE_TIME);
		if (LinphoneManager.getInstance() != null) {
			LinphoneManager.getInstance().stopRinging();
		}
		isInitView = false;
		instance = null;
		super.onStop();
	}
	
	/**
	 * Leaves through the default back handling, which finishes the activity. No hangUp is sent
	 * from here.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		cancelNotification();
	}
	
	/**
	 * Tears down in order: the static surfaces and the video window, pending handler messages, the
	 * handler itself, the phone listener, the notice, the broadcast receiver, the TalkBackApi
	 * callbacks if they are still this page's, and the core listener. Last, it stops the talkback
	 * service without logout if the service is running. Static camera and calling flags are reset
	 * so a later call starts from defaults.
	 */
	@Override
	public void onDestroy() {
		sv_incall_videoCaptureSurface = null;
		if (mVideoView != null) {
			mVideoView.setOnTouchListener(null);
			mVideoView = null;
		}
		if (mAndroidVideoWindowImpl != null) {
			mAndroidVideoWindowImpl.release();
			mAndroidVideoWindowImpl = null;
		}
		if (mHandler != null && mHandler.hasMessages(MSG_HANGUP)) {
			mHandler.removeMessages(MSG_HANGUP);
		}
		mLocalCameraIsSmall = true;
		TalkBackApi.mIsCalling = false;
		mInCallRemoteCamerFlag = true;
		if (mHandler.hasMessages(MSG_INCALL_TIME_OUT)) {
			mHandler.removeMessages(MSG_INCALL_TIME_OUT);
		}
		mHandler = null;
		if (mPhoneListener != null) {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
		}
		cancelNotification();
		unregisteBroadcast();
		// A service that comes up after this screen is gone must reach neither its callback nor
		// its listener.
		if (TalkBackApi.getInstance(this).getServiceStartCallBack() == mServiceStartCallBack) {
			TalkBackApi.getInstance(this).addLinphoneServiceStartCallBack(null);
		}
		if (TalkBackApi.getInstance(this).getHangupCallBack() == mHangupCallBack) {
			TalkBackApi.getInstance(this).addNoticeServiceHangupCallBack(null);
		}
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.removeListener(mListener);
		}
		if (Utils.isRunningService(this, 
				LinphoneService.class)) {
			TalkBackApi.getInstance(this).stopTalkBackServiceNoNeedLogout();	
		}
		super.onDestroy();
	}
	
	/**
	 * Main-thread dispatcher for the page. Each case reaches the activity through getObj() and
	 * uses the static fields directly.
	 */
	public static class MyHandler extends SafeHandler<InCallActivity> {

		public MyHandler(InCallActivity activity) {
			super(activity);
		}

		@Override
		public void handlerMessageAction(Message msg) {
			switch (msg.what) {
			case MSG_HANGUP:
				getObj().hangUp(HANG_UP_INDEX, null);
				break;
			case MSG_ANSWER:
				getObj().answer(true);
				break;
			// Closes the page; posted once per call end because of finishFlag, or 2 s after an
			// answer that found no core.
			case MSG_CANCEL_NOTE:

				TalkbackLog.i(TAG, "MSG_CANCEL_NOTE");
				getObj().finish();
				break;
			// Runs once per second while the call is answered. It increments curCallTime and
			// writes it to the video time label, or to the call type label on the voice page. It
			// then counts down the controls and hides or shows them. removeMessages before
			// re-posting leaves exactly one tick pending, even if another path posted one. Once
			// the call is no longer answered, it stops re-posting.
			case MSG_UPDATE_TIME:
				if (getObj().isAnswered) {
					curCallTime++;
					if (!mIsInCallVoiceCall) {
						TalkBackHelper.refreshTime(
								curCallTime, getObj().tv_incall_time_vedio);
					} else {
						TalkBackHelper.refreshTime(
								curCallTime, getObj().tv_incall_type);
					}
					if (mInCallShowButtonCount > 0) {
						mInCallShowButtonFlag = true;
						mInCallShowButtonCount --;
					} else {
						mInCallShowButtonFlag = false;
					}
					if (!mIsInCallVoiceCall && !mInCallShowButtonFlag) {
						getObj().rl_incall_bottom_answer.setVisibility(View.GONE);
						getObj().rl_incall_info_vedio.setVisibility(View.GONE);
					} else {
						getObj().rl_incall_bottom_answer.setVisibility(View.VISIBLE);
						if (!mIsInCallVoiceCall) {
							getObj().rl_incall_info_vedio.setVisibility(View.VISIBLE); 
						}
					}
					removeMessages(MSG_UPDATE_TIME);
					sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1 * 1000);
				}
				break;
			// Used when the peer lacks a camera but this side has one: the remote view is hidden
			// and local capture fills the screen.
			case MSG_NOTIFY_SHOW_FULL_CAPTURE:
				getObj().rl_incall_info_vedio.setVisibility(View.VISIBLE); 
				getObj().rl_incall_info_audio.setVisibility(View.GONE);
				mVideoView.setVisibility(View.INVISIBLE);
				sv_incall_videoCaptureSurface.setVisibility(View.VISIBLE);
				TalkbackLog.i(TAG, "textReceived camera_close showFullScreen sv_incall_videoCaptureSurface");
				TalkBackHelper.showFullScreen(sv_incall_videoCaptureSurface);
				break;
			// Used when neither side can send video: the remote rendering is detached and paused
			// and the voice avatar page is shown.
			case MSG_NOTIFY_SHOW_VOICE_PAGE:
				mIsInCallVoiceCall = true;
				if (mAndroidVideoWindowImpl != null) {
					synchronized (mAndroidVideoWindowImpl) {
						LinphoneManager.getLc().setVideoWindow(null);
					}
				}
				if (mVideoView != null) {
					((GLSurfaceView) mVideoView).onPause();
				}
				mVideoView.setVisibility(View.INVISIBLE);
				TalkbackLog.i(TAG, "textReceived camera_close GONE sv_incall_videoCaptureSurface");
				sv_incall_videoCaptureSurface.setVisibility(View.GONE);
				getObj().rl_incall_info_vedio.setVisibility(View.GONE);
				getObj().rl_incall_info_audio.setVisibility(View.VISIBLE);
				if (getObj().imgUrlExist) {
					ImageLoadHelper.loadImage(getObj(),
							getObj().iv_incall_img_load_audio,
							getObj().sourceTalkbackLogo);
				} else {
					getObj().iv_incall_img_load_audio
							.setImageResource(R.drawable.iv_default_image_owner);
				}
				getObj().tv_incall_name_audio.setText(getObj().sourceName);
				getObj().tv_incall_hint.setVisibility(View.GONE);
				break;
			case MSG_LOAD_VIEW_SURFACE:
				TalkbackLog.i(TAG, "MSG_LOAD_VIEW_SURFACE in");
				getObj().iv_incall_img_load_audio.setVisibility(View.GONE);
				TalkbackLog.i(TAG, "MSG_LOAD_VIEW_SURFACE out");
				break;
			// Posted when the talkback service reports it is ready. If the user answered while it
			// was starting, the listener and the video window are attached here.
			case MSG_INIT_LINPHONE_INFO:
				TalkbackLog.i(TAG, "MSG_INIT_LINPHONE_INFO in isInitView:" + getObj().isInitView + " isAnswered:" + getObj().isAnswered);
				if (getObj().isInitView) {
					getObj().refreshUI();
				}
				if (getObj().isAnswered) {
					LinphoneCore lc = LinphoneManager
							.getLcIfManagerNotDestroyedOrNull();
					if (lc != null) {
						lc.addListener(getObj().mListener);
					}

					if (mVideoView != null) {
						((GLSurfaceView) mVideoView).onResume();
					}
					
					if (mAndroidVideoWindowImpl != null) {
						synchronized (mAndroidVideoWindowImpl) {
							LinphoneManager.getLc().setVideoWindow(
									mAndroidVideoWindowImpl);
						}
					}
				}
				break;
			case MSG_INCALL_IN_VOICE:
				getObj().rl_incall_info_audio.setVisibility(View.VISIBLE);
				if (getObj().imgUrlExist) {
					ImageLoadHelper.loadImage(getObj(),
							getObj().iv_incall_img_load_audio,
							getObj().sourceTalkbackLogo);
				} else {
					getObj().iv_incall_img_load_audio
							.setImageResource(R.drawable.iv_default_image_owner);
				}
				getObj().rl_incall_info_vedio.setVisibility(View.GONE);
				mIsInCallVoiceCall = true;
				break;
			case MSG_INCALL_IN_VIDEO:
				getObj().rl_incall_info_vedio.setVisibility(View.VISIBLE);
				getObj().rl_incall_info_audio.setVisibility(View.GONE);
				mIsInCallVoiceCall = false;
				break;
			// Handles the peer's "a" text while remoteCameraOpenFlag still holds the previous
			// state. If it is true, the peer is taken to have turned its camera off: the remote
			// view is paused, and local capture fills the screen if the local camera is on, or the
			// voice page shows if it is off. If it is false, the remote video is resumed, with the
			// local view small if the camera is on. The flag is then flipped and a toast names the
			// new state.
			case MSG_OPERATING_CAMERA:
				if (remoteCameraOpenFlag) {
					if (getObj().iv_incall_camera.isSelected()) {
						TalkBackHelper.showFullScreen(sv_incall_videoCaptureSurface);
						if (mAndroidVideoWindowImpl != null) {
							synchronized (mAndroidVideoWindowImpl) {
								LinphoneManager.getLc().setVideoWindow(null);
							}
						}
						if (mVideoView != null) {
							((GLSurfaceView) mVideoView).onPause();
						}
						mVideoView.setVisibility(View.INVISIBLE);
					} else {
						if (mAndroidVideoWindowImpl != null) {
							synchronized (mAndroidVideoWindowImpl) {
								LinphoneManager.getLc().setVideoWindow(null);
							}
						}
						if (mVideoView != null) {
							((GLSurfaceView) mVideoView).onPause();
						}
						getObj().rl_incall_info_audio.setVisibility(View.VISIBLE);
						if (getObj().imgUrlExist) {
							ImageLoadHelper.loadImage(getObj(),
									getObj().iv_incall_img_load_audio,
									getObj().sourceTalkbackLogo);
						} else {
							getObj().iv_incall_img_load_audio
							.setImageResource(R.drawable.iv_default_image_owner);
						}
						getObj().tv_incall_name_audio.setText(getObj().sourceName);
						mIsInCallVoiceCall = true;
						getObj().tv_incall_hint.setVisibility(View.GONE);
						mVideoView.setVisibility(View.INVISIBLE);
						
						sv_incall_videoCaptureSurface.setVisibility(View.GONE);
						getObj().rl_incall_info_vedio.setVisibility(View.GONE);
					}
				} else {
					mIsInCallVoiceCall = false;
					if (getObj().iv_incall_camera.isSelected()) {
						TalkBackHelper.showSmallVedio(getObj(), sv_incall_videoCaptureSurface);
						sv_incall_videoCaptureSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
						mVideoView.setVisibility(View.VISIBLE);
						if (mVideoView != null) {
							((GLSurfaceView) mVideoView).onResume();
						}
						if (mAndroidVideoWindowImpl != null) {
							synchronized (mAndroidVideoWindowImpl) {
								LinphoneManager.getLc().setVideoWindow(
										mAndroidVideoWindowImpl);
							}
						}
					} else {
						getObj().rl_incall_info_vedio.setVisibility(View.VISIBLE); 
						getObj().rl_incall_info_audio.setVisibility(View.GONE);
						mVideoView.setVisibility(View.VISIBLE);
						if (mVideoView != null) {
							((GLSurfaceView) mVideoView).onResume();
						}
						if (mAndroidVideoWindowImpl != null) {
							synchronized (mAndroidVideoWindowImpl) {
								LinphoneManager.getLc().setVideoWindow(
										mAndroidVideoWindowImpl);
							}
						}
					}
				}
				if (remoteCameraOpenFlag) {
					Toast.makeText(getObj(), 
							getObj().getResources().getText(R.string.talkback_other_close_camera), Toast.LENGTH_LONG).show();
					remoteCameraOpenFlag = false;
				} else {
					Toast.makeText(getObj(), 
							getObj().getResources().getText(R.string.talkback_other_open_camera), Toast.LENGTH_LONG).show();
					remoteCameraOpenFlag = true;
				}
				break;
			// Fires one minute after setup if no answer or hangup came first. It stops the voice
			// prompt and the core ringing, then hangs up with the timeout index, which terminates
			// any current call and finishes without notifying the server.
			case MSG_INCALL_TIME_OUT:
				TalkBackHelper.stopVoice();
				LinphoneManager.getInstance().stopRinging();
				getObj().hangUp(HANG_UP_TIME_OUT, null);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onPhoneRinging() {
		
	}

	/**
	 * A regular phone call going off hook ends this call and notifies the server, through hangUp's
	 * isHangup guard.
	 */
	@Override
	public void onPhoneOffHook() {
		hangUp(HANG_UP_INDEX, null);
	}

	@Override
	public void onPhoneHangup() {
		
	}

	/**
	 * Set in initIncallInfo and read by each path that shows the audio avatar.
	 */
	private boolean imgUrlExist = false;
	
	/**
	 * Rebuilds both video surfaces with one of them large. It drops the cached video window and
	 * removes the old surfaces when both exist. It adds a new capture SurfaceView and a new
	 * GL2JNIView to the main layout at child indexes 1 and 2, swapped by shouldLarge, and routes
	 * their clicks to onClick. It then sizes and orders them, builds a new video window and
	 * records which side is small. Example: true puts capture at index 1, shows it full screen
	 * with the remote view small, and sets mLocalCameraIsSmall to false.
	 */
	private  void enLargeCaptureView(Context context, boolean shouldLarge) {
		TalkbackLog.d(TAG, "enLargeCaptureView() enter, shouldLarge = " + shouldLarge);
		// Cleared so that getVideoWindowImpl below builds a window for the new surfaces instead of
		// returning the cached one.
		mAndroidVideoWindowImpl = null;
		// The old views are removed only when both exist; on the first answer neither does.
		if (sv_incall_videoCaptureSurface != null && mVideoView != null) {
			this.rl_incall_main.removeView(sv_incall_videoCaptureSurface);
			this.rl_incall_main.removeView(mVideoView);
		}

		sv_incall_videoCaptureSurface = new SurfaceView(context);
		sv_incall_videoCaptureSurface.setId(R.id.sv_incall_videoCaptureSurface);

		// Adding at index 1 needs at least one child already in rl_incall_main, and the second
		// view then goes at index 2.
		int captureIndex = shouldLarge ? 1 : 2;
		
		rl_incall_main.addView(sv_incall_videoCaptureSurface, captureIndex);
		sv_incall_videoCaptureSurface.setOnClickListener(this);

		mHolder = sv_incall_videoCaptureSurface.getHolder();
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Video
		mVideoView = new GL2JNIView(this);
		mVideoView.setId(R.id.sv_incall_videoSurface);

		int videoIndex = shouldLarge ? 2 : 1;
		
		rl_incall_main.addView(mVideoView, videoIndex);
		mVideoView.setOnClickListener(this);

		mVideoHolder = mVideoView.getHolder();

		// Set the sizes of Video SurfaceView
		if (shouldLarge) {
			fixZOrder(sv_incall_videoCaptureSurface, mVideoView);
			TalkBackHelper.showFullScreen(sv_incall_videoCaptureSurface);
			TalkBackHelper.showSmallVedio(context, mVideoView);
		} else {
			fixZOrder(mVideoView, sv_incall_videoCaptureSurface);
			TalkBackHelper.showFullScreen(mVideoView);
			TalkBackHelper.showSmallVedio(context, sv_incall_videoCaptureSurface);
		}
		
		mAndroidVideoWindowImpl = getVideoWindowImpl();
		mLocalCameraIsSmall = shouldLarge? false : true;
	}

}
