/*
 * Drives a Linphone-based SIP talkback service. It stores the account and unit in settings, starts
 * or stops the service through a package-bound intent, and registers the stored account once the
 * service is ready. Starting queues background work that either re-registers into a service that
 * is already ready or starts it again. A ServiceWaitThread then polls for readiness and posts
 * onServiceReady to the main thread, which applies first-run codec settings and calls
 * saveCreatedAccount. Stopping deletes configured accounts, stops the service and clears the
 * stored phone number. It also places calls, manages core listeners, signs request URLs and holds
 * callbacks.
 */
package com.talleno.talkback.api;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.talleno.talkback.LinphoneService;
import com.talleno.talkback.utils.Constants;
import com.talleno.talkback.utils.SettingsUtils;
import com.torsano.cnetwork.model.Const;
import com.torsano.config.model.UrlConfig;
import com.torsano.lib.helper.SecurityUtils;
import com.torsano.lib.helper.Utils;
import com.torsano.lib.pool.ThreadPoolManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.libsdl.app.R;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.PayloadType;

public class TalkBackApi {
    private static final String TAG = "TalkBackApi";
    /**
     * Created lazily by getInstance; the context passed on that first call is kept for every later
     * call.
     */
    private static TalkBackApi instance;
    private static final String ACTION_TALKBACKSERVICE = "com.merchant.talkback.action.TALKBACKSERVICE";
    /**
     * The current readiness poller. startLinServer replaces it, and the thread clears it on
     * finishing only if it is still the current one.
     */
    private ServiceWaitThread mThread;
    private boolean isHaveVisiorFlag = false;
    /**
     * Used only to post onServiceReady onto the main looper, so readiness handling runs on the UI
     * thread and not on the poller.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {

        }

    };
    /**
     * Static lock around saveCreatedAccount. It stops the background start path and the
     * main-thread onServiceReady from deleting and recreating accounts at the same time.
     */
    static Object mCreatedAccountMutex = new Object();
    /**
     * Set in onServiceReady or lazily in saveCreatedAccount; while it is still null, stopLinServer
     * skips deleting accounts.
     */
    private LinphonePreferences mPrefs;
    private LinphoneCoreListenerBase mListener;
    public static volatile boolean mIsCalling = false;

    private Context mContext;
    /**
     * Called after each saveCreatedAccount call from logout or onServiceReady that does not throw,
     * including the early return when the account already matches.
     */
    private LinphoneServiceStartCallBack mServiceStartCallBack = null;
    /**
     * Static, so a callback set before getInstance is first called is still returned by
     * getHangupCallBack.
     */
    private static NoticeServiceHangupCallBack sHangupCallBack = null;
    public interface LinphoneServiceStartCallBack{
        void doRegiste();
    }

    public interface NoticeServiceHangupCallBack {
        void notice(String callId, int callDirection, String logStatus);
    }

    private TalkBackApi(Context mContext){
        this.mContext = mContext;
        // The host is read only to be logged; registration uses the domain from
        // SettingsUtils.getLinPhoneHost.
        String talkBackServer = UrlConfig.getDhomeHost();
        Log.e(TAG, "talkBackServer = " + talkBackServer);
    }

    public static TalkBackApi getInstance(Context mContext){
        // The outer test skips locking once the instance exists. The inner test inside the lock
        // stops two racing first callers from both constructing it.
        if (instance == null){
            synchronized (TalkBackApi.class){
                if (instance == null){
                    instance = new TalkBackApi(mContext);
                }
            }
        }
        return instance;
    }

    public TalkBackApi setAccount(String account){
        Log.i(TAG, "setAccount()...." + account);
        // Only persisted; nothing registers until startTalkBackService reads the value back from
        // settings.
        SettingsUtils.setPrefLinphoneAccount(mContext, account);
        return this;
    }

    public TalkBackApi setUnitCode(String unitCode){
        SettingsUtils.setUnitId(mContext, unitCode);
        return this;
    }

