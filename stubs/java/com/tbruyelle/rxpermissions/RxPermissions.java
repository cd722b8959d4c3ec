// Stand-in: a small working replacement for RxPermissions (com.tbruyelle.rxpermissions), which no
// Maven repository here serves. Own code, written from the call screens' use of it.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import rx.Observable;
import rx.Subscriber;

/**
 * Asks for runtime permissions as an Observable. Below Android M, or when every permission is
 * already granted, request emits true at once. Otherwise a headless fragment asks the user and the
 * answer is emitted once: true only if all were granted.
 */
public class RxPermissions {

    static final String TAG = "RxPermissions";

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                for (String permission : permissions) {
                    if (!isGranted(permission)) {
                        RequestFragment fragment = new RequestFragment();
                        Bundle args = new Bundle();
                        args.putStringArray("permissions", permissions);
                        fragment.setArguments(args);
                        fragment.mSubscriber = subscriber;
                        mActivity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
                        return;
                    }
                }
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        });
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Headless fragment that holds one request and delivers its answer. */
    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 42;

        Subscriber<? super Boolean> mSubscriber;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(getArguments().getStringArray("permissions"), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean granted = grantResults.length == permissions.length;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (mSubscriber != null && !mSubscriber.isUnsubscribed()) {
                mSubscriber.onNext(granted);
                mSubscriber.onCompleted();
            }
            mSubscriber = null;
        }
    }
}
