/*
 * Shows a book's chapter list in a BookDetailChapterFragment under a header with the finish
 * status, chapter count and two ordering controls. initViews reads the NovelInfo extra, closes the
 * screen if it is missing, and passes it to the fragment through its arguments before building the
 * header. The order icon makes the fragment reverse its order and flips isSort, which chooses the
 * icon's text and drawable. The other control asks the fragment for a popup anchored at the
 * header, and the fragment reports the popup's visibility back through showPopupWindow, which
 * disables the order icon while the popup is open.
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.controller.activity.base.BasePlayActivity;
import com.pelnoren.audiobook.controller.fragment.BookDetailChapterFragment;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.widget.TopView;

import party.analytics.android.sdk.annotation.TrackTitle;

@TrackTitle(title = "小说详情V2-目录")
public class BookDetailV2CatalogueActivity extends BasePlayActivity implements BookDetailChapterFragment.isShowPopupCallBack {
    private BaseTextView catalogue_isfinish;
    private ImageView catalog_order_flag;

    private BaseTextView catalog_order_icon;
    private BaseTextView catalog_order_tv;
    private View head_layout;
    private NovelInfo detailInfo;
    private BookDetailChapterFragment catalogFragment;
    /**
     * Starts true and flips on each order() call here; true selects the novel_flashback text and
     * the positive-order drawable.
     */
    private boolean isSort = true;
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {
                case R.id.catalog_order_icon:
                    // isSort flips only when order() is actually sent, which keeps the two in
                    // step.
                    if (catalogFragment != null) {
                        catalogFragment.order();
                        isSort = !isSort;
                        catalog_order_icon.setText(isSort ? R.string.novel_flashback : R.string.novel_positive_order);
                        Drawable drawable = ContextCompat.getDrawable(BookDetailV2CatalogueActivity.this,
                                isSort ? R.drawable.chapter_positive_order_bg : R.drawable.chapter_reverse_order_bg);
                        if (drawable != null) {
                            // setCompoundDrawables draws nothing useful without bounds, so they
                            // are set to the drawable's minimum size.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            catalog_order_icon.setCompoundDrawables(null, null, drawable, null);
                        }
                    }
                    break;
                case R.id.catalog_order_tv:
                    if (catalogFragment != null) {
                        // head_layout is the anchor view the fragment uses to position its popup.
                        catalogFragment.showPopupWindow(head_layout);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_book_detail_v2_catalogue);
        TopView topView = findViewById(R.id.top_view);
        Intent intent = getIntent();
        if (intent != null) {
            detailInfo = intent.getParcelableExtra("detail_info");
        }
        // With no detail info the screen finishes and the rest of setup is skipped, leaving the
        // header views unset.
        if (detailInfo == null) {
            finish();
            return;
        }
        // The fragment is created before the click listeners are attached, so catalogFragment is
        // already set when they run.
        initFragment();
        topView.initCommonTop(getString(R.string.book_detail_catalog));
        catalogue_isfinish = findViewById(R.id.catalogue_isfinish);
        // isSerial is the status label for both branches; finished books use the format with the
        // total, others the plain chapter format.
        String isSerial = getString(detailInfo.isFinish() ? R.string.home_page_head_end_en : R.string.home_page_head_serial);
        if (detailInfo.isFinish()) {
            catalogue_isfinish.setText(getString(R.string.book_detail2_catalogue_chapter_total, isSerial, detailInfo.getChapterCount()));
        } else {
            catalogue_isfinish.setText(getString(R.string.book_detail2_catalogue_chapter, isSerial, detailInfo.getChapterCount()));
        }
        catalog_order_icon = findViewById(R.id.catalog_order_icon);
        catalog_order_icon.setOnClickListener(onBaseClickListener);
        catalog_order_tv = findViewById(R.id.catalog_order_tv);
        catalog_order_tv.setOnClickListener(onBaseClickListener);
        catalog_order_flag = findViewById(R.id.catalog_order_flag);
        head_layout = findViewById(R.id.head_layout);
    }

    private void initFragment() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("book_detail", detailInfo);
        catalogFragment = new BookDetailChapterFragment();
        catalogFragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.book_detail2_book_catalogue_fragment, catalogFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void showPopupWindow(boolean isShow, boolean isSort) {
        catalog_order_icon.setClickable(!isShow);
        catalog_order_icon.setTextColor(ContextCompat.getColor(this, isShow ? R.color.color_20666666 : R.color.color_666666));
        Drawable drawable = ContextCompat.getDrawable(this,
                isShow ? isSort ? R.drawable.chapter_sort_btn_popuwindo_down : R.drawable.chapter_sort_btn_popuwindo_up :
                        isSort ? R.drawable.chapter_reverse_order_bg : R.drawable.chapter_positive_order_bg);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            catalog_order_icon.setCompoundDrawables(null, null, drawable, null);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onBaseClick(View v) {

    }

    @Override
    protected void receiveParam() {

    }
}
