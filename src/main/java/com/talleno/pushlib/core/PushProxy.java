/*
 * Keeps a persistent, line-delimited TCP push connection open with Apache MINA and reports its
 * state to one listener. startPersistentConnection checks network and state, then executeConnect
 * runs an Rx chain on the io scheduler: it gets account info (cached or fetched from the injected
 * service), builds the connector once, connects to the account's host and port, and sends a signed
 * login as command 1. A written login sets CONNECTED. Failures go to executeReconnect, which posts
 * delayed retries on the UI handler until the retry budget runs out, and a filter restarts the
 * connection when an established session closes. Shared state is guarded by the instance lock.
 * isForceClosed is set only by endPersistentConnection and never reset, so after that call the
 * later start, reconnect and notify calls return at once.
 */
package com.talleno.pushlib.core;

import android.content.Context;

import com.google.gson.Gson;
import com.talleno.pushlib.inject.InjectHelper;
import com.talleno.pushlib.inject.api.VisibletalkService;
import com.talleno.pushlib.model.LoginParams;
import com.talleno.pushlib.model.MerchantRegisteReqeuest;
import com.talleno.pushlib.model.PushConfig;
import com.talleno.pushlib.model.RegisterInfo;
import com.talleno.pushlib.model.RequestData;
import com.torsano.cbase.http.ApiUtil;
import com.torsano.cbase.http.BaseResponse;
import com.torsano.lib.helper.Utils;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.filter.logging.LogLevel;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PushProxy {
    /**
     * Filled by the injection graph in the constructor; used only when no account info is cached.
     */
    @Inject VisibletalkService mVisibletakService;

    /**
     * mCurState holds one of these four values; CONNECTING and CONNECTED make
     * startPersistentConnection return early, and only CONNECTED lets a session close trigger an
     * automatic restart.
     */
    public static final int STATE_CONNECTED = 0x01;
    public static final int STATE_DISCONNECTED = 0x02;
    public static final int STATE_CONNECTING = 0x03;
    public static final int STATE_RETRY_CONNECT = 0x04;

    private Gson mGsonConvert = new Gson();
    /**
     * Subscription of the connect chain in flight, kept so enforceCloseRequest can cancel it;
     * cleared on error and on completion.
     */
    private Subscription mInitRequest = null;
    private Context mContext;

    private boolean isForceClosed = false;
    private IoSession mIoSession;
    private NioSocketConnector mConnector;
    /**
     * Delayed retry posted to the UI handler by executeReconnect; cancelReconnect removes it.
     */
    private Runnable mCheckTask = null;
    /**
     * Next request id handed out by getRId, starting at 1.
     */
    private int mRId = 0x01;
    private int mCurState = STATE_DISCONNECTED;
    private PushConfig mPushConfig;
    /**
     * Account info cached after the first successful fetch and reused by later connects;
     * executeReconnect clears it when the retry count reaches zero, so the last retry fetches a
     * fresh account.
     */
    private RegisterInfo mRegisterInfo;
    /**
     * Remaining retries; restored to getDelayRetryCount() on construction, on resetRetryCount and
     * after each login that is sent.
     */
    private int mRetryCount = 0;
    private OnStateChangeListener mOnStateChangeListener=null;

    public PushProxy(Context context, PushConfig config) {
        this.mContext = context;
        this.mPushConfig = config;
        // Injection must finish here because executeConnect may call mVisibletakService on the
        // first connect.
        InjectHelper.getInjectGraph(context).inject(this);
        mRetryCount = mPushConfig.getDelayRetryCount();
    }

    /**
     * Builds the connector once and keeps it until releaseResources; called from the connect chain
     * on the io thread, just before createSession needs mConnector.
     */
    private void initConnection() {
        if (mConnector == null) {
            mConnector = new NioSocketConnector();
            mConnector.setConnectTimeoutMillis(mPushConfig.getConnectTimeoutMillis());
            mConnector.setHandler(new OEHandlerAdapter(this,mPushConfig,mContext));
            //消息解码过滤器 处理tcp断包 拆包
            TextLineCodecFactory lineCodec = new TextLineCodecFactory(Charset.forName("UTF-8"));
            // 1024 * 1024 = 1,048,576 characters per line; a longer message cannot be decoded or
            // encoded by this codec.
            lineCodec.setDecoderMaxLineLength(1024 * 1024);//一MB
            lineCodec.setEncoderMaxLineLength(1024 * 1024);
            mConnector.getFilterChain().addLast("codec",
                    new ProtocolCodecFilter(lineCodec));
            //日志过滤器
            LoggingFilter loggingFilter = new LoggingFilter();
            // Sent messages are not logged: the login carries the auth token.
            loggingFilter.setMessageSentLogLevel(LogLevel.NONE);
            mConnector.getFilterChain().addLast("logger", loggingFilter);
            //监听连接空闲
            mConnector.getFilterChain().addLast("keepalive",
                    new KeepAliveFilter(
                            new KeepAliveMessageFactoryImpl(this),
                            IdleStatus.READER_IDLE,//空闲状态
                            KeepAliveRequestTimeoutHandler.DEAF_SPEAKER,
                            mPushConfig.getKeepAliveTimeInterval(),//空闲时间
                            mPushConfig.getKeepAliveResponseTimeout()));//超时时间
            //线程池处理
            mConnector.getFilterChain().addLast("executor", new ExecutorFilter());
            // Added first so it sees sessionClosed before the codec, logger, keepalive and
            // executor filters.
            mConnector.getFilterChain().addFirst("reconnection", new IoFilterAdapter() {
                @Override
                public void sessionClosed(IoFilter.NextFilter nextFilter, IoSession ioSession) throws Exception {
                    synchronized (PushProxy.this) {
                        log("on Reconnection");
                        releaseSession();//关闭之前的session
                        // With four states, only CONNECTED passes this check, so only the close of
                        // an established session reconnects. The state is set to DISCONNECTED
                        // first because startPersistentConnection would otherwise return early on
                        // CONNECTED.
                        if (!isForceClosed && mCurState != STATE_RETRY_CONNECT && mCurState != STATE_CONNECTING && mCurState != STATE_DISCONNECTED) {
                            mCurState = STATE_DISCONNECTED;
                            startPersistentConnection();
                        } else {
                            log("current state is " + mCurState + "  is force " + isForceClosed);
                        }
                    }
                }
            });
        }
    }

    private void log(String content) {
        PushUtils.log(content + "          Object:>>" + hashCode());
    }
    /**
     * Restores the full budget, needed to reconnect after executeReconnect has given up with a
     * negative count.
     */
    public void resetRetryCount(){
        mRetryCount=mPushConfig.getDelayRetryCount();
    }
    public synchronized void startPersistentConnection() {
        if (isForceClosed) return;
        // A manual start drops any queued retry, so the retry cannot start a second connect later.
        Utils.getUIHandler().removeCallbacks(mCheckTask);
        if (Utils.isNetworkAvailable(mContext)) {
            log("network avaliable");
            if (mCurState == STATE_CONNECTING || mCurState == STATE_CONNECTED) {
                log("is in login");
                return;
            }
            executeConnect();
        } else {
            // No retry is scheduled here; the connection stays down until a caller starts it
            // again.
            mCurState = STATE_DISCONNECTED;
            notifyStatusChanged("network unavaliable");
        }
    }

    /**
     * mCurState is read when the posted runnable runs, not when it is posted, so the listener may
     * see a newer state than the one that produced msg.
     */
    private void notifyStatusChanged(final String msg) {
        if (isForceClosed) return;
        log("notifyStateChanged:" + msg + " state:" + mCurState);
        Utils.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                // Checked again because endPersistentConnection may run between posting and
                // running.
                if (isForceClosed) return;
                if(mOnStateChangeListener!=null){
                    mOnStateChangeListener.onStateChanged(new PushState(mCurState,msg));
                }
            }
        });
    }

    /**
     * Runs under the lock from startPersistentConnection. Setting CONNECTING first makes
     * concurrent starts return early. The queued retry and any earlier chain are then cancelled so
     * two attempts never overlap.
     */
    private void executeConnect() {
        mCurState = STATE_CONNECTING;
        cancelReconnect();
        enforceCloseRequest();
        log("startRequest");
        // Reuse the cached account if present, otherwise fetch a new one
        Observable<BaseResponse<RegisterInfo>> registerRequest;
        if (null != mRegisterInfo) {
            registerRequest = Observable.just(ApiUtil.formatResponse(mRegisterInfo));
        } else {
            registerRequest = mVisibletakService.getPushAccount(new MerchantRegisteReqeuest(mPushConfig.getPhoneNumber()));
        }
        // The chain runs in order: validate the account response and cache it, build the
        // connector, open the session, send the login; the subscription is stored so it can be
        // cancelled.
        mInitRequest = registerRequest
                .subscribeOn(Schedulers.io())
                .map(new Func1<BaseResponse<RegisterInfo>, RegisterInfo>() {
                    @Override
                    public RegisterInfo call(BaseResponse<RegisterInfo> registerInfoBaseResponse) {
                        if (!registerInfoBaseResponse.isSuccess()) {
                            // An unsuccessful response is turned into an exception so it reaches
                            // the error callback below and goes down the retry path.
                            throw new NullPointerException("push request data is Failed "
                                    + registerInfoBaseResponse.getCode()
                                    + "  "
                                    + registerInfoBaseResponse.getDesc());
                        }
                        mRegisterInfo = registerInfoBaseResponse.getData();
                        initConnection();
                        return registerInfoBaseResponse.getData();
                    }
                })
                .flatMap(new Func1<RegisterInfo, Observable<IoSession>>() {
                    @Override
                    public Observable<IoSession> call(RegisterInfo registerInfo) {
                        // The account id also becomes the device id in the shared config.
                        mPushConfig.setDeviceId(registerInfo.getId());
                        return createSession(registerInfo);
                    }
                })
                .flatMap(new Func1<IoSession, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(IoSession ioSession) {
                        // The login sends a value computed by PushUtils.encryptHMAC from the
                        // account token and private key instead of the raw token.
                        String token = PushUtils.encryptHMAC(mRegisterInfo.getToken(), mRegisterInfo.getPrivateKey());
                        return sendRequest(1, new LoginParams(mRegisterInfo.getId(), token));
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        synchronized (PushProxy.this) {
                            // Only a login written on a session that is still held sets CONNECTED and
                            // restores the retry budget. An unsent login, or a close seen while
                            // connecting (it released the session), takes the retry path.
                            if (!result || mIoSession == null) {
                                executeReconnect();
                                return;
                            }
                            mCurState = STATE_CONNECTED;
                            mRetryCount = mPushConfig.getDelayRetryCount();
                            notifyStatusChanged("loginRequest sending:" + result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        synchronized (PushProxy.this) {
                            // Cleared before retrying so the next executeConnect has no finished
                            // subscription to cancel.
                            mInitRequest = null;
                        }
                        executeReconnect();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        synchronized (PushProxy.this) {
                            mInitRequest = null;
                        }
                    }
                });
    }

    /**
     * 获取R_ID
     */
    public synchronized int getRId() {
        // Post-increment under the lock gives each caller a distinct id: 1, 2, 3 and so on; past
        // Integer.MAX_VALUE the int wraps to negative.
        return mRId++;
    }

    /**
     * The request id is taken when this method is called, even if the returned Observable is never
     * subscribed. The write happens on the subscriber's thread and yields false when there is no
     * network or no connected session. Otherwise it waits up to 10 seconds and reports whether the
     * write finished.
     */
    public <T> Observable<Boolean> sendRequest(final int command, T otherData) {
        final RequestData<T> request = new RequestData<>();
        request.setrId(getRId());
        request.setCommand(command);
        request.setParam(otherData);

        return Observable.just(request).map(new Func1<RequestData<T>, Boolean>() {
            @Override
            public Boolean call(RequestData<T> tRequestData) {
                boolean result;
                if (!Utils.isNetworkAvailable(mContext) || mIoSession == null || !mIoSession.isConnected()) {
                    log("skip due to network");
                    result = false;
                } else {
                    String jsonRequest = mGsonConvert.toJson(tRequestData);
                    // The login request carries the auth token, so its body is not logged
                    log("send request:" + (command == 1 ? "command " + command : jsonRequest));
                    WriteFuture wFuture = mIoSession.write(jsonRequest);
                    try {
                        // On timeout or interrupt the wait ends early and isWritten below reports
                        // false unless the write had already completed.
                        wFuture.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The value reports only that the bytes were written, not that the server
                    // answered.
                    result = wFuture.isWritten();
                }
                return result;
            }
        });
    }

    private synchronized void enforceCloseRequest() {
        if (mInitRequest != null) {
            try {
                mInitRequest.unsubscribe();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mInitRequest = null;
            }
        }
    }

    /**
     * isForceClosed is set before the session is closed so the reconnection filter, seeing the
     * close, does not restart the connection. No state notification is sent.
     */
    public synchronized void endPersistentConnection() {
        log("***endPersistentConnection");
        mCurState = STATE_DISCONNECTED;
        isForceClosed = true;
        enforceCloseRequest();
        releaseSession();
        releaseResources();
        log("***endPersistentConnection 2");
    }

    public PushConfig getPushConfig() {
        return mPushConfig;
    }

    /**
     * Not synchronized itself; callers call it while holding the lock. It blocks until the close
     * completes, and if closing throws, the field keeps the old session.
     */
    private void releaseSession() {
        try {
            if (mIoSession != null) {
                log("closeSession");
                CloseFuture closeFuture = mIoSession.closeNow();
                closeFuture.await();
                log("closeSession End");
                mIoSession = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void releaseResources() {
        try {
            if (mConnector != null) {
                log("releaseResources");
                // false means dispose does not wait for the connector's threads to terminate.
                mConnector.dispose(false);
                log("releaseResources end");
                mConnector = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public int getCurState() {
        return mCurState;
    }


    /**
     * Blocks the io thread until the connect attempt ends; if it failed, getSession throws, so the
     * chain's error callback schedules a retry.
     */
    private Observable<IoSession> createSession(RegisterInfo registerInfo) {
        return Observable.just(registerInfo).map(new Func1<RegisterInfo, IoSession>() {
            @Override
            public IoSession call(RegisterInfo registerInfo) {
                String host = registerInfo.getHost();
                int port = registerInfo.getPort();
                log("host:" + host + "   port:" + port);
                // Set on every connect because a freshly fetched account may name a different host
                // or port.
                mConnector.setDefaultRemoteAddress(new InetSocketAddress(host, port));
                ConnectFuture future = mConnector.connect();
                try {
                    future.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mIoSession = future.getSession();
                return mIoSession;
            }
        });
    }

    private synchronized void cancelReconnect() {
        if (mCheckTask != null) {
            Utils.getUIHandler().removeCallbacks(mCheckTask);
            mCheckTask = null;
        }
    }

    /**
     * Worked example with getDelayRetryCount() of 3: failures take the count to 2 and 1, each
     * scheduling a retry. The third failure takes it to 0, clears the cached account and retries
     * with a new fetch. The fourth takes it to -1, sets DISCONNECTED and stops. The count stays
     * negative until resetRetryCount or a written login, so each further failure gives up at once.
     */
    public synchronized void executeReconnect() {
        if (isForceClosed) return;
        mRetryCount--;
        if (mRetryCount < 0) {
            mCurState = PushProxy.STATE_DISCONNECTED;
            cancelReconnect();
            releaseSession();
            notifyStatusChanged("retry count used out");
        } else {
            if(mRetryCount==0){
                mRegisterInfo=null;
            }
            log("excute retry " + mRetryCount);
            mCurState = PushProxy.STATE_RETRY_CONNECT;
            cancelReconnect();
            releaseSession();
            mCheckTask = new Runnable() {
                @Override
                public void run() {
                    startPersistentConnection();
                }
            };
            // The posted runnable goes through startPersistentConnection, which checks the network
            // again; RETRY_CONNECT does not trigger its early return.
            Utils.getUIHandler().postDelayed(mCheckTask, mPushConfig.getDelayRetryTimeMillis());
        }
    }

    /**
     * Only one listener is kept; a new call replaces the previous one, and the listener is called
     * on the UI handler's thread.
     */
    public void setStateListener(OnStateChangeListener listener){
        this.mOnStateChangeListener=listener;
    }

    /**
     * Pairs the state value read at delivery time with the reason text given to
     * notifyStatusChanged.
     */
    public static class PushState{
        public int state;
        public String reason;
        public PushState(int state, String reason) {
            this.state = state;
            this.reason = reason;
        }
    }
    public interface OnStateChangeListener{
        void onStateChanged(PushState pushState);
    }
}
