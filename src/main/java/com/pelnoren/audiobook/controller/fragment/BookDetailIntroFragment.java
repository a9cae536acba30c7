/*
 * Shows a book's introduction, its anchor's introduction and avatar, and at most one related book,
 * all taken from a NovelInfo. The NovelInfo arrives either in the fragment arguments or later
 * through upDataDetailInfo. initView looks up the views and builds the circular avatar options.
 * Binding then happens in onViewCreated when the data is already there, or in upDataDetailInfo
 * once the view exists, so either order ends in bindData. The related-book card is filled by a
 * RecommendHolder, which also opens that book's detail screen when tapped.
 */
package com.pelnoren.audiobook.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseFragment;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.image.LoadImageUtils;
import com.pelnoren.audiobook.app.image.core.DisplayImageOptions;
import com.pelnoren.audiobook.app.image.core.ImageLoader;
import com.pelnoren.audiobook.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.audiobook.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.controller.activity.BookDetailActivity;
import com.pelnoren.audiobook.controller.activity.BookDetailV2Activity;
import com.pelnoren.audiobook.model.NovelConfig;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.SimpleNovelInfo;
import com.pelnoren.audiobook.widget.AutoAdaptHeightImageView;

import party.analytics.android.sdk.annotation.TrackTitle;

/**
 * @description 简介
 */
@TrackTitle(title = "小说详情-简介")
public class BookDetailIntroFragment extends BaseFragment {
    /**
     * Book being shown; it stays null when the arguments carry no NovelInfo under "book_detail",
     * and upDataDetailInfo replaces it.
     */
    private NovelInfo novelInfo;
    private BaseTextView intro_tv;

    private ImageView player_header;
    private BaseTextView player_intro_tv;

    /**
     * Avatar options are built once in initView and reused on every bindData call.
     */
    private DisplayImageOptions mDisplayImageOptions;
    private View related_novel_layout;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (null != args) {
            Parcelable parcelable = args.getParcelable("book_detail");
            // The instanceof check also covers a missing key, because a null parcelable fails it
            // and novelInfo is left unchanged.
            if (parcelable instanceof NovelInfo) {
                novelInfo = ((NovelInfo) parcelable);
            }
        }
    }

    @Override
    protected void initView() {
        intro_tv = ((BaseTextView) findViewById(R.id.intro_tv));

        player_intro_tv = ((BaseTextView) findViewById(R.id.player_intro_tv));
        player_header = ((ImageView) findViewById(R.id.player_header));

        // The anchor drawable is used while loading, on failure and for an empty picture URI, so
        // the avatar slot is never blank; the circle displayer is given 17 dp converted to pixels.
        mDisplayImageOptions = LoadImageUtils.getBuilder()
                .showImageForEmptyUri(R.drawable.anchor)
                .showImageOnFail(R.drawable.anchor)
                .showImageOnLoading(R.drawable.anchor)
                .displayer(new CircleBitmapDisplayer(DipPxConversion.dip2px(17)))
                .setDuplicateLoadUriToDisplay(false)
                .build();

        related_novel_layout = findViewById(R.id.related_novel_layout);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Data set through setArguments before the view existed is bound here; without this check
        // bindData would dereference a null novelInfo.
        if (null != novelInfo) {
            bindData();
        }
    }

    /**
     * Needs initView to have run first, since it writes into the looked-up views and uses
     * mDisplayImageOptions.
     */
    private void bindData() {
        intro_tv.setText(novelInfo.getIntroduce());

        player_intro_tv.setText(novelInfo.getAnchorIntroduce());
        ImageLoader.getInstance().displayImage(novelInfo.getAnchorPicture(), player_header, mDisplayImageOptions);

        SimpleNovelInfo relatedNovel = novelInfo.getRelatedNovel();
        // The card is shown only when the related book exists and passes its own assertSelfNonNull
        // check. Otherwise it is set to GONE, so a card from an earlier bind does not stay on
        // screen.
        if (relatedNovel != null && relatedNovel.assertSelfNonNull()) {
            related_novel_layout.setVisibility(View.VISIBLE);
            // Each bind creates a new holder, which looks up the card's child views again.
            new RecommendHolder(related_novel_layout).bindData(relatedNovel);
        } else {
            related_novel_layout.setVisibility(View.GONE);
        }
    }

    /**
     * 更新数据
     *
     * @param novelInfo
     */
    public void upDataDetailInfo(NovelInfo novelInfo) {
        this.novelInfo = novelInfo;
        // Before the view exists the new data is only stored, and onViewCreated binds it later.
        if (isViewCreated) {
            bindData();
        }
    }

    /**
     * Fills the related-book card with cover, type tag, play count, description and name, and sets
     * a click that opens that book's detail screen.
     */
    static class RecommendHolder {
        private View itemView;
        private AutoAdaptHeightImageView cover;
        private ImageView coverTag;
        private BaseTextView play_count_tv;
        private BaseTextView describe_tv;
        private BaseTextView name_tv;
        private DisplayImageOptions mCoverDisplayImageOptions;

        RecommendHolder(View itemView) {
            this.itemView = itemView;
            cover = (AutoAdaptHeightImageView) itemView.findViewById(R.id.cover);

            coverTag = (ImageView) itemView.findViewById(R.id.coverTag);
            // The type tag is hidden in the English version.
            coverTag.setVisibility(AppConfig.isEnglishVersion() ? View.GONE : View.VISIBLE);

            // The cover's layout params get a fixed size of 76 by 95 dp, converted to pixels.
            ViewGroup.LayoutParams layoutParams = cover.getLayoutParams();
            layoutParams.width = DipPxConversion.dip2px(76);
            layoutParams.height = DipPxConversion.dip2px(95);
            play_count_tv = (BaseTextView) itemView.findViewById(R.id.play_count_tv);
            describe_tv = (BaseTextView) itemView.findViewById(R.id.describe_tv);
            name_tv = (BaseTextView) itemView.findViewById(R.id.name_tv);

            int dip2px = DipPxConversion.dip2px(5);
            mCoverDisplayImageOptions = LoadImageUtils.getBuilder()
                    .displayer(new RoundedBitmapDisplayer(dip2px))
                    .setDuplicateLoadUriToDisplay(false)
                    .build();
        }

        void bindData(SimpleNovelInfo novelInfo) {
            if (null != cover) {
                ImageLoader.getInstance().displayImage(novelInfo.getCover(), cover, mCoverDisplayImageOptions);
            }

            // The tag image is chosen from the book type through NovelConfig.getNovelType, with
            // the values 2 and 3 passed as they stand.
            coverTag.setImageResource(NovelConfig.getNovelType(novelInfo.getType(), 2, 3));
            play_count_tv.setText(String.valueOf(novelInfo.getPlayCount()));
            describe_tv.setText(novelInfo.getExplain());
            name_tv.setText(novelInfo.getName());

            // The book is stored on the view tag and read back in the click handler, so a tap
            // opens the book from the latest bind.
            itemView.setTag(R.id.tag_0, novelInfo);
            itemView.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    // The English version opens BookDetailV2Activity and the other version opens
                    // BookDetailActivity; both receive the book under "detail_info".
                    Intent intent = new Intent(v.getContext(), AppConfig.isEnglishVersion() ? BookDetailV2Activity.class : BookDetailActivity.class);
                    intent.putExtra("detail_info", (SimpleNovelInfo) itemView.getTag(R.id.tag_0));
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book_detail_intro;
    }
}
