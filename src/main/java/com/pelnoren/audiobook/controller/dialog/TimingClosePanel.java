/*
 * Shows a full-screen panel of five rows: timing_close, which reports 0, and four chapter rows,
 * which report 1 to 4. The view, label and icon of each row sit at the same index in three
 * parallel lists, so setTimingCloseCount() can highlight a row by its count. Tapping a row sends
 * its count to ITimingCloseListener and closes the panel, while the shade and close button only
 * close it.
 */
package com.pelnoren.audiobook.controller.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;

import java.util.ArrayList;

public class TimingClosePanel extends PopupWindow {

    /**
     * Used only to resolve colours in setTimingCloseCount().
     */
    private Context context;
    /**
     * Kept in the same order as item and iconTv; the loop in setTimingCloseCount() relies on the
     * three lists lining up.
     */
    private ArrayList<BaseTextView> textTv = new ArrayList<>();
    private ArrayList<ImageView> iconTv = new ArrayList<>();
    private ArrayList<View> item = new ArrayList<>();
    /**
     * One handler serves every row plus the shade and close button, and each path ends in
     * dismiss().
     */
    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Shade and close taps report nothing and go straight to dismiss().
            if (v.getId() == R.id.shade_view
                    || v.getId() == R.id.close_btn) {
            } else if(timingCloseListener != null){
                // Stays 0 for timing_close, which has no case below, so that row reports 0. When
                // no listener is set, row taps only close the panel.
                int timingCloseCount = 0;
                switch (v.getId()){
                    case R.id.timing_current_chapter:
                        timingCloseCount = 1;
                        break;
                    case R.id.timing_next_2_chapter:
                        timingCloseCount = 2;
                        break;
                    case R.id.timing_next_3_chapter:
                        timingCloseCount = 3;
                        break;
                    case R.id.timing_next_4_chapter:
                        timingCloseCount = 4;
                        break;
                }
                timingCloseListener.onTimingClose(timingCloseCount);
            }
            dismiss();
        }
    };

    /**
     * Read only when a row is tapped, so it can be set any time before that; while null, row taps
     * just close the panel.
     */
    private ITimingCloseListener timingCloseListener;

    public TimingClosePanel(Context context, View contentView) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;
        setContentView(contentView);
        findViewById(R.id.shade_view).setOnClickListener(clickListener);
        findViewById(R.id.close_btn).setOnClickListener(clickListener);
        View timingClose = findViewById(R.id.timing_close);
        timingClose.setOnClickListener(clickListener);
        View timingCurrentChapter = findViewById(R.id.timing_current_chapter);
        timingCurrentChapter.setOnClickListener(clickListener);
        View timingNext2Chapter = findViewById(R.id.timing_next_2_chapter);
        timingNext2Chapter.setOnClickListener(clickListener);
        View timingNext3Chapter = findViewById(R.id.timing_next_3_chapter);
        timingNext3Chapter.setOnClickListener(clickListener);
        View timingNext4Chapter = findViewById(R.id.timing_next_4_chapter);
        timingNext4Chapter.setOnClickListener(clickListener);
        // Insertion order fixes each row's index: 0 for timing_close, then 1 to 4 for the chapter
        // rows, matching the counts the click handler reports.
        item.add(timingClose);
        item.add(timingCurrentChapter);
        item.add(timingNext2Chapter);
        item.add(timingNext3Chapter);
        item.add(timingNext4Chapter);

        BaseTextView timingCloseTv = (BaseTextView) findViewById(R.id.timing_close_tv);
        BaseTextView timingCurrentChapterTv = (BaseTextView) findViewById(R.id.timing_current_chapter_tv);
        BaseTextView timingNext2ChapterTv = (BaseTextView) findViewById(R.id.timing_next_2_chapter_tv);
        BaseTextView timingNext3ChapterTv = (BaseTextView) findViewById(R.id.timing_next_3_chapter_tv);
        BaseTextView timingNext4ChapterTv = (BaseTextView) findViewById(R.id.timing_next_4_chapter_tv);
        ImageView timingCloseIcon = (ImageView) findViewById(R.id.timing_close_icon);
        ImageView timingCurrentChapterIcon = (ImageView) findViewById(R.id.timing_current_chapter_icon);
        ImageView timingNext2ChapterIcon = (ImageView) findViewById(R.id.timing_next_2_chapter_icon);
        ImageView timingNext3ChapterIcon = (ImageView) findViewById(R.id.timing_next_3_chapter_icon);
        ImageView timingNext4ChapterIcon = (ImageView) findViewById(R.id.timing_next_4_chapter_icon);
        textTv.add(timingCloseTv);
        textTv.add(timingCurrentChapterTv);
        textTv.add(timingNext2ChapterTv);
        textTv.add(timingNext3ChapterTv);
        textTv.add(timingNext4ChapterTv);

        iconTv.add(timingCloseIcon);
        iconTv.add(timingCurrentChapterIcon);
        iconTv.add(timingNext2ChapterIcon);
        iconTv.add(timingNext3ChapterIcon);
        iconTv.add(timingNext4ChapterIcon);

        // Focusable, outside-touchable and a fully transparent background drawable.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Highlights the row whose index equals count and resets every other row to the plain style.
     * Counts above 4 are clamped, so 7 highlights the 4-chapter row; a negative count matches no
     * index, and every row then shows as unselected.
     */
    public void setTimingCloseCount(int count) {
        if (count > 4) {
            count = 4;
        }
        for (int i = 0; i < textTv.size(); i++) {
            if (i == count) {
                item.get(i).setBackgroundColor(ContextCompat.getColor(context,R.color.color_fbf8ec));
                textTv.get(i).setTextColor(ContextCompat.getColor(context,R.color.color_e5b448));
                iconTv.get(i).setImageResource(R.drawable.panel_select);
            } else {
                item.get(i).setBackgroundColor(ContextCompat.getColor(context,R.color.white));
                textTv.get(i).setTextColor(ContextCompat.getColor(context,R.color.color_303030));
                iconTv.get(i).setImageResource(R.drawable.panel_cancel);
            }
        }
    }

    /**
     * Looks up views in the content view. The result is cast to whatever type the caller assigns,
     * so a wrong type fails with ClassCastException at the call site.
     */
    public final <T extends View> T findViewById(int viewId) {
        return getContentView().findViewById(viewId);
    }


    public void setTimingCloseListener(ITimingCloseListener timingCloseListener) {
        this.timingCloseListener = timingCloseListener;
    }

    public interface ITimingCloseListener {
        /**
         * Receives the tapped row's count, from 0 to 4.
         */
        void onTimingClose(int channelCount);
    }
}
