/*
 * Drives the top category strip. setData copies the categories in, onBindViewHolder draws each one
 * with a selected or unselected color and underline, and a shared listener reports taps through
 * OnClassifyItemClick. Selection is held in each ClassifyInfo's selected flag, which
 * setSelectItemId writes and binding reads.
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

public class HomeTopClassifyAdapter extends RecyclerView.Adapter<HomeTopClassifyAdapter.ClassifyViewHolder> {

    private final ArrayList<ClassifyInfo> list = new ArrayList<>();
    private final LayoutInflater inflater;
    private OnClassifyItemClick onClassifyItemClick;
    private int selectId;

    public HomeTopClassifyAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public interface OnClassifyItemClick {
        void onClassifyItemClick(ClassifyInfo classifyInfo,int position);
    }

    @Override
    public ClassifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClassifyViewHolder(inflater.inflate(R.layout.home_top_classify_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ClassifyViewHolder holder, int position) {
        holder.bindView(list.get(position),position,listener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setData(List<ClassifyInfo> data) {
        list.clear();
        if (!CollectionUtils.isEmpty(data)) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnClassifyItemClick(OnClassifyItemClick onClassifyItemClick) {
        this.onClassifyItemClick = onClassifyItemClick;
    }

    /**
     * Marks each item whose id equals selectId as selected and clears the rest, then refreshes. It
     * returns the index of the last match, or 0 when nothing matches. For ids [3, 7, 9], selectId
     * 7 returns 1, while selectId 5 clears all and returns 0, the same as a match at index 0.
     */
    public int setSelectItemId(int selectId) {
        int select = 0;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ClassifyInfo classifyInfo = list.get(i);
            boolean checked = classifyInfo.getClassifyId() == selectId;
            classifyInfo.setSelected(checked);
            if (checked) {
                select = i;
            }
        }
        notifyDataSetChanged();
        return select;
    }

    static class ClassifyViewHolder extends RecyclerView.ViewHolder {
        private final BaseTextView textView;
        private final View indexView;
        ClassifyViewHolder(View itemView) {
            super(itemView);
            textView = (BaseTextView) itemView.findViewById(R.id.name_tv);
            indexView = itemView.findViewById(R.id.line);
        }

        void bindView(ClassifyInfo classifyInfo,int position,OnBaseClickListener listener) {
            textView.setText(classifyInfo.getClassifyName());
            boolean isSelected = classifyInfo.isSelected();
            // Color and underline are set on both branches because holders are reused and would
            // otherwise keep the previous item's look.
            textView.setTextColor(textView.getContext().getResources().getColor(isSelected ? R.color.color_e4b347 : R.color.color_303030));
            indexView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            textView.setTag(R.id.tag_0,classifyInfo);
            textView.setTag(R.id.tag_1,position);
            textView.setOnClickListener(listener);
        }
    }

    /**
     * The callback fires only when the item tag is a ClassifyInfo and the position tag casts to
     * int. The try also encloses the callback call, so an exception it throws is swallowed.
     */
    private final OnBaseClickListener listener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            if (onClassifyItemClick != null) {
                Object dataObj = view.getTag(R.id.tag_0);
                if (dataObj instanceof ClassifyInfo) {
                    try {
                        int i = (int) view.getTag(R.id.tag_1);
                        onClassifyItemClick.onClassifyItemClick((ClassifyInfo) dataObj,i);
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    };

    /**
     * Returns the adapter's own list, not a copy. Changes made through it show in the rows only
     * after a notify call.
     */
    public ArrayList<ClassifyInfo> getList() {
        return list;
    }

    /**
     * Ids are positions, so an id does not stay with its item when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
