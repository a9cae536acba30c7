/*
 * Shows category chips that the user toggles on and off to choose preferences. Selection state
 * lives on each ClassifyInfo itself. Tapping a name flips that state, rebinds the row and tells
 * the optional listener whether any category is still selected. getSelectData then turns the IDs
 * of the selected categories into a JSON array string for the caller.
 */
package com.pelnoren.audiobook.controller.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.model.ClassifyInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PreferenceSetAdapter extends RecyclerView.Adapter<PreferenceSetAdapter.ViewHolder> {
    private final List<ClassifyInfo> mDataList;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private IOnItemClickListener mOnItemClickListener;
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Only taps from the name view are acted on; it is the only view this listener is
            // attached to.
            if (v.getId() == R.id.tvName) {
                ClassifyInfo classifyInfo = (ClassifyInfo) v.getTag(R.id.tag_0);
                classifyInfo.setSelected(!classifyInfo.isSelected());
                // The position was stored at bind time, so only this one row is rebound.
                int position = (int) v.getTag(R.id.tag_1);
                notifyItemChanged(position);
                if (mOnItemClickListener != null) {
                    // The listener gets true while at least one category is selected and false
                    // once the last one is cleared; the whole list is rescanned on every tap.
                    mOnItemClickListener.isSelectData(hasSelectData());
                }
            }
        }
    };

    public PreferenceSetAdapter(Context context) {
        mDataList = new ArrayList<>();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Only references are copied, so toggling changes the same ClassifyInfo objects the caller
     * holds.
     */
    public void setData(List<ClassifyInfo> dataList) {
        mDataList.clear();
        if (!CollectionUtils.isEmpty(dataList))
            mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * IDs appear in list order, and null entries are skipped; with nothing selected the result is
     * "[]".
     */
    public String getSelectData() {
        JSONArray jsonArray = new JSONArray();
        ClassifyInfo classifyInfo;
        int size = mDataList.size();
        for (int i = 0; i < size; i++) {
            classifyInfo = mDataList.get(i);
            if (classifyInfo != null && classifyInfo.isSelected()) {
                jsonArray.put(classifyInfo.getClassifyId());
            }
        }
        return jsonArray.toString();
    }

    public boolean hasSelectData() {
        ClassifyInfo classifyInfo;
        int size = mDataList.size();
        for (int i = 0; i < size; i++) {
            classifyInfo = mDataList.get(i);
            if (classifyInfo != null && classifyInfo.isSelected()) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.preference_set_item, parent, false);
        return new ViewHolder(view, onBaseClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        ClassifyInfo classifyInfo = mDataList.get(position);
        // Null entries get no text, tags or styling here.
        if (classifyInfo != null) {
            holder.tvName.setText(classifyInfo.getClassifyName());
            holder.tvName.setTag(R.id.tag_0, classifyInfo);
            holder.tvName.setTag(R.id.tag_1, position);
            Resources resources = mContext.getResources();
            boolean selected = classifyInfo.isSelected();
            // Selected chips get the first colour and background in each pair, and unselected
            // chips get the second.
            holder.tvName.setTextColor(resources.getColor(selected ? R.color.yc_white : R.color.color_5e5e5e));
            holder.tvName.setBackground(resources.getDrawable(selected ? R.drawable.shape_bg_e5b448_r_4 : R.drawable.shape_bg_f7f7f7_r_4));
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void setOnItemClickListener(IOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface IOnItemClickListener {

        void isSelectData(boolean isSelect);
    }

    final static class ViewHolder extends RecyclerView.ViewHolder {
        final BaseTextView tvName;

        public ViewHolder(@NonNull View itemView, OnBaseClickListener onBaseClickListener) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvName.setOnClickListener(onBaseClickListener);
        }
    }
}
