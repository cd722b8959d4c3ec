/*
 * Static helpers for the merchant side of an outgoing video call. OutCallUser rebuilds the HTTP
 * service, asks the server for call details and stores the call ids and SIP settings in shared
 * static fields. It then either opens the call screen or shows a prompt; server error codes are
 * turned into dialogs, call screens or JSON messages sent to the React Native layer. Hang-ups are
 * reported through noticeServiceHangupCall, which reuses mTakService and mCurCallId. The class
 * also formats call time, resizes the video surfaces and plays a single ringtone at a time through
 * one shared MediaPlayer.
 */
package com.talleno.shop.merchant.talkback.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talleno.shop.merchant.MainActivity;
import com.talleno.shop.merchant.apis.TalkbackService;
import com.talleno.shop.merchant.reactnative.module.AndroidToRnMsgModule;
import com.talleno.shop.merchant.talkback.model.MerchantHangupReqeuest;
import com.talleno.shop.merchant.talkback.model.MerchantOutCallReqeuest;
import com.talleno.shop.merchant.utils.DialogInfo;
import com.talleno.shop.merchant.utils.NetUtils;
import com.talleno.talkback.api.TalkBackApi;
import com.talleno.talkback.utils.SettingsUtils;
import com.torsano.cbase.http.BaseResponse;
import com.torsano.cbase.http.CHttpBaseAction;
import com.torsano.cnetwork.tools.converter.CustomGsonConverter;
import com.torsano.cnetwork.tools.interceptor.CustomInterceptor;
import com.torsano.config.model.UrlConfig;
import com.torsano.lib.helper.Utils;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TalkBackHelper {

    private final static String TAG = "TalkBackHelper";

    /**
     * Timer ticks (seconds) the call screens keep their controls shown after a tap, before they
     * hide them again.
     */
    public final static int SHOWBUTTONTIME = 3;

    /**
     * One method per dialog button; CreateDialog calls the matching one and then dismisses the
     * dialog.
     */
    public static interface ShowMsgCallback {
        public abstract void PositiveSelected();

        public abstract void NegativeSelected();

        public abstract void NeutralSelected();
    }

    /**
     * Builds a DialogInfo and shows it; code selects what the buttons do once pressed. Only
     * "mobile", "606" and "608" get specific actions, and an empty code makes every button just
     * close the dialog.
     */
    public static void ShowDialog(final Context context, final String code, int buttonNum, String title, String content, String positiveStr, String negativeString, String neutralStr) {
        DialogInfo dialogInfo = new DialogInfo();
        dialogInfo.setButtonNum(buttonNum);
        dialogInfo.setTitle(title);
        dialogInfo.setContent(content);
        // Labels are copied only for the buttons buttonNum asks for, e.g. buttonNum 2 keeps
        // positiveStr and negativeString and drops neutralStr.
        if (buttonNum > 0) {
            dialogInfo.setPositiveButtonStr(positiveStr);
        }
        if (buttonNum > 1) {
            dialogInfo.setNegativeButtonStr(negativeString);
        }
        if (buttonNum > 2) {
            dialogInfo.setNeutralButtonStr(neutralStr);
        }
        TalkBackHelper.CreateDialog(context, dialogInfo, new ShowMsgCallback() {
            @Override
            public void PositiveSelected() {
                if (!TextUtils.isEmpty(code)) {
                    // "mobile" is the non-WiFi warning, so confirming starts the call screen and
                    // marks a call as running.
                    if ("mobile".equals(code)) {
                        MainActivity.startOutCallActivity(true);
                        TalkBackApi.mIsCalling = true;
                    } else {
                        // Any other non-empty code sends {"data":"","type":...} to React Native,
                        // with type 2 for "606" and 3 for "608"; other codes send the object with
                        // no type.
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("data","");
                            if("606".equals(code)){
                                jsonObject.put("type",2);
                            }
                            if("608".equals(code)){
                                jsonObject.put("type",3);
                            }
                            TalkbackLog.i(TAG,"ShowDialog PositiveSelected jsonObject:"+jsonObject.toString());
                            AndroidToRnMsgModule.sendMsgToRn(jsonObject.toString());
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                }
            }

            @Override
            public void NegativeSelected() {
                // Declining the non-WiFi warning reports a hang-up for the call the server already
                // created, with call type 1.
                if (!TextUtils.isEmpty(code)&&"mobile".equals(code)) {
                    TalkbackLog.i(TAG,"ShowDialog NegativeSelected mCurCallId:"+mCurCallId);
                    noticeServiceHangupCall(context,mCurCallId,1,"hangup");
                    TalkBackApi.mIsCalling = false;
                }
            }

            @Override
            public void NeutralSelected() {
            }
        });
    }

    /**
     * Holds the builder of the most recent dialog; each CreateDialog call replaces it.
     */
    private static AlertDialog.Builder alertDialog;

    /**
     * Shows a modal dialog with up to three buttons; each button runs its callback before
     * dismissing.
     */
    private static void CreateDialog(final Context context, DialogInfo dialogInfo, final ShowMsgCallback showMsgCallback) {
        // Not cancelable, so the back key and outside taps cannot close it; only a button can.
        alertDialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(dialogInfo.getTitle()).setMessage(dialogInfo.getContent());
        // The positive button is added whatever buttonNum is, so every dialog has at least one way
        // to close.
        alertDialog.setPositiveButton(dialogInfo.getPositiveButtonStr(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showMsgCallback.PositiveSelected();
                dialog.dismiss();
            }
        });
        if (dialogInfo.getButtonNum() > 1) {
            alertDialog.setNegativeButton(dialogInfo.getNegativeButtonStr(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showMsgCallback.NegativeSelected();
                            dialog.dismiss();
                        }
                    });
        }
        if (dialogInfo.getButtonNum() > 2) {
            alertDialog.setNeutralButton(dialogInfo.getNeutralButtonStr(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showMsgCallback.NeutralSelected();
                    dialog.dismiss();
                }
            });
        }
        alertDialog.show();
    }

    /**
     * Writes a seconds count as hh:mm:ss, e.g. 3725 gives h=1, m=2, s=5 and the text "01:02:05".
     */
    public static void refreshTime(int curCallTime, TextView tv) {
        int h = curCallTime / 3600;
        int m = (curCallTime - h * 3600) / 60;
        int s = curCallTime - h * 3600 - m * 60;
        String h_str = "" + h;
        // Values 0 to 9 get a leading zero; 10 and above are used as they are, so 100 hours shows
        // three digits.
        if (h == 0) {
            h_str = "00";
        }else if (h / 10 < 1) {
            h_str = "0" + h;
        }
        String m_str = "" + m;
        if (m == 0) {
            m_str = "00";
        }else if (m / 10 < 1) {
            m_str = "0" + m;
        }
        String s_str = "" + s;
        if (s == 0) {
            s_str = "00";
        }else if (s / 10 < 1) {
            s_str = "0" + s;
        }
        String time = h_str + ":" + m_str + ":" + s_str;
        tv.setText(time);
    }

    /**
     * Retrofit service for the merchant API; replaced by initTalkbackService and used by
     * OutCallUser and noticeServiceHangupCall.
     */
    public static TalkbackService mTakService;
    /**
     * Shared across rebuilds so the cache directory is opened only once per process.
     */
    private static Cache mHttpCache;

    /**
     * Builds a new client and replaces mTakService each time it is called. OutCallUser calls it
     * before every outgoing call. The disk cache is opened once and shared by every client.
     */
    public static void initTalkbackService(Context ctx) {
        // A fresh client each call, so timeouts, pool and interceptor settings apply to the new
        // mTakService.
        OkHttpClient client = new OkHttpClient();
        // 设置缓存
        File cacheDirectory = new File(ctx.getCacheDir(), "http");
        if (mHttpCache == null) {
            // 8 * 1024 * 1024 = 8 MiB of disk cache under the app cache dir in "http".
            mHttpCache = new Cache(cacheDirectory, 8 * 1024 * 1024);
        }
        client.setCache(mHttpCache);
        client.setConnectionPool(new ConnectionPool(0, 0));// 不保持活动连接
        // 设置连接读取写入超时
        client.setReadTimeout(5, TimeUnit.SECONDS);
        client.setWriteTimeout(5, TimeUnit.SECONDS);
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        // 增加拦截器
        client.interceptors().add(new CustomInterceptor());
        // 获取服务地址
        String host = UrlConfig.getAppHost();
        String server = UrlConfig.getAppApiSerName();
        // 创建适配器
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(host + "/" + server + "/merchant/")
                .addConverterFactory(CustomGsonConverter.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client) // 注入client
                .build();
        mTakService = mRetrofit.create(TalkbackService.class);
    }

    /**
     * Whole-number shop id of the last outgoing call, sent in the call request.
     */
    private static int mShopId = 0;
    /**
     * Server id of the current call; volatile because hang-up callbacks read it outside the
     * request callback.
     */
    public volatile static String mCurCallId = "";
    public volatile static String mMyVideoId = "";
    private static String mUserVideoId = "";
    /**
     * SIP server details from the last call info, also saved into SettingsUtils for the SIP stack.
     */
    public static String mSipHost = "";
    public static String mSipPort = "";
    public static String mSipConnectWay = "";

    /**
     * The shop id is cut to its whole part. For example, 1234.0 becomes 1234.
     */
    public static void OutCallUser(final Context ctx, CallUserInfo mCallUserInfo) {
        mShopId = mCallUserInfo.getShopId().intValue();
        // Rebuilt before every outgoing call so the base URL follows the current UrlConfig host.
        initTalkbackService(ctx);
        TalkbackLog.i(TAG, "initOutCallInfo in");
        SettingsUtils.setIsCall(ctx, "2");
        // Request runs on the IO scheduler and callbacks run on the main thread, since they show
        // dialogs and start activities.
        mTakService.getOutCallInfo(new MerchantOutCallReqeuest(mCallUserInfo.getXid(), mCallUserInfo.getUserPhone(), mShopId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CHttpBaseAction<BaseResponse<OutCallInfo>>(ctx) {
                    @Override
                    public void onSuccessedCall(BaseResponse<OutCallInfo> response) {
                        TalkbackLog.i(TAG, "OutCallUser onSuccessedCall response:" + response.getData());
                        OutCallInfo outCallInfo = response.getData();
                        // With no data only a log line is written: no fields change and no screen
                        // opens.
                        if (outCallInfo != null) {
                            mCurCallId = outCallInfo.getCallId();
                            mMyVideoId = outCallInfo.getMyVideoId();
                            mUserVideoId = outCallInfo.getUserVideoId();
                            mSipConnectWay =  outCallInfo.getSipConnectWay();
                            mSipHost =  outCallInfo.getSipHost();
                            mSipPort = outCallInfo.getSipPort();
                            TalkbackLog.i(TAG, "getOutCallInfo onSuccessedCall mCurCallId:" + mCurCallId +" mMyVideoId:" + mMyVideoId +" mUserVideoId:" + mUserVideoId
                            +" mSipConnectWay:"+mSipConnectWay+" mSipHost:"+mSipHost+" mSipPort:"+mSipPort);
                            // Only "UDP"/"udp" select protocol "1"; "TCP", "tcp", mixed case such
                            // as "Udp", or null all fall to "0".
                            if ("UDP".equals(mSipConnectWay) || "udp".equals(mSipConnectWay)) {
                                SettingsUtils.setLinphoneProtype(ctx, "1");
                            } else if ("TCP".equals(mSipConnectWay) || "tcp".equals(mSipConnectWay)) {
                                SettingsUtils.setLinphoneProtype(ctx, "0");
                            } else {
                                SettingsUtils.setLinphoneProtype(ctx, "0");
                            }
                            SettingsUtils.setLinPhoneIP(ctx, mSipHost);
                            SettingsUtils.setLinPhonePort(ctx, mSipPort);
                            boolean curIsWifi = NetUtils.isWifi(ctx);
                            TalkbackLog.i("MainActivity", "startOutCallUser curIsWifi:" + curIsWifi);
                            // Off WiFi the call screen waits for the user to confirm in the
                            // "mobile" dialog; on WiFi it opens at once.
                            if (!curIsWifi) {
                                ShowDialog(ctx, "mobile", 2, "提示：", "非WiFi环境下视频看货会消耗较多手机流量，是否继续？", "继续", "取消", "");
                            } else {
                                MainActivity.startOutCallActivity(true);
                                TalkBackApi.mIsCalling = true;
                            }
                            // The TalkBackApi instance is set up before the hang-up callback is
                            // registered, so hang-ups it reports reach the server through
                            // noticeServiceHangupCall.
                            TalkBackApi.getInstance(ctx);
                            TalkBackApi.addNoticeServiceHangupCallBack(new TalkBackApi.NoticeServiceHangupCallBack() {
                                @Override
                                public void notice(String callId, int callType, String msg) {
                                    noticeServiceHangupCall(ctx,callId,callType,msg);
                                }
                            });
                        } else {
                            TalkbackLog.e(TAG, "initOutCallInfo startTalkBackService  outCallInfo is null");
                        }
                    }

                    @Override
                    public void onFailedCall(BaseResponse<OutCallInfo> response) {
                        // Any failure clears the calling flag before the code is handled.
                        TalkBackApi.mIsCalling = false;
                        String code = response.getCode();
                        TalkbackLog.i(TAG, "initOutCallInfo error code:" + code);
                        // "605" messages React Native with type 1; "606" and "608" show two-button
                        // dialogs whose confirm sends type 2 or 3; "611" shows a one-button
                        // notice.
                        switch (code) {
                            case "605":
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("data","");
                                    jsonObject.put("type",1);
                                    TalkbackLog.i(TAG,"initOutCallInfo error code jsonObject:"+jsonObject.toString());
                                    AndroidToRnMsgModule.sendMsgToRn(jsonObject.toString());
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                break;
                            case "606":
                                ShowDialog(ctx, code, 2, "提示：", response.getDesc(), "去开启", "暂不", "");
                                break;
                            case "608":
                                ShowDialog(ctx, code, 2, "提示：", response.getDesc(), "去修改", "暂不", "");
                                break;
                            case "609":
                                // "609" still opens the call screen, passing false instead of
                                // true.
                                MainActivity.startOutCallActivity(false);
                                break;
                            case "611":
                                // One button, so only "知道了" is shown. The empty code makes
                                // it only close the dialog.
                                ShowDialog(ctx, "", 1, "提示：", response.getDesc(), "知道了", "暂不", "");
                                break;
                            // Unlisted codes are only logged.
                            default:
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Transport errors, unlike server error codes, clear the flag and show a
                        // network error toast.
                        throwable.printStackTrace();
                        TalkBackApi.mIsCalling = false;
                        Utils.showMsg(ctx, "网络异常，请检查网络！");
                    }
                });
    }

    /**
     * Sizes a surface as a 90x140 dp inset, 8 dp from the top and 16 dp from the right. With
     * density 2.0, width is (int)(180 + 0.5) = 180 px and height 280 px.
     */
    public static void showSmallVedio(Context mContext, View surfaceView) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        TalkbackLog.i(TAG, "showSmallVedio scale:" + scale);
        final int v_width = (int) (90 * scale + 0.5f);
        final int v_height = (int) (140 * scale + 0.5f);
        final int v_topMargin = (int) (8 * scale + 0.5f);
        final int v_rightMargin = (int) (16 * scale + 0.5f);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(v_width, v_height);
        params1.topMargin = v_topMargin;
        params1.rightMargin = v_rightMargin;
        // Pins the surface to the parent's right edge; the params are RelativeLayout ones, so the
        // parent must be a RelativeLayout.
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        surfaceView.setLayoutParams(params1);
        TalkbackLog.i(TAG, "showSmallVedio out");
    }

    /**
     * Makes the surface fill its RelativeLayout parent in both directions.
     */
    public static void showFullScreen(SurfaceView surfaceView) {
        final int w = RelativeLayout.LayoutParams.MATCH_PARENT;
        final int h = RelativeLayout.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(w, h);
        surfaceView.setLayoutParams(params1);
    }

    /**
     * Full parent width but a fixed 300 dp height, 100 dp below the top; with density 3.0 that is
     * 900 px high and 300 px down.
     */
    public static void showFullScreen(Context mContext, SurfaceView surfaceView) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        TalkbackLog.i(TAG, "showSmallVedio scale:" + scale);
        final int v_width = RelativeLayout.LayoutParams.MATCH_PARENT;
        final int v_height = (int) (300 * scale + 0.5f);
        final int v_topMargin = (int) (100 * scale + 0.5f);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(v_width, v_height);
        params1.topMargin = v_topMargin;
        surfaceView.setLayoutParams(params1);
    }

    /**
     * Called once playback ends, whether it completed or failed to start.
     */
    public static interface VoicePlayEnd {
        public abstract void playEnd();
    }

    /**
     * True while the shared player is playing; playVoice and stopVoice check it before releasing
     * the old player.
     */
    public static boolean mIsPlayVoiceFlag = false;
    private volatile static MediaPlayer mplayVoicePlayer;

    public static synchronized void playVoice(Context context, int rid, VoicePlayEnd voicePlayEnd) {
        playVoice(context, rid, null, voicePlayEnd);
    }

    public static synchronized void playVoice(String fileName, VoicePlayEnd voicePlayEnd) {
        playVoice(null, -1, fileName, voicePlayEnd);
    }

    /**
     * Plays a raw resource when rid is not -1 and a context is given, otherwise the file at
     * fileName. Synchronized with the other playVoice overloads so only one player exists at a
     * time.
     */
    public static synchronized void playVoice(Context context, int rid, String fileName, VoicePlayEnd voicePlayEnd) {
        TalkbackLog.i("TalkBackHelper", "playVoice in");
        // A sound still playing is stopped and released first; its VoicePlayEnd is not called.
        if (mIsPlayVoiceFlag) {
            if (mplayVoicePlayer != null) {
                TalkbackLog.i("TalkBackHelper", "mplayVoicePlayer release in");
                mplayVoicePlayer.stop();
                mplayVoicePlayer.release();
                mplayVoicePlayer = null;
                TalkbackLog.i("TalkBackHelper", "mplayVoicePlayer release out");
            }
        }
        mIsPlayVoiceFlag = true;
        try {
            // MediaPlayer.create returns a prepared player, so only the file path needs an
            // explicit prepare.
            if (rid != -1 && context != null) {
                mplayVoicePlayer = MediaPlayer.create(context, rid);
            } else {
                TalkbackLog.i("TalkBackHelper", "playVoice fileName:" + fileName);
                mplayVoicePlayer = new MediaPlayer();
                // With a null fileName no data source is set, so prepare throws and the catch
                // block ends playback.
                if (fileName != null) {
                    try {
                        FileInputStream fis = new FileInputStream(fileName);
                        mplayVoicePlayer.setDataSource(fis.getFD());
                        fis.close();
                    } catch (IOException e) {
                        TalkbackLog.i("TalkBackHelper", "Cannot set ringtone");
                    }
                }
                // File playback uses the ring stream, so ringer volume controls it.
                mplayVoicePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mplayVoicePlayer.prepare();// 初始化，准备播放工作
            }
            // On completion the player is released and the flag cleared before playEnd, so playEnd
            // can safely start another sound.
            mplayVoicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    TalkbackLog.i("TalkBackHelper", "playVoice already onCompletion");
                    mplayVoicePlayer.stop();
                    mplayVoicePlayer.release();
                    mplayVoicePlayer = null;
                    mIsPlayVoiceFlag = false;
                    voicePlayEnd.playEnd();
                }
            });
            mplayVoicePlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            TalkbackLog.i("TalkBackHelper", "handle incoming call");
            // A player that failed is dropped and the caller is told playback is over.
            if (mplayVoicePlayer != null) {
                mplayVoicePlayer.release();
                mplayVoicePlayer = null;
            }
            mIsPlayVoiceFlag = false;
            voicePlayEnd.playEnd();
        }
        TalkbackLog.e("TalkBackHelper", "mplayVoicePlayer end");
    }

    /**
     * Stops and releases the current sound without calling its VoicePlayEnd; does nothing when
     * nothing is playing.
     */
    public static void stopVoice() {
        if (mIsPlayVoiceFlag) {
            if (mplayVoicePlayer != null) {
                Log.i("cgj", "MainFragmetn stopVoice mplayVoicePlayer release in");
                mplayVoicePlayer.stop();
                mplayVoicePlayer.release();
                mplayVoicePlayer = null;
                mIsPlayVoiceFlag = false;
                Log.i("cgj", "MainFragmetn stopVoice mplayVoicePlayer release out");
            }
        }
    }

    /**
     * Tells the server a call ended, with the given call id, type and message. The result is only
     * logged, and failures are not retried.
     */
    public static void noticeServiceHangupCall(final Context ctx,String callId ,int callType,String msg) {
       // Builds the service on first use, since a hang-up may be reported before any outgoing call
       // was made.
       if(mTakService == null){
           initTalkbackService(ctx);
       }
        mTakService.callShutdown(new MerchantHangupReqeuest(callId,callType,msg)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new CHttpBaseAction<BaseResponse>(ctx) {
            @Override
            public void onSuccessedCall(BaseResponse response) {
                TalkbackLog.i(TAG, "noticeServiceHangupCall  onSuccessedCall response:" + response.toString());
            }
            @Override
            public void onFailedCall(BaseResponse response) {
                TalkbackLog.i(TAG, "noticeServiceHangupCall  onFailedCall response:" + response.toString());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(final Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

}
