/*
 * Runs the persistent push connection as a started service controlled by a request code in each
 * start intent. REQUEST_START takes a PushConfig from the intent or from ACache, saves it, and
 * opens the connection through a static PushProxy. While the connection is down, a state listener
 * arms EmergencyHelper's network receiver and the WatchDog, and it disarms both once connected.
 * REQUEST_END clears the listener and proxy, stops a running talkback service, drops the cached
 * config and stops both retry helpers. onStartCommand is serialized on the class lock and returns
 * START_STICKY, so a system restart with a null intent reconnects from the cached config.
 */
package com.talleno.pushlib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.talleno.pushlib.core.PushProxy;
import com.talleno.pushlib.core.PushUtils;
import com.talleno.pushlib.core.detect.EmergencyHelper;
import com.talleno.pushlib.core.detect.WatchDog;
import com.talleno.pushlib.inject.InjectHelper;
import com.talleno.pushlib.model.PushConfig;
import com.talleno.talkback.LinphoneService;
import com.talleno.talkback.api.TalkBackApi;
import com.torsano.cnetwork.HttpManager;
import com.torsano.config.ConfigManager;
import com.torsano.lib.helper.ACache;
import com.torsano.lib.helper.Utils;

/**
 * <b>功能描述</b> : 推送服务，通过启动Service的形式来激活推送服务
 *
 */
public class OEPushService extends Service {


    /*业务使用的Action*/
    public static final String ACTION_PUSH = "com.merchant.service.PUSH";

    /*配置信息的key*/
    public static final String EXTRA_REQUEST = "request";
    /**
     * On start this extra carries the PushConfig; on end the same key is read as a boolean logout
     * flag.
     */
    public static final String EXTRA_CONFIG = "config";

    /**
     * 被唤醒
     */
    public static final int REQUEST_START = 1;
    /**
     * 唤醒结束
     */
    public static final int REQUEST_END = 2;

    public static final int REQUEST_SEND_REQUEST = 3;

    //添加的功能 存储推送配置信息的key
    public final String KEY_PUSH_CONFIG = "key_push_start_config";

    /**
     * Cache key for a boolean registration flag; reads default to false when unset.
     */
    public static final String KEY_IS_REGISTE = "key_linphone_registe";

    //长连接守护进程
    private WatchDog mWatchDog;
    //长连接实例
    private static PushProxy mPushProxy;
    //支持连接失败重试
    private EmergencyHelper mEmergencyHelper = new EmergencyHelper(this).setOnRetryListener(new EmergencyHelper.OnRetryListener() {
        @Override
        public void onRetry() {
            // Triggered when the network returns; the null check covers a connection already ended
            // by REQUEST_END, which clears the proxy.
            if (mPushProxy != null) {
                mPushProxy.resetRetryCount();
                mPushProxy.startPersistentConnection();
            }
        }
    });

    //是否长连接服务存活
    private boolean isServiceAlive = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through startService intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set up here too because a sticky restart can create the service without MainActivity
        // running.
        HttpManager.init(this);
        ConfigManager.init(getApplication());
        //注入对象
        InjectHelper.getInjectGraph(this).inject(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // mPushProxy is static, so the class lock keeps start and end requests from interleaving
        // across service instances.
        synchronized (OEPushService.class) {
            // A null intent, as from a sticky restart, and an intent without the extra are both
            // treated as REQUEST_START.
            int request = intent == null ? REQUEST_START : intent.getIntExtra(EXTRA_REQUEST, REQUEST_START);
            switch (request) {
                case REQUEST_START:
                    PushUtils.log("onStartCommand REQUEST_START " + hashCode());
                    arousePushService(intent);
                    break;
                case REQUEST_END:
                    PushUtils.log("onStartCommand REQUEST_END " + hashCode());
                    endPushService(intent);
                    break;
                default:
                    break;
            }
            // After the process is killed the system recreates the service with a null intent,
            // which then reconnects from the cache.
            return START_STICKY;
        }
    }

