/*
 * Drives the list built from the classify_popuwindow_item layout. setData copies categories in,
 * binding styles each one as selected or not, and a shared listener reports taps through
 * OnItemClick. Selection is held in each ClassifyInfo's selected flag, which setSelectItemId
 * writes and binding reads.
 */
package com.pelnoren.audiobook.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.model.ClassifyInfo;

import java.util.ArrayList;

public class HomeTopClassifyMoreAdapter extends RecyclerView.Adapter<HomeTopClassifyMoreAdapter.ClassifyViewHolder> {

    private final ArrayList<ClassifyInfo> list = new ArrayList<>();
    private final LayoutInflater inflater;
    private OnItemClick<ClassifyInfo> onClassifyItemClick;

    public HomeTopClassifyMoreAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ClassifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClassifyViewHolder(inflater.inflate(R.layout.classify_popuwindow_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ClassifyViewHolder holder, int position) {
        holder.bindView(list.get(position),position,listener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Null or empty data empties the list, and the list is refreshed in every case.
     */
    public void setData(ArrayList<ClassifyInfo> data) {
        list.clear();
        if (!CollectionUtils.isEmpty(data)) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnClassifyItemClick(OnItemClick<ClassifyInfo> onClassifyItemClick) {
        this.onClassifyItemClick = onClassifyItemClick;
    }

    /**
     * Sets the flag on every item with a matching id and clears it on the rest. Unlike
     * HomeTopClassifyAdapter it returns no index, and with no match every item ends up unselected.
     */
    public void setSelectItemId(int selectId) {
        for (ClassifyInfo classifyInfo : list
        ) {
            classifyInfo.setSelected(classifyInfo.getClassifyId() == selectId);
        }
        notifyDataSetChanged();
    }

    static class ClassifyViewHolder extends RecyclerView.ViewHolder {
        private final BaseTextView textView;
        ClassifyViewHolder(View itemView) {
            super(itemView);
            textView = (BaseTextView) itemView.findViewById(R.id.name);
        }

        void bindView(ClassifyInfo classifyInfo,int position,OnBaseClickListener listener) {
            textView.setText(classifyInfo.getClassifyName());
            boolean isSelected = classifyInfo.isSelected();
            // Text color and background are both chosen on each bind because holders are reused:
            // white text on the selected background, or dark text on the plain one.
            textView.setTextColor(textView.getContext().getResources().getColor(isSelected ? R.color.white : R.color.color_303030));
            textView.setBackgroundDrawable(ContextCompat.getDrawable(textView.getContext(), isSelected ? R.drawable.nav_classify_select_bg : R.drawable.nav_classify_bg));
            textView.setTag(R.id.tag_0,classifyInfo);
            textView.setTag(R.id.tag_1,position);
            textView.setOnClickListener(listener);
        }
    }

    /**
     * Forwards only when a callback is set, the item tag is a ClassifyInfo and the position tag
     * casts to int. An exception thrown by the callback itself is also caught and dropped.
     */
    private final OnBaseClickListener listener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            if (onClassifyItemClick != null) {
                Object dataObj = view.getTag(R.id.tag_0);
                if (dataObj instanceof ClassifyInfo) {
                    try {
                        int i = (int) view.getTag(R.id.tag_1);
                        onClassifyItemClick.onItemClick((ClassifyInfo) dataObj,i);
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    };

    /**
     * Returns the live backing list, so callers share the same ClassifyInfo objects whose flags
     * setSelectItemId changes.
     */
    public ArrayList<ClassifyInfo> getList() {
        return list;
    }

    /**
     * Item ids equal positions, so they shift when items are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