    public boolean startTalkBackService(){
        String accountStr = SettingsUtils.getPrefLinphoneAccount(mContext);
        Log.e(TAG, "startTalkBackService()...." + accountStr);
        // An empty or null stored account returns false at once. Otherwise true means only that
        // the work was queued, not that the service started or registered.
        if(!TextUtils.isEmpty(accountStr)){
            //在子线程中执行
            ThreadPoolManager.getInstance().start(new Runnable() {
                @Override
                public void run() {
                    // Status 1 with needLogout true selects the start branch of logout; running it
                    // on the pool keeps service checks and account saving off the caller's thread.
                    logout(1, true);
                }
            });
        }else{
            Log.i(TAG, "no accountStr....");
            return false;
        }
        return true;
    }
    private void startTalkBackServer(){
        startLinServer();
    }
    public boolean stopTalkBackServiceNoNeedLogout(){
        Log.i(TAG, "stopTalkBackServiceNoNeedLogout");
        return stop(false);
    }
    public boolean stopTalkBackService(){
        Log.i(TAG, "stopTalkBackService");
        return stop(true);
    }

    private boolean stop(final boolean needLogout){
        String accountStr = SettingsUtils.getPrefLinphoneAccount(mContext);
        if(!TextUtils.isEmpty(accountStr)){
            // Runs on the caller's thread, so accounts are deleted and the stop is requested
            // before the queued logout clears the phone number.
            stopLinServer();
            //在子线程中执行
            ThreadPoolManager.getInstance().start(new Runnable() {
                @Override
                public void run() {
                    logout(2, needLogout);
                }
            });
        }else{
            Log.i(TAG, "no accountStr....");
            return false;
        }
        return true;

    }

