/*
 * Modal dialog for face-enrolment messages made by its Builder, which gathers text and listeners;
 * build then inflates the layout, fills the content and wires both buttons. The constructor is
 * private, so Builder is the only way to get one, and build does not show the dialog, so callers
 * call show themselves.
 */
package com.talleno.shop.merchant.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talleno.shop.merchant.R;

/**
 * 人脸录入提示框：一段内容，左右两个按钮（默认“退出”“重试”），按钮把 (dialog, which) 交给各自的监听
 */
public class FaceInputDialog extends Dialog {

    private FaceInputDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String content;
        /**
         * Defaults used when setLeftText or setRightText is never called; passing null leaves that
         * button's text empty.
         */
        private String leftText = "退出";
        private String rightText = "重试";
        /**
         * DialogInterface listeners rather than View listeners, so handlers receive the dialog and
         * a which code.
         */
        private OnClickListener leftListener;
        private OnClickListener rightListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setLeftListener(OnClickListener leftListener) {
            this.leftListener = leftListener;
            return this;
        }

        public Builder setRightListener(OnClickListener rightListener) {
            this.rightListener = rightListener;
            return this;
        }

        /**
         * Each call makes a new dialog; requestWindowFeature has to come before setContentView, or
         * the platform throws.
         */
        public FaceInputDialog build() {
            FaceInputDialog dialog = new FaceInputDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_face_input);
            // Back press cannot close it; the button listeners must dismiss it themselves, since
            // the buttons only forward the click.
            dialog.setCancelable(false);
            ((TextView) dialog.findViewById(R.id.face_input_content)).setText(content);
            // The left button reports BUTTON_NEGATIVE (-2) and the right BUTTON_POSITIVE (-1), so
            // one listener can serve both by switching on which.
            bindButton(dialog, R.id.face_input_left, leftText, leftListener, DialogInterface.BUTTON_NEGATIVE);
            bindButton(dialog, R.id.face_input_right, rightText, rightListener, DialogInterface.BUTTON_POSITIVE);
            return dialog;
        }

        private void bindButton(final FaceInputDialog dialog, int id, String text, final OnClickListener listener, final int which) {
            TextView button = (TextView) dialog.findViewById(id);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A button without a listener still takes clicks but does nothing.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
