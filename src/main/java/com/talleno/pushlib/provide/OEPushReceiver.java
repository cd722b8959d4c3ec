/*
 * Abstract broadcast receiver that takes a PushParams from the pushData extra and parses its
 * action string into a JSON object on the RxJava io scheduler. When the object has a typeC field,
 * that integer and the object are passed to the subclass's abstract onReceive. Subclasses can
 * override getReceiveOn to pick the thread for that call; with the default null it runs on the io
 * thread. Parse failures only print a stack trace.
 */
package com.talleno.pushlib.provide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talleno.pushlib.core.PushUtils;
import com.talleno.pushlib.model.PushParams;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 消息广播接收者
 */
public abstract class OEPushReceiver extends BroadcastReceiver {

    /**
     * 推送的数据
     */
    public static final String EXTRA_DATA = "pushData";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A missing extra leaves data null; just(null) still emits it, getAction then throws
        // inside map, and the error action prints the trace.
        PushParams data = (PushParams) intent
                .getSerializableExtra(EXTRA_DATA);
        Observable<JsonObject> observable = Observable
                .just(data)
                .subscribeOn(Schedulers.io())
                .map(new Func1<PushParams, JsonObject>() {
                    @Override
                    public JsonObject call(PushParams p) {
                        // Malformed text makes parse throw, and a top level that is not an object
                        // makes getAsJsonObject throw; both end in the error action.
                        return new JsonParser()
                                .parse(p.getAction()).getAsJsonObject();
                    }
                });
        Scheduler scheduler = getReceiveOn();
        // observeOn is added only when a scheduler is given, so null keeps delivery on the io
        // thread that ran the map.
        observable = scheduler == null ? observable
                : observable.observeOn(scheduler);
        observable.subscribe(new Action1<JsonObject>() {
            @Override
            public void call(JsonObject json) {
                if (json.has("typeC")) {
                    // typeC must be numeric; a value such as "3" or 3 gives 3.
                    int typeC = json.get("typeC").getAsInt();
                    OEPushReceiver.this.onReceive(context, typeC, json);
                } else {
                    // Objects without typeC are logged and dropped; the subclass is never called
                    // for them.
                    PushUtils.log("json format error");
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Called once per broadcast whose action parses to an object with typeC, on the getReceiveOn
     * scheduler or the io thread.
     */
    public abstract void onReceive(Context context, int type, JsonObject json);

    /**
     * 接收到消息后接收的线程调度器
     */
    public Scheduler getReceiveOn() {
        return null;
    }
}