    /**
     * Only status 1 with needLogout true touches the service; status 2 just clears the stored
     * phone number.
     */
    private void logout(int status, boolean needLogout) {
        //status 1 startTalkBackService 2 stop
        //需要再次绑定账号重新登录
        if(needLogout && status == 1){
            // There are three cases. A running, ready service gets the account saved in place. A
            // running service that is not ready is stopped and started again. A stopped service is
            // simply started.
            if(Utils.isRunningService(mContext, LinphoneService.class)){
                Log.i(TAG, "logout 111 saveCreatedAccount in");
                String accountStr = SettingsUtils.getPrefLinphoneAccount(mContext);
                String linphoneHost = SettingsUtils.getLinPhoneHost(mContext);
                if(LinphoneService.isReady() && LinphoneManager.getInstance() != null) {
                    try {
                        Log.i(TAG, "logout 111 saveCreatedAccount accountStr:" + accountStr + " linphoneHost:" + linphoneHost);
                        // The stored account string is both username and password, with the stored
                        // host as domain; a matching configured account makes this return without
                        // re-registering.
                        saveCreatedAccount(accountStr, accountStr, linphoneHost);
                        if (mServiceStartCallBack != null) mServiceStartCallBack.doRegiste();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    Log.i(TAG, "logout saveCreatedAccount LinphoneManager instance is null stopLinServer");
                    // Stopping first lets the fresh start go through the wait thread and
                    // onServiceReady, which registers once the service reports ready.
                    stopLinServer();
                    Log.i(TAG, "logout saveCreatedAccount startTalkBackServer");
                    startTalkBackServer();
                    Log.i(TAG, "logout saveCreatedAccount startTalkBackServer out");
                }
                Log.i(TAG, "logout saveCreatedAccount out");
            }else{
                Log.i(TAG, "logout 333 startTalkBackServer in");
                startTalkBackServer();
            }

        }
        // Every stop resets the stored phone number to an empty string.
        if(status == 2) SettingsUtils.setPhoneNumber(mContext, "");
    }

    public static void test(Context mContext, String account){
        getInstance(mContext).setAccount(account);
        getInstance(mContext).startTalkBackService();
    }

    private synchronized void startLinServer() {
        // setPackage limits resolution to this app, which newer Android versions require for
        // service intents.
        final Intent intent = new Intent(ACTION_TALKBACKSERVICE);
        intent.setPackage(mContext.getPackageName());
        Log.i(TAG, "startLinServer startService 111");
        mContext.startService(intent);

        // Synchronizing on this instance, which the poller's cleanup shares, leaves one poller
        // alive. The older poller is interrupted and returns without calling onServiceReady.
        if(mThread != null){
            mThread.interrupt();
            mThread = null;
        }
        mThread = new ServiceWaitThread();
        mThread.start();

    }

    public void stopLinServer() {
        // This is null once the manager is destroyed; then no accounts are deleted and only the
        // stop request is sent.
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        //删除登录账号信息
        if(lc != null && mPrefs != null) {
            int count = mPrefs.getAccountCount();
            // Index 0 is deleted each time because every deletion shifts the rest down; with count
            // 3, deleting 0, 0, 0 removes all three.
            for (int i = 0; i < count; i++)
                mPrefs.deleteAccount(0);
        }
        final Intent intent = new Intent(ACTION_TALKBACKSERVICE);
        intent.setPackage(mContext.getPackageName());
        mContext.stopService(intent);
    }

    private void onServiceReady() {
        Log.i(TAG, "onServiceReady in");
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            mPrefs = LinphonePreferences.instance();
            String accountStr = SettingsUtils.getPrefLinphoneAccount(mContext);
            String linphoneHost = SettingsUtils.getLinPhoneHost(mContext);
            Log.i(TAG, "onServiceReady 111 accountStr:" + accountStr + " linphoneHost:" + linphoneHost);
            // DoneNoEcho turns echo cancellation off, while Done and Failed turn it on; in every
            // case audio is routed back to the receiver first.
            mListener = new LinphoneCoreListenerBase(){
                //回音校准
                @Override
                public void ecCalibrationStatus(
                        LinphoneCore lc,
                        LinphoneCore.EcCalibratorStatus status,
                        int delayMs, Object data) {
                    LinphoneManager.getInstance().routeAudioToReceiver();
                    if (status == LinphoneCore.EcCalibratorStatus.DoneNoEcho) {
                        LinphonePreferences.instance()
                                .setEchoCancellation(false);
                    } else if (status == LinphoneCore.EcCalibratorStatus.Done) {
                        LinphonePreferences.instance()
                                .setEchoCancellation(true);
                    } else if (status == LinphoneCore.EcCalibratorStatus.Failed) {
                        LinphonePreferences.instance()
                                .setEchoCancellation(true);
                    }
                }
            };
            // Codec and echo defaults are applied only when no account exists yet. Later readiness
            // with an account present leaves those settings as they are.
            if (mPrefs.getAccountCount() == 0) {
                initAudioSettings();
                LinphonePreferences.instance().setEchoCancellation(true);
                initVideoSettings();
            }
            lc.addListener(mListener);
            Log.i(TAG, "onServiceReady 222 saveCreatedAccount in");
            try {
                // A failed save is printed and swallowed, so doRegiste runs only after a save that
                // does not throw.
                saveCreatedAccount(accountStr, accountStr, linphoneHost);
                if (mServiceStartCallBack != null) mServiceStartCallBack.doRegiste();
            } catch (LinphoneCoreException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "onServiceReady out");
        }
    }
    private void initAudioSettings() {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            // Each audio codec is set explicitly, so any codec not matched below is switched off.
            for (final PayloadType pt : lc.getAudioCodecs()) {
                Log.i(TAG, "initAudioSettins audio ="+pt.getMime() + ":" + pt.getRate() + ":");
                // Example: speex at 8000 Hz, PCMU and PCMA at any rate, and iLBC at 8000 Hz are
                // enabled; speex at 16000 Hz stays disabled.
                boolean value = false;
                /* 配置首选Codecs,G711-A,ILBCBNarrow,SPEEX */
                if ((pt.getMime().equals("speex") && pt.getRate() == 8000)
                        || (pt.getMime().equals("PCMU"))
                        || (pt.getMime().equals("PCMA"))
                        || (pt.getMime().equals("iLBC") && pt.getRate() == 8000)) {
                    value = true;
                }
                // Opus needs exactly 48000 Hz and a model string without C8815; endsWith also
                // matches any mime ending in opus.
                if (!Build.MODEL.contains("C8815") && pt.getMime().endsWith("opus") && pt.getRate() == 48000) {
                    value = true;
                }
                try {
                    // A failure on one codec is printed and the loop goes on with the next.
                    lc.enablePayloadType(pt, value);
                } catch (LinphoneCoreException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /* 配置视频编码参数 */
    private void initVideoSettings() {
        //配置自动接受视频电话，不弹出询问框
        mPrefs.setInitiateVideoCall(true);
        // Incoming video requests are accepted without asking, and vga is stored as the preferred
        // video size.
        mPrefs.setAutomaticallyAcceptVideoRequests(true);
        mPrefs.setPreferredVideoSize("vga");
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            // Every video codec is disabled except one whose mime is exactly VP8; the match is
            // case-sensitive.
            for (final PayloadType pt : lc.getVideoCodecs()) {
                Log.i(TAG, "initVideoSettings video = "+pt.getMime() + ":" + pt.getRate() + ":");
                boolean value = false;
                // 只启用 vp8 编解码
                if (pt.getMime().equals("VP8")) {
                    value = true;
                } else {
                    value = false;
                }
                try {
                    lc.enablePayloadType(pt, value);
                } catch (LinphoneCoreException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void saveCreatedAccount(String username, String password, String domain) throws LinphoneCoreException {
        synchronized (mCreatedAccountMutex) {
            LinphoneAddress.TransportType transportType = null;

            // Any protocol value other than the TCP constant selects UDP.
            String proType = SettingsUtils.getLinphoneProtype(mContext);
            if (proType.equals(Constants.LINPHONE_TYPE_TCP)) {
                transportType = LinphoneAddress.TransportType.LinphoneTransportTcp;
            } else {
                transportType = LinphoneAddress.TransportType.LinphoneTransportUdp;
            }

            // The lazy fetch lets the start path call this before onServiceReady has set mPrefs.
            if (mPrefs == null) {
                mPrefs = LinphonePreferences.instance();
            }
            // Only the first account is compared. An exact match on username, domain and transport
            // returns early and leaves the existing registration untouched.
            if (mPrefs.getAccountCount() > 0
                    && mPrefs.getAccountUsername(0).equals(username)
                    && mPrefs.getAccountDomain(0).equals(domain)
                    && mPrefs.getAccountTransport(0).equals(transportType)) {
                return;
            }
            // if account is already created, it will be overriden
            while (mPrefs.getAccountCount() > 0) {
                mPrefs.deleteAccount(0);
            }

            LinphonePreferences.AccountBuilder builder =
                    new LinphonePreferences.AccountBuilder(LinphoneManager.getLc())
                            .setUsername(username).setDomain(domain)
                            .setPassword(password);
            // Push contact parameters are added only when the resource flag allows push, a
            // registration ID exists and push is enabled in preferences.
            if (mContext.getResources().getBoolean(R.bool.enable_push_id)) {
                String regId = mPrefs.getPushNotificationRegistrationID();
                String appId = mContext.getString(R.string.push_sender_id);
                if (regId != null && mPrefs.isPushNotificationEnabled()) {
                    String contactInfos =
                            "app-id=" + appId + ";pn-type=google;pn-tok="
                                    + regId;
                    builder.setContactParameters(contactInfos);
                }
            }
            try{
                // Errors from transport, expiry or saving are printed and then rethrown, so the
                // callers skip doRegiste.
                builder.setTransport(transportType);
                Log.i(TAG, "saveCreatedAccount registTime:" + SettingsUtils.getPropRegistTime(mContext));
                builder.setExpires(SettingsUtils.getPropRegistTime(mContext));
                Log.i(TAG, "saveCreatedAccount saveNewAccount");
                builder.saveNewAccount();
            } catch (LinphoneCoreException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
    /**
     * Polls LinphoneService.isReady() every 30 ms. With count at 200 it sleeps at most 201 times,
     * about 6 s, then returns without calling onServiceReady; an interrupt from a newer start ends
     * it the same way.
     */
    private  class ServiceWaitThread extends Thread {
        @Override
        public void run() {
            int count = 200;
            while (!LinphoneService.isReady()) {
                try {
                    if (count-- < 0) {
                        return;
                    }
                    sleep(30);
                } catch (InterruptedException e) {
                    return;
                }
            }
            // Reached only once the service reports ready; onServiceReady is posted to the main
            // looper rather than run on this thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceReady();
                }
            });
            synchronized (TalkBackApi.this) {
                // A newer poller may already have replaced mThread; the identity check stops this
                // thread from clearing it.
                if (mThread == this) mThread = null;
            }
        }
    }

    public boolean isInRunning() {
        LinphoneManager linphoneManager = LinphoneManager.getInstance();
        // True when the manager exists and its last task ran within 30,000 ms. For example, a task
        // 25 s ago gives true and one 31 s ago gives false.
        if (linphoneManager != null
                && (System.currentTimeMillis() - linphoneManager
                .getLastTaskRunningTime()) <= 30 * 1000) {
            return true;
        } else
            return false;
    }

    public boolean visualIntercomCall(String callNum, String displayName) {
        LinphonePreferences pref = LinphonePreferences.instance();
        // Account index 1 becomes the default and gets the display name before the call is placed.
        pref.setDefaultAccount(1);
        Log.i(TAG, "TalkBackApi VisialIntecomCall displayName:"+displayName);
        pref.setAccountDisplayName(1, displayName);
        Log.i(TAG, "TalkBackApi VisialIntecomCall callNum:"+callNum);
        boolean callRes = LinphoneManager.getInstance().newOutgoingCall(callNum, displayName);
        Log.i(TAG, "TalkBackApi VisialIntecomCall callRes:"+callRes);
        return callRes;
    }
    public boolean setVisualIntercomListener(LinphoneCoreListenerBase lcl) {
        boolean setFlag = false;
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        // Returns true only when a core is available and the listener is non-null; otherwise
        // nothing is registered.
        if (lc != null && lcl != null) {
            lc.addListener(lcl);
            setFlag = true;
        }
        Log.i(TAG, "SetVisialIntecomListerner setFlag:"+setFlag);
        return setFlag;
    }
    public boolean removeVisualIntercomListener(LinphoneCoreListenerBase lcl) {
        boolean removeFlag = false;
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        // Mirrors setVisualIntercomListener: when there is no core or no listener, nothing is
        // removed and false is returned.
        if (lc != null && lcl != null) {
            lc.removeListener(lcl);
            removeFlag = true;
        }
        Log.i(TAG, "SetVisialIntecomListerner removeFlag:"+removeFlag);
        return removeFlag;
    }

    /**
     * 为请求地址追加公共参数和签名
     * @param url 请求的服务地址
     * @return 带签名的请求地址
     */
    public static String sign(String url){
        // Common parameters are joined with & when the URL already has a query, otherwise with ?;
        // the v parameter always has an empty value.
        if (url.contains("?")) {
            url = url + "&v=" + "" + "&device=" + "android" + "&ttid=" + Constants.TID_ANDROID;
        } else {
            url = url + "?v=" + "" + "&device=" + "android" + "&ttid=" + Constants.TID_ANDROID;
        }
        Map<String, String> params = new HashMap<String, String>();
        String[] url_part = url.split("[?]");
        String[] p = url_part[1].split("&");

        for (String s : p) {
            String[] ss = s.split("=");
            // A pair that does not split into exactly two parts, such as v= or a=b=c, is stored
            // with a null value.
            if (2 == ss.length) {
                params.put(ss[0], URLDecoder.decode(ss[1]));
            } else {
                params.put(ss[0], null);
            }
        }

        // The sign parameter is appended after the map is built, so it is not among the signed
        // values.
        url = url + "&sign=" + SecurityUtils.signParams(params, Const.SHOP_SIGN);
        Log.i("REQU", "request url = " + url);
        return url;

    }
    public void addLinphoneServiceStartCallBack(LinphoneServiceStartCallBack callBack){
        // Only one callback is held; a new one replaces the previous one and null clears it.
        mServiceStartCallBack = callBack;
    }
    public LinphoneServiceStartCallBack getServiceStartCallBack(){
        return mServiceStartCallBack;
    }

    public static void addNoticeServiceHangupCallBack(NoticeServiceHangupCallBack callBack){
        // Static and single: a later call replaces the callback for every caller of
        // getHangupCallBack.
        sHangupCallBack = callBack;
    }

    public NoticeServiceHangupCallBack getHangupCallBack(){
        return sHangupCallBack;
    }

}
