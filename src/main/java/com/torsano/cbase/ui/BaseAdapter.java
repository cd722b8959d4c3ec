/*
 * Generic list adapter that holds its rows in datas and leaves row views to subclasses through
 * getView. Most mutators change the list and then call notifyDataSetChanged; the NoUpdate variants
 * change it silently, so the caller must notify later.
 */
package com.torsano.cbase.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter

 */

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    /**
     * setDatas replaces this with the caller's list, so afterwards the adapter and the caller
     * share and change one list.
     */
    protected List<T> datas = new ArrayList<T>();
    protected LayoutInflater inflater;
    protected Context context;
    protected boolean isTest = false;

    public BaseAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public boolean isEmpty() {
        return datas.isEmpty();
    }

    public void setDatas(List<T> datas) {
        // passing the list already held must not empty it
        if (this.datas != datas)
            this.datas.clear();
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void clearDatas() {
        datas.clear();
        notifyDataSetChanged();
    }

    public void clearDatasFromPosition(int pos) {
        // Removes by index; an index outside the list throws IndexOutOfBoundsException.
        datas.remove(pos);
        notifyDataSetChanged();
    }

    public void clearDatas(T data) {
        // Removes only the first element equal to data, and still notifies when nothing was
        // removed.
        datas.remove(data);
        notifyDataSetChanged();
    }

    public void addDatas(List<T> datas) {
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    public void addDatasNoUpdate(List<T> datas) {
        this.datas.addAll(datas);
    }

    public void addDatas(T data) {
        this.datas.add(data);
        notifyDataSetChanged();
    }

    public void addDatas(int pos, T data) {
        this.datas.add(pos,data);
        notifyDataSetChanged();
    }

    public void addDatasNoUpdate(int pos, T data) {
        this.datas.add(pos,data);
    }

    public T getData(int pos)
    {
        return datas.get(pos);
    }

    @Override
    public int getCount() {
        if(isTest)
            return 20;
        return isEmpty() ? 0 : datas.size();
    }

    public void setTest()
    {
        isTest = true;
    }

    @Override
    public Object getItem(int position) {
        return isEmpty() ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView,
                                 ViewGroup parent);
}
