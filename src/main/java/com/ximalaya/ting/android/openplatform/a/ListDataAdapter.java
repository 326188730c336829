/*
 * Holds the item list and a LayoutInflater for BaseAdapter subclasses. It answers count and item
 * lookups from a list that may be null, and drops change notifications made off the main thread.
 */
package com.ximalaya.ting.android.openplatform.a;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.ximalaya.ting.android.openplatform.OpenPlatform;

import java.util.List;

public abstract class ListDataAdapter<T> extends BaseAdapter {

    protected LayoutInflater inflater;
    protected Context context;
    protected List<T> items;

    /**
     * @param context 假如context为null，会使用OpenPlatform.getCurrentActivity()作为Context
     * @param list    需要显示的list
     */
    public ListDataAdapter(Context context, List<T> list) {
        this.context = context;
        if (this.context == null) {
            this.context = OpenPlatform.getCurrentActivity();
        }
        items = list;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list or for a position at or past the end; with 3
        // items, position 3 gives null.
        if (items != null && getCount() > 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Off the main thread the call is logged and dropped, so observers are not told. The
        // change shows only after a later call made on the main thread.
        if (!checkMainThread("notifyDataSetChanged")) {
            return;
        }
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        if (!checkMainThread("notifyDataSetInvalidated")) {
            return;
        }
        super.notifyDataSetInvalidated();
    }

    private boolean checkMainThread(String methodName) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e("ERROR", "不能在线程中调用" + methodName + "方法" + getClass().getName());
            return false;
        }
        return true;
    }
}
