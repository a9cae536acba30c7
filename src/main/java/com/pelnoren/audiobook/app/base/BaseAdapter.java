/*
 * A generic RecyclerView adapter that keeps rows in its own list and leaves layout and binding to
 * subclasses. onCreateViewHolder inflates the single layout id a subclass returns, and
 * onBindViewHolder passes each position to bindData, which reads rows through getItem or mData.
 * Each method that changes mData then sends the matching notify call, so the RecyclerView stays in
 * step with the list.
 */
package com.pelnoren.audiobook.app.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-layout list adapter: every row inflates getLayoutId() and is filled by bindData. Keeps
 * its own copy of the rows and one row click listener for subclasses to call.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseAdapter.BaseViewHolder> {

    protected List<T> mData = new ArrayList<>();
    protected OnItemClickListener mOnItemClickListener;

    public BaseAdapter() {
    }

    public BaseAdapter(Context context, List<T> data) {
        if (data != null) {
            mData.addAll(data);
        }
    }

    /**
     * Read on every onCreateViewHolder call, so all rows use this one layout whatever the view
     * type.
     */
    public abstract int getLayoutId();

    protected abstract void bindData(BaseViewHolder holder, int position);

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row RecyclerView layout params but
        // leaves attaching it to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        bindData(holder, position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Replaces all rows.
     */
    public void setData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        // A full refresh, since the old and new rows are not compared; a null list leaves the
        // adapter empty.
        notifyDataSetChanged();
    }

    /**
     * Same as setData.
     */
    public void updata(List<T> data) {
        setData(data);
    }

    /**
     * Appends rows after the current ones.
     */
    public void addData(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // start is the old size, so appending 3 rows to 5 reports 3 rows inserted from position 5.
        // A null or empty list returns earlier and sends no notify.
        int start = mData.size();
        mData.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> mViews = new SparseArray<>();

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Finds a view of the row by id, once; null when the row has no such view.
         */
        public View getView(int viewId) {
            View view = mViews.get(viewId);
            // Only views that are found are cached, so an id missing from the row is searched
            // again on each call.
            if (view == null) {
                view = itemView.findViewById(viewId);
                if (view != null) {
                    mViews.put(viewId, view);
                }
            }
            return view;
        }
    }

    /**
     * Only stored here; a subclass must call it from its own click handling in bindData.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
