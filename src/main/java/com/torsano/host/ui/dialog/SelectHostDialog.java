/*
 * Bottom-anchored dialog that lists host environments built from the parallel host_names and
 * host_values arrays, with the current environment marked. showDialog sets the title and listener
 * before show(), because show() runs onCreate, which reads them. onCreate builds the rows, sizes
 * the list and installs the adapter. When a different row is picked, the adapter saves it, and the
 * dialog dismisses itself and passes the choice to the OnHostChangedListener.
 */
package com.torsano.host.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.torsano.config.R;
import com.torsano.host.HostManager;
import com.torsano.host.interfaces.OnHostChangedListener;
import com.torsano.host.model.bean.HostEnviroment;
import com.torsano.host.ui.adapter.SelectHostAdapter;
import com.torsano.host.ui.divider.DividerItemDecoration;
import com.torsano.lib.helper.Utils;

import java.util.ArrayList;
import java.util.List;

public class SelectHostDialog extends Dialog implements View.OnClickListener {

    protected TextView mTvTitle;
    protected View mBtnClose;
    /**
     * May be null, in which case a selection only saves the value and dismisses the dialog.
     */
    protected OnHostChangedListener mDialogListener;

    /**
     * Must be set before show(), since onCreate copies it into the title view only once.
     */
    private String mTitleStr;

    private RecyclerView mRycView;

    public SelectHostDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_host);

        String[] names = getContext().getResources().getStringArray(R.array.host_names);
        String[] values = getContext().getResources().getStringArray(R.array.host_values);
        // The count comes from names, so host_values needs at least as many entries, or the loop
        // reads past its end.
        int len = names.length;
        List<HostEnviroment> datas = new ArrayList<>(len);
        String currEnviroment = HostManager.getHostEnviroment();
        int selectedPos = 0;
        for (int i = 0; i < len; i++) {
            HostEnviroment host = new HostEnviroment();
            host.setHostName(names[i]);
            host.setHostValue(values[i]);
            // If no value matches, selectedPos stays 0 and the first row is marked; if several
            // match, the last one wins.
            if (currEnviroment.equals(values[i])) {
                selectedPos = i;
            }
            datas.add(host);
        }

        mTvTitle = (TextView) findViewById(R.id.dialog_tv_title);
        mTvTitle.setText(mTitleStr);
        mBtnClose = findViewById(R.id.dialog_btn_close);
        mBtnClose.setOnClickListener(this);

        mRycView = (RecyclerView) findViewById(R.id.dialog_ryc_view);
        mRycView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The item count is fixed for the dialog's lifetime, so the list can skip re-measuring
        // when items change.
        mRycView.setHasFixedSize(true);
        mRycView.setNestedScrollingEnabled(false);
        int space1 = getContext().getResources().getDimensionPixelSize(R.dimen.space1);
        mRycView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, space1, getContext().getResources().getColor(R.color.divider_light)));

        ViewGroup.LayoutParams vlp = mRycView.getLayoutParams();
        // Each row counts as one space48 row plus one space1 divider; for example, 48px rows, 1px
        // dividers and 5 entries give 245px.
        double height = (getContext().getResources().getDimension(R.dimen.space48) + space1) * len;
        // The cap is the value Utils.getsHeight returns minus space150, so a long list scrolls
        // inside the dialog instead of growing past that limit.
        double maxH = (Utils.getsHeight(getContext()) - getContext().getResources().getDimension(R.dimen.space150));
        if (height > maxH) {
            height = maxH;
        }
        // The cast drops any fractional pixel.
        vlp.height = (int) height;
        mRycView.setLayoutParams(vlp);

        mRycView.setAdapter(new SelectHostAdapter(datas, new SelectHostAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, HostEnviroment hostEnviroment, int position) {
                // The dialog closes before the listener runs; the adapter has already stored the
                // new environment by then.
                dismiss();
                if (mDialogListener != null) {
                    mDialogListener.onHostChanged(hostEnviroment);
                }
            }
        }, selectedPos));

        //设置窗口动画及位置
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        // Centers the window horizontally and pins it to the bottom edge.
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    }

    /**
     * showDialog sets the field directly, so this setter is only for subclasses or code in the
     * same package.
     */
    protected void setDialogListener(OnHostChangedListener dialogListener) {
        mDialogListener = dialogListener;
    }

    public static Dialog showDialog(Context context, OnHostChangedListener dialogListener) {
        // Uses the select_host_enviroment string as the default title.
        return showDialog(context, context.getString(R.string.select_host_enviroment), dialogListener);
    }

    public static Dialog showDialog(Context context, int titleResId, OnHostChangedListener dialogListener) {
        return showDialog(context, context.getString(titleResId), dialogListener);
    }

    public static Dialog showDialog(Context context, String title, OnHostChangedListener dialogListener) {
        SelectHostDialog dialog = new SelectHostDialog(context, R.style.DefaultDialog);
        dialog.mTitleStr = title;
        dialog.mDialogListener = dialogListener;
        // show() triggers onCreate, which needs mTitleStr and mDialogListener to be set already.
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener; row taps are handled by the
        // adapter callback.
        if (v.getId() == R.id.dialog_btn_close) {
            dismiss();
        }
    }

}
