/*
 * Dialog fragment showing the face-capture tutorial layout; its one exit is the tutorial button,
 * whose click is forwarded to the hosting activity.
 */
package com.talleno.shop.merchant.activity;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talleno.shop.merchant.R;

/**
 * 人脸录入教程弹窗，只能通过按钮关闭；按钮交给宿主 Activity 的 EnsureButtonListener
 */
public class FaceDialogFragment extends DialogFragment {

    public interface EnsureButtonListener {
        void onEnsureBtnClick(View view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off back-press and outside-touch dismissal for the fragment's dialog.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_face_tutorial, container, false);
        // The host activity must implement EnsureButtonListener or the cast throws
        // ClassCastException on click; dismissing the dialog is left to that listener.
        view.findViewById(R.id.face_tutorial_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EnsureButtonListener) getActivity()).onEnsureBtnClick(v);
            }
        });
        return view;
    }
}
