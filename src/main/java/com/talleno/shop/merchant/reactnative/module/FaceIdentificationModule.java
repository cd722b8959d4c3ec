/*
 * Bridges face recognition between the React Native layer and native screens.
 * presentFaceIdentificationPage copies the JS settings into a FaceData kept on the module and
 * hands it to FaceDetectionMainActivity through an Intent extra. postFaceIdentificationInfo later
 * reuses that stored FaceData to build a Retrofit client and submit the result, so on one module
 * instance the page call must come first. A successful submit is announced inside the app by a
 * local "action_update" broadcast.
 */
package com.talleno.shop.merchant.reactnative.module;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.talleno.shop.merchant.activity.FaceDetectionMainActivity;
import com.talleno.shop.merchant.api.UpdateInfoService;
import com.talleno.shop.merchant.bean.FaceData;
import com.torsano.cnetwork.tools.converter.CustomGsonConverter;

import java.util.Map;

import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FaceIdentificationModule extends ReactContextBaseJavaModule {

    /**
     * Set only by presentFaceIdentificationPage and read by postFaceIdentificationInfo; it is null
     * until the first page launch.
     */
    private FaceData mFaceData;

    public FaceIdentificationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override//RN调用这个类的类型
    public String getName() {
        return "FaceIdentificationModule";
    }

    @ReactMethod
    public void presentFaceIdentificationPage(ReadableMap data) {
        // The payload sits under a "data" key; toHashMap turns JS numbers into Double, which is
        // why the numeric fields below are cast to Double rather than int.
        Map<String,Object> map = data.getMap("data").toHashMap();
        mFaceData = new FaceData();
        mFaceData.faceRecognizeState = (Double) map.get("faceRecognizeState");
        mFaceData.faceRecongnizeUrl = (String) map.get("faceRecongnizeUrl");
        mFaceData.updateUserInfoUrl = (String) map.get("updateUserInfoUrl");
        mFaceData.faceRecognizeRole = (Double) map.get("faceRecognizeRole");
        mFaceData.id = (Double) map.get("id");
        // Kept as a raw map so postFaceIdentificationInfo can read its "token" entry.
        mFaceData.userInfo = (Map)map.get("userInfo");
        Intent intent = new Intent(this.getCurrentActivity(), FaceDetectionMainActivity.class);
        intent.putExtra("FaceData",mFaceData);
        this.getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void postFaceIdentificationInfo(ReadableMap info) {
        Map<String,Object> map = info.toHashMap();
        String sign = (String) map.get("sign");
        String faceUrl = (String) map.get("faceUrl");

        // The base URL is updateUserInfoUrl with its last six characters removed, so a
        // 40-character URL gives its first 34 characters; a URL shorter than six characters throws
        // here.
        String url = mFaceData.updateUserInfoUrl.substring(0,mFaceData.updateUserInfoUrl.length()-6);
        UpdateInfoService mUpdateInfoService = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(CustomGsonConverter.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(UpdateInfoService.class);

        String id = (String) map.get("id");
        // A non-empty "id" selects updateStudent, which also sends that id; a missing or empty id
        // falls back to update with the same token, face URL, sign and client fields.
        if(id != null && id.length()>0){
            mUpdateInfoService.updateStudent(mFaceData.userInfo.get("token"),faceUrl,sign,(String) map.get("appKey"), (String) map.get("ttid"),
                    (String) map.get("v"),id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            // The response body is not inspected; any emitted value counts as
                            // success.
                            LocalBroadcastManager.getInstance(FaceIdentificationModule.this.getCurrentActivity()).sendBroadcast(new Intent("action_update"));
                            return;
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors end the call quietly with no broadcast, so action_update
                            // listeners only hear of successes.
                            return;
                        }
                    });
        }else{
            mUpdateInfoService.update(mFaceData.userInfo.get("token"),faceUrl,sign,(String) map.get("appKey"), (String) map.get("ttid"),
                    (String) map.get("v")).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            LocalBroadcastManager.getInstance(FaceIdentificationModule.this.getCurrentActivity()).sendBroadcast(new Intent("action_update"));
                            return;
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            return;
                        }
                    });
        }


    }
}
