/*
 * Recycles row views. getView inflates the row layout once per view, keeps a ViewHolder in its tag
 * and hands it with the item to convert. Item ids are simply positions.
 */
package com.meta.android.mpg.mix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meta.android.mpg.mix.layout.ViewInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter of one row layout: subclasses bind each item in convert.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    private final int layoutId;
    private List<T> data;

    public BaseListAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        // The constructor keeps the caller's list itself, unlike setData, so changes to it show
        // after notifyDataSetChanged.
        this.data = data;
    }

    protected abstract void convert(ViewHolder holder, T item, int position);

    public List<T> getData() {
        return data;
    }

    /** Shows the items of list (a copy, so the caller's list may change later). */
    public void setData(List<T> list) {
        // A null list becomes an empty one, so getCount then returns 0.
        data = list == null ? new ArrayList<>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row keeps its XML layout
            // params.
            convertView = LayoutInflater.from(ViewInflater.createThemedContext(context)).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view came from this adapter and already carries its holder in the tag.
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position), position);
        return convertView;
    }
}
