/*
 * Feeds a list of HostEnviroment entries into RecyclerView rows that show each host name. The row
 * at mSelectedPos gets the special text color and a visible check mark. Tapping a different row
 * stores that row's host value through SpfUtils, moves mSelectedPos to it and then reports the tap
 * to the OnItemClickListener. SelectHostDialog supplies the list and the initial selected index,
 * and dismisses itself from the callback.
 */
package com.torsano.host.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsano.config.R;
import com.torsano.host.model.SpfUtils;
import com.torsano.host.model.bean.HostEnviroment;
import com.torsano.host.ui.adapter.holder.SelectHostHolder;

import java.util.List;

public class SelectHostAdapter extends RecyclerView.Adapter<SelectHostHolder> {

    List<HostEnviroment> datas;
    /**
     * Index into datas of the highlighted row; it starts at the position passed to the
     * constructor.
     */
    int mSelectedPos = 0;
    OnItemClickListener mOnItemClickListener;

    public SelectHostAdapter(List<HostEnviroment> datas, OnItemClickListener listener, int selectedPos) {
        this.datas = datas;
        mOnItemClickListener = listener;
        mSelectedPos = selectedPos;
    }

    @Override
    public SelectHostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_host, parent, false);
        return new SelectHostHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectHostHolder holder, final int position) {

        final HostEnviroment hostEnviroment = datas.get(position);
        holder.getmTvHostName().setText(hostEnviroment.getHostName());

        // Invisible rather than gone keeps the check mark's space, so row layout does not shift
        // between states.
        if (mSelectedPos == position) {
            holder.getmTvHostName().setTextColor(holder.itemView.getResources().getColor(R.color.font_special));
            holder.getmIvChecked().setVisibility(View.VISIBLE);
        } else {
            holder.getmTvHostName().setTextColor(holder.itemView.getResources().getColor(R.color.font_negative));
            holder.getmIvChecked().setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected stores nothing and fires no callback.
                if (position != mSelectedPos) {
                    // The value is saved before the listener runs, so a listener that reads
                    // SpfUtils sees the new environment.
                    SpfUtils.setHostEnviroment(hostEnviroment.getHostValue());
                    mSelectedPos = position;
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, hostEnviroment, position);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows instead of throwing.
        return datas == null ? 0 : datas.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, HostEnviroment hostEnviroment, int position);
    }
}
