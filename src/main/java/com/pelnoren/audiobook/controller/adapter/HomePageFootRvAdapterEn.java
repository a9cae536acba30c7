/*
 * Flow-layout form of the category footer: SingleTypeFlowLayout pulls rows through getCount and
 * getView instead of RecyclerView binding. getView inflates a row only when no reusable one is
 * passed, keeps its FootHolder in the view's default tag, and rebinds it each time. bindData
 * stores the category and position under keyed tags and attaches the shared clickListener. On a
 * tap that listener reads them back and forwards them to the OnItemClick set through
 * setOnItemClickListener.
 */
package com.pelnoren.audiobook.controller.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.model.ClassifyInfo;

import java.util.ArrayList;
import java.util.List;

public class HomePageFootRvAdapterEn extends SingleTypeFlowLayout.BaseFlowItemAdapter {

    private final ArrayList<ClassifyInfo> list = new ArrayList<>();
    private final LayoutInflater inflater;
    private OnItemClick<ClassifyInfo> mOnItemClickListener;

    HomePageFootRvAdapterEn(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list wholesale, so null or empty data yields zero items, and the flow layout is
     * told to refresh either way.
     */
    public void setData(List<ClassifyInfo> data) {
        list.clear();
        if (!CollectionUtils.isEmpty(data)) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(View parent, int position, ViewGroup dadViewGroup) {
        FootHolder holder;
        // A null parent means a fresh row. Otherwise the row is reused and its holder is read from
        // the view's default tag.
        if (parent == null) {
            parent = inflater.inflate(R.layout.item_home_page_foot_rv, dadViewGroup, false);
            holder = new FootHolder(parent);
            parent.setTag(holder);
        } else {
            // The cast relies on the passed view having been inflated here, where a FootHolder is
            // set as its default tag.
            holder = (FootHolder) parent.getTag();
        }
        holder.bindData(list.get(position), position, clickListener);
        return parent;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClick<ClassifyInfo> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
    /**
     * Without a callback the tap is ignored. A missing or non-Integer position tag leaves position
     * at 0, and a non-ClassifyInfo item tag skips the callback.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            if (mOnItemClickListener != null) {
                Object dataObj = view.getTag(R.id.tag_0);
                int position = 0;
                try {
                    position = (int) view.getTag(R.id.tag_1);
                } catch (Exception ignore) {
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
            // Checked once when a row is created, not on each bind. In the English version the
            // name may wrap to several lines, the text view sizes to its content, and the text is
            // centered both ways.
            if (AppConfig.isEnglishVersion()) {
                textView.setSingleLine(false);
                textView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }
        }

        public void bindData(ClassifyInfo info, int position, OnBaseClickListener listener) {
            textView.setText(info.getClassifyName());
            view.setTag(R.id.tag_0, info);
            view.setTag(R.id.tag_1, position);
            view.setOnClickListener(listener);
        }
    }
}
