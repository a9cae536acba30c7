/*
 * A reusable title bar that inflates layout_top_title into itself and exposes setters and getters
 * for the title, a back area on the left and an image area on the right. In the layout editor it
 * adds only a plain TextView of the title-bar height instead, so the child-view fields stay null
 * there. initCommonTop is the usual setup: it sets the title, wires the left area to close the
 * current screen and shows the back icon. The left-area click handler calls onBackPressed for
 * BaseActivity hosts and finish for other Activities, and it skips hosts that are already
 * finishing.
 */
package com.pelnoren.audiobook.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.base.BaseTextView;

import party.analytics.android.sdk.autotrack.Helper;

public class TopView extends RelativeLayout {

    private View layout;
    private LayoutInflater inflater;

    private ImageView leftImgBack;
    private ImageView rightImg;

    private LinearLayout leftBackLayout;
    private LinearLayout rightLayout;

    private BaseTextView txtTitle;
    private View topView;
    private View bottomLine;

    public TopView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public TopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }


    public LayoutInflater getInflater() {
        return inflater;
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        if (isInEditMode()) {
            // The placeholder keeps the bar's real height in previews without inflating the layout
            // or its custom views.
            TextView textView = new TextView(context);
            RelativeLayout.LayoutParams param =
                    new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.layout_title_height));
            textView.setLayoutParams(param);
            addView(textView);
        } else {
            inflater = LayoutInflater.from(context);
            // With attachToRoot true, inflate returns this view itself, so layout is the TopView
            // and the lookups below search its newly added children.
            layout = inflater.inflate(R.layout.layout_top_title, this,true);
            initView();
        }

    }

    /**
     * Must run after inflation; the casts assume the layout's ids belong to widgets of these
     * types.
     */
    private void initView() {
        leftImgBack = (ImageView) layout.findViewById(R.id.leftImgBack);
        rightImg = (ImageView) layout.findViewById(R.id.rightImg);

        leftBackLayout = (LinearLayout) layout.findViewById(R.id.leftBackLayout);
        rightLayout = (LinearLayout) layout.findViewById(R.id.rightLayout);

        txtTitle = (BaseTextView) layout.findViewById(R.id.txtTitle);
        topView = layout.findViewById(R.id.topView);
        bottomLine = layout.findViewById(R.id.bottomLine);
    }


    public void setAppTitle(int res) {
        // The string is resolved first, so an unknown resource id throws
        // Resources.NotFoundException before the title changes.
        txtTitle.setText(getContext().getResources().getString(res));
    }

    public void setAppTitle(String title) {
        txtTitle.setText(title);
    }

    public String getAppTitle() {
        return txtTitle.getText().toString();
    }

    public TextView getAppTitleTextView() {
        return txtTitle;
    }

    public void setLeftImageResource(int resId) {
        // Unlike setLeftImageDrawable, this also makes the left area visible, which is why
        // initCommonTop uses it for the back icon.
        leftImgBack.setImageResource(resId);
        leftBackLayout.setVisibility(View.VISIBLE);
    }

    public void setLeftImageDrawable(Drawable drawable) {
        leftImgBack.setImageDrawable(drawable);
    }

    public void setLeftImageVisibility(int visibility) {
        leftBackLayout.setVisibility(visibility);
    }

    public ImageView getLeftImg() {
        return leftImgBack;
    }

    public void setRightImageDrawable(Drawable drawable) {
        rightImg.setImageDrawable(drawable);
    }

    public void setRightImageVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }

    public ImageView getRightImg() {
        return rightImg;
    }

    public LinearLayout getRightLayout() {
        return rightLayout;
    }

    public void setLeftImgOnClickListener() {
        leftBackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is reported to the analytics helper before it is handled.
                Helper.trackViewOnClick(view);
                // Uses the clicked view's context; if that is neither a BaseActivity nor an
                // Activity, such as a wrapper context, the click does nothing beyond tracking.
                Context context = view.getContext();
                if (context instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) context;
                    // Skipping a finishing activity keeps a double tap from triggering a second
                    // back action.
                    if (!activity.isFinishing()) {
                        activity.onBackPressed();
                    }
                } else if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        });
    }

    public LinearLayout getLeftlayout() {
        return leftBackLayout;
    }


    /**
     * All three steps are needed for a working back button: the title, the click handler, and then
     * the icon together with its visibility.
     */
    public void initCommonTop(int  strRes) {
        setAppTitle(strRes);
        setLeftImgOnClickListener();
        setLeftImageResource(R.drawable.back);
    }

    public void initCommonTop(String strRes) {
        setAppTitle(strRes);
        setLeftImgOnClickListener();
        setLeftImageResource(R.drawable.back);
    }

    public void showBottomLine(boolean show){

        if(bottomLine!=null){
            // INVISIBLE keeps the line's space in the layout, so hiding it does not change the
            // bar's height.
            bottomLine.setVisibility(show?VISIBLE:INVISIBLE);
        }

    }

    public void setAppTitleColor(int color) {
        if (txtTitle != null) {
            txtTitle.setTextColor(color);
        }
    }

}