    /**
     * 开启推送服务
     *
     * @param intent
     */
    private void arousePushService(Intent intent) {
        PushConfig pushConfig = intent == null ? null : (PushConfig) intent.getSerializableExtra(EXTRA_CONFIG);

        // A config in the intent wins and overwrites the cache; otherwise the last cached one is
        // used, e.g. after a sticky restart.
        if (pushConfig == null) {
            pushConfig = (PushConfig) getACache().getAsObject(KEY_PUSH_CONFIG);
        } else {
            getACache().put(KEY_PUSH_CONFIG, pushConfig);
        }

        // Happens when neither source has a config, such as after REQUEST_END removed the cached
        // one.
        if (pushConfig == null) {
            PushUtils.log("pushConfig is empty");
            return;
        }

        // An existing proxy keeps the config it was built with; a new config only reaches the
        // cache.
        PushProxy proxy = getPushProxy(pushConfig);
        proxy.startPersistentConnection();

        // Connected releases the network receiver and stops the watchdog; disconnected registers
        // the receiver and starts the watchdog.
        proxy.setStateListener(new PushProxy.OnStateChangeListener() {
                    @Override
                    public void onStateChanged(PushProxy.PushState state) {
                        PushUtils.log("onStateChanged " + state);
                        switch (state.state) {
                            case PushProxy.STATE_CONNECTED: //连接成功则关闭所有重试服务
                                mEmergencyHelper.release();
                                getWatchDog().stop(OEPushService.this);
                                break;
                            case PushProxy.STATE_DISCONNECTED://连接失败则添加相关监听器
                                mEmergencyHelper.apply();
                                getWatchDog().watch(OEPushService.this);
                                break;
                        }
                    }
                }
        );
        isServiceAlive = true;
        compateLinphone(pushConfig.getPhoneNumber(), true, 3);
    }

    private void compateLinphone(String phoneNumber, boolean isOpen, int retry) {

        boolean linphoneState = getLinphoneState();
        if (linphoneState != isOpen && retry == 0 && isServiceAlive == isOpen) return;


    }

    /**
     * 返回Linphone的状态
     *
     * @return
     */
    private boolean getLinphoneState() {
        // Reads the cached registration flag, false if never written.
        return getACache().getAsBoolean(KEY_IS_REGISTE, false);
    }

    /**
     * 改变Linphone的状态
     *
     * @param value
     */
    private void changeLinphoneState(boolean value) {
        getACache().put(KEY_IS_REGISTE, value);
    }


    @Override
    public void onDestroy() {
        // Only the network receiver is unregistered here; the connection and watchdog are closed
        // by REQUEST_END.
        mEmergencyHelper.release();
        super.onDestroy();
    }

    /**
     * 结束连接
     *
     * @param intent
     */
    private void endPushService(Intent intent) {
        isServiceAlive = false;
        PushUtils.log("endPushService");
        if (mPushProxy != null) {
            PushUtils.log("endPushService clearPushProxy " + mPushProxy.hashCode());
            //结束长连接
            mPushProxy.setStateListener(null);
            mPushProxy.endPersistentConnection();
            // Cleared so the next start builds a fresh proxy from the new config.
            mPushProxy = null;
        }

        if (Utils.isRunningService(this, LinphoneService.class)) {
            TalkBackApi.getInstance(this).stopTalkBackServiceNoNeedLogout();
        }
        PushConfig pushConfig = (PushConfig) getACache().getAsObject(KEY_PUSH_CONFIG);
        if (pushConfig != null) {
            //如果进行了登录操作那么就去退出登录
            boolean isLogout = intent.getBooleanExtra(EXTRA_CONFIG, false);
            if (isLogout) compateLinphone(pushConfig.getPhoneNumber(), false, 1);
            changeLinphoneState(false);
        }
        // With the config gone, a later sticky restart finds nothing and stays idle.
        getACache().remove(KEY_PUSH_CONFIG);

        //结束长连接守护服务
        if (mWatchDog != null) {
            // The field is used directly instead of getWatchDog, which would read the proxy that
            // was just set to null.
            mWatchDog.stop(this);
        }
        mEmergencyHelper.release();
    }

    /**
     * 构建守护进程，周期性保活
     *
     * @return
     */
    private WatchDog getWatchDog() {
        // Built once, taking its interval from the proxy's config at that moment; it needs
        // mPushProxy set, which holds inside the state listener.
        if (mWatchDog == null) {
            Intent intent = new Intent(ACTION_PUSH);
            // Limiting the ACTION_PUSH intent to this package keeps watchdog wake-ups inside the
            // app.
            intent.setPackage(getPackageName());
            mWatchDog = new WatchDog().setIntervalTime(mPushProxy.getPushConfig().getCheckAliveInterval()).setNotifyIntent(intent);
        }
        return mWatchDog;
    }

    private ACache getACache() {
        return ACache.get(this);
    }


    /**
     * 返回对象
     *
     * @param pushConfig
     * @return
     */
    private PushProxy getPushProxy(PushConfig pushConfig) {
        // Created only when none exists, so repeated starts share one connection.
        if (mPushProxy == null) {
            PushUtils.log("create PushProxy");
            mPushProxy = new PushProxy(this, pushConfig);
        }
        return mPushProxy;
    }
}
