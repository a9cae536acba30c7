/*
 * Shows category names in a RecyclerView and reports taps on them. setData copies the categories
 * in and refreshes. onBindViewHolder hands each FootHolder its item, its position and the one
 * shared clickListener. The holder stores the item and position as keyed tags on the row view. On
 * a tap the listener reads them back and forwards them to the OnItemClick set through
 * setOnItemClickListener, so one listener object serves every row.
 */
package com.pelnoren.audiobook.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.model.ClassifyInfo;

import java.util.ArrayList;
import java.util.List;

public class HomePageFootRvAdapter extends RecyclerView.Adapter<HomePageFootRvAdapter.FootHolder> {

    /**
     * Null or empty input to setData leaves this list empty, and then zero rows are shown.
     */
    private ArrayList<ClassifyInfo> list = new ArrayList<>();
    private LayoutInflater inflater;
    private OnItemClick<ClassifyInfo> mOnItemClickListener;

    HomePageFootRvAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<ClassifyInfo> data) {
        list.clear();
        if (!CollectionUtils.isEmpty(data)) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public FootHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FootHolder(inflater.inflate(R.layout.item_home_page_foot_rv, parent, false));
    }

    @Override
    public void onBindViewHolder(FootHolder holder, int position) {
        // Binding runs on every reuse, so the tags always match the row's current position.
        holder.bindData(list.get(position), position, clickListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClick<ClassifyInfo> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
    /**
     * Reads the tags written by bindData. With no registered callback the tap is dropped. If the
     * position tag is not an Integer, the cast fails and position stays 0. If the item tag is not
     * a ClassifyInfo, nothing is forwarded.
     */
    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            if (mOnItemClickListener != null) {
                Object dataObj = view.getTag(R.id.tag_0);
                int position = 0;
                try {
                    position = (int) view.getTag(R.id.tag_1);
                } catch (Exception e) {
                }
                if (dataObj instanceof ClassifyInfo) {
                    ClassifyInfo info = (ClassifyInfo) dataObj;
                    mOnItemClickListener.onItemClick(info, position);
                }
            }
        }
    };

    static class FootHolder extends RecyclerView.ViewHolder {

        private final BaseTextView textView;
        private final View view;

        FootHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            textView = itemView.findViewById(R.id.home_page_foot_name);
        }

        public void bindData(ClassifyInfo info, int position,OnBaseClickListener listener) {
            textView.setText(info.getClassifyName());
            view.setTag(R.id.tag_0, info);
            view.setTag(R.id.tag_1, position);
            view.setOnClickListener(listener);
        }
    }
}
