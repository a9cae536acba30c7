/*
 * Builds a collapsible filter panel with a category radio row, a horizontal classify list, a
 * finish-state radio row and a horizontal word-count or chapter-count option row. Each radio check
 * goes through checkedChangeListener, which updates category or finishState and calls
 * setFilterConfigTitleStyle. That call rebuilds the classify list and option row when the category
 * changed, and then the whole state goes to the registered IOnFilterConfigChangeListener. Clicks
 * in either adapter report the same way. initData must run first, since it loads the classify
 * lists and registers the listener. reset restores defaults without calling it.
 */
package com.pelnoren.audiobook.widget.filterview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.model.CategoryInfo;
import com.pelnoren.audiobook.model.ClassifyInfo;

import java.util.ArrayList;

import party.analytics.android.sdk.autotrack.Helper;

/**
 * @类描述：分类搜索布局
 */
public class ClassifyFilterView extends FrameLayout {
    /**
     * Collapsible panel holding the filter rows; its visibility is what isShow, expand and packUp
     * read and write.
     */
    private LinearLayout mFilterConfigLayout;
    private BaseTextView mFilterConfigTv;
    private ImageView mFilterConfigIcon;
    private RadioGroup mCategoryLayout;
    private RadioGroup mFinishStateLayout;
    private LinearLayout mWordCountLayout;
    private BaseTextView mWordCountTv;
    /**
     * Selected category: 0 for the category_all button, 1 for category_man, 2 for category_woman,
     * 3 for category_audio; it decides which classify lists and which option row
     * setFilterConfigTitleStyle shows.
     */
    private int category = 0;
    /**
     * Finish state from the second radio row: -1 for finish_state_all, 1 for finish_state_end, 0
     * for finish_state_no; any value other than -1 counts as an active filter.
     */
    private int finishState = -1;
    private int otherFilterConfig = 0;
    /**
     * Classify id to preselect on the next list rebuild; once an item with this id is found it
     * becomes -1, so later rebuilds select only the leading all entry.
     */
    private int selectClassifyId = 0;
    private ClassifyAdapter mClassifyAdapter;
    private WordCountAdapter mWordCountAdapter;
    private ArrayList<ClassifyInfo> manClassifyInfo;
    private ArrayList<ClassifyInfo> womanClassifyInfo;
    private ArrayList<ClassifyInfo> audioClassifyInfo;
    /**
     * Result of the last setFilterConfigTitleStyle run, passed to the listener and returned by
     * hasFilterConfig().
     */
    private boolean hasFilterConfig;
    private IOnFilterConfigChangeListener onFilterConfigChange;
    /**
     * Fixed option rows filled by initWordCountItem; the adapter receives these same objects, so
     * checked flags changed here are what getCheckedId later reads.
     */
    private final ArrayList<WordCountInfo> wordCountInfo = new ArrayList<>();
    private final ArrayList<WordCountInfo> chapterCountInfo = new ArrayList<>();

    public ClassifyFilterView(@NonNull Context context) {
        this(context, null);
    }

    public ClassifyFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ClassifyFilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ClassifyFilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated layout to the FrameLayout, so every
        // findViewById below searches those children.
        LayoutInflater.from(getContext())
                .inflate(R.layout.filter_layout, this);

        mFilterConfigLayout = findViewById(R.id.filter_layout);
        mFilterConfigTv = findViewById(R.id.filter_tv);
        mFilterConfigIcon = findViewById(R.id.filter_icon);

        mFilterConfigTv.setOnClickListener(clickListener);
        mFilterConfigIcon.setOnClickListener(clickListener);

        mCategoryLayout = findViewById(R.id.category_layout);
        RecyclerView classifyRecyclerView = findViewById(R.id.classify_recycler_view);

        mFinishStateLayout = findViewById(R.id.finish_state_layout);
        mWordCountLayout = findViewById(R.id.word_count_layout);
        mWordCountTv = findViewById(R.id.word_count_tv);
        RecyclerView wordCountRecyclerView = findViewById(R.id.word_count_recycler_view);
        // The layer view shares clickListener, but onBaseClick only acts on the title text and
        // icon ids, so a tap on it leaves the panel as it is.
        findViewById(R.id.layer).setOnClickListener(clickListener);

        mCategoryLayout.setOnCheckedChangeListener(checkedChangeListener);
        mFinishStateLayout.setOnCheckedChangeListener(checkedChangeListener);

        LinearLayoutManager classifyLayoutManager = new LinearLayoutManager(getContext());
        classifyLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Picking a classify item does not change the category, so the style is recomputed without
        // rebuilding the lists and then the full state is reported; nothing is reported until
        // initData has registered a listener.
        mClassifyAdapter = new ClassifyAdapter(getContext(),
                info -> {
                    if (onFilterConfigChange != null) {
                        setFilterConfigTitleStyle(false);
                        onFilterConfigChange.onFilterConfigChange(
                                hasFilterConfig,
                                category,
                                mClassifyAdapter.getCheckClassify(),
                                finishState,
                                mWordCountAdapter.getCheckedId(),
                                otherFilterConfig
                        );
                    }
                });
        classifyRecyclerView.setLayoutManager(classifyLayoutManager);
        classifyRecyclerView.setAdapter(mClassifyAdapter);

        // Same reporting as the classify adapter; the option choice reaches the listener only as
        // the checked id and never affects hasFilterConfig.
        mWordCountAdapter = new WordCountAdapter(getContext(),
                info -> {
                    if (onFilterConfigChange != null) {
                        setFilterConfigTitleStyle(false);
                        onFilterConfigChange.onFilterConfigChange(
                                hasFilterConfig,
                                category,
                                mClassifyAdapter.getCheckClassify(),
                                finishState,
                                mWordCountAdapter.getCheckedId(),
                                otherFilterConfig
                        );
                    }
                });

        LinearLayoutManager wordCountLayoutManager = new LinearLayoutManager(getContext());
        wordCountLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        wordCountRecyclerView.setLayoutManager(wordCountLayoutManager);
        wordCountRecyclerView.setAdapter(mWordCountAdapter);
        // Filled once per view; afterwards only the checked flags of these items change.
        initWordCountItem();
        // The audio category button is hidden when AppConfig reports the English version, so
        // category 3 cannot be tapped there.
        findViewById(R.id.category_audio).setVisibility(AppConfig.isEnglishVersion() ? GONE : VISIBLE);
    }

    OnBaseClickListener clickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            // Toggles the panel from its current visibility: visible collapses it, anything else
            // expands it.
            if (id == R.id.filter_icon || id == R.id.filter_tv) {
                if (mFilterConfigLayout.getVisibility() == VISIBLE) {
                    packUp();
                } else {
                    expand();
                }
            }
        }
    };

    private void expand() {
        mFilterConfigLayout.setVisibility(VISIBLE);
    }

    public void packUp() {
        mFilterConfigLayout.setVisibility(GONE);
    }

    /**
     * maxHeight becomes the panel's exact layout height, in pixels.
     */
    public void setHeight(int maxHeight) {
        ViewGroup.LayoutParams layoutParams = mFilterConfigLayout.getLayoutParams();
        layoutParams.height = maxHeight;
        mFilterConfigLayout.setLayoutParams(layoutParams);
    }

    public boolean isShow() {
        return mFilterConfigLayout.getVisibility() == VISIBLE;
    }

    public boolean hasFilterConfig() {
        return hasFilterConfig;
    }

    /**
     * 设置按钮样式
     */
    private void setFilterConfigTitleStyle(boolean clickCategory) {
        // Starts false and turns true on the first active filter: category not 0, a checked
        // classify whose id is not 0, or finishState not -1. Example: category 0, classify id 5,
        // finishState -1 gives true; category 0, classify id 0, finishState -1 gives false.
        hasFilterConfig = false;
        // Only a category change rebuilds the classify list and the option row; classify and
        // option clicks pass false and only recompute the style.
        if (clickCategory) {
            ArrayList<ClassifyInfo> dataList = new ArrayList<>();
            ClassifyInfo classifyALL = ClassifyInfo.buildClassifyALL(getContext());
            // Decided before the loop: with selectClassifyId 0 or -1 the all entry is selected,
            // otherwise it stays unselected even if no item matches.
            classifyALL.setSelected(selectClassifyId < 1);
            switch (category) {
                case 1:
                    mWordCountLayout.setVisibility(VISIBLE);
                    mWordCountTv.setText(R.string.classify_filter_word_count);
                    if (mWordCountAdapter != null)
                        mWordCountAdapter.setData(wordCountInfo);
                    if (manClassifyInfo != null)
                        dataList.addAll(manClassifyInfo);
                    hasFilterConfig = true;

                    break;
                case 2:
                    mWordCountLayout.setVisibility(VISIBLE);
                    mWordCountTv.setText(R.string.classify_filter_word_count);
                    if (mWordCountAdapter != null)
                        mWordCountAdapter.setData(wordCountInfo);
                    if (womanClassifyInfo != null)
                        dataList.addAll(womanClassifyInfo);
                    hasFilterConfig = true;
                    break;
                // The all category merges the man, woman and audio lists in that order and hides
                // the option row.
                case 0:
                    mWordCountLayout.setVisibility(GONE);
                    if (manClassifyInfo != null)
                        dataList.addAll(manClassifyInfo);
                    if (womanClassifyInfo != null)
                        dataList.addAll(womanClassifyInfo);
                    if (audioClassifyInfo != null)
                        dataList.addAll(audioClassifyInfo);
                    break;
                // Audio uses the chapter-count options and the chapter label in place of the
                // word-count ones.
                case 3:
                    mWordCountLayout.setVisibility(VISIBLE);
                    category = 3;
                    if (mWordCountAdapter != null)
                        mWordCountAdapter.setData(chapterCountInfo);
                    if (audioClassifyInfo != null)
                        dataList.addAll(audioClassifyInfo);
                    mWordCountTv.setText(R.string.classify_filter_chapter);
                    hasFilterConfig = true;
                    break;
                default:
                    break;
            }
            // Example: selectClassifyId 12 selects the first item with id 12 and then becomes -1,
            // so any later item with id 12, and every later rebuild, leaves items unselected.
            for (ClassifyInfo info : dataList) {
                if (selectClassifyId == info.getClassifyId()) {
                    info.setSelected(true);
                    selectClassifyId = -1;
                } else {
                    info.setSelected(false);
                }
            }
            // Inserted after the loop so the all entry is never matched against selectClassifyId
            // and always sits first.
            dataList.add(0, classifyALL);
            if (mClassifyAdapter != null) {
                mClassifyAdapter.setData(dataList);
            }

            // A new category starts with the id 0 option of both rows checked.
            resetWordCountChecked();
        }
        if (category != 0)
            hasFilterConfig = true;
        // Reads the adapter's checked item, possibly from the list rebuilt just above; with no
        // checked item the classify adds no active filter.
        if (!hasFilterConfig && mClassifyAdapter != null) {
            ClassifyInfo checkClassify = mClassifyAdapter.getCheckClassify();
            if (checkClassify != null) {
                int classifyId = checkClassify.getClassifyId();
                hasFilterConfig = classifyId != 0;
            }
        }
        if (!hasFilterConfig) {
            switch (finishState) {
                case -1:
                    break;
                default:
                    hasFilterConfig = true;
                    break;
            }
        }
        // Highlighted colour and icon when any filter is active, the default ones otherwise.
        mFilterConfigTv.setTextColor(getResources().getColor(hasFilterConfig ? R.color.color_e3b547 : R.color.color_303030));
        mFilterConfigIcon.setImageResource(hasFilterConfig ? R.drawable.home_search_filtrate2 : R.drawable.home_search_filtrate1);

    }


    /**
     * 设置筛选配置
     */
    public void initData(int defCategory, int defFinishState, int selectClassifyId, boolean isSearchBook, CategoryInfo categoryInfo, IOnFilterConfigChangeListener onFilterConfigChange) {
        // Cleared first so the radio checks below, which still run checkedChangeListener and
        // rebuild the lists, report nothing to the caller.
        this.onFilterConfigChange = null;
        // Clearing both groups makes setChecked below fire a change even when that button was
        // already checked; the clear itself reaches the listener with id -1, which only recomputes
        // the style.
        mCategoryLayout.clearCheck();
        mFinishStateLayout.clearCheck();
        AppCompatRadioButton categoryRadioButton = null;
        // Set before any button is checked because the rebuild triggered by setChecked reads
        // selectClassifyId and the classify lists; categoryInfo must be non-null.
        this.category = defCategory;
        this.selectClassifyId = selectClassifyId;
        setClassifyData(categoryInfo);
        // An unknown defCategory checks no button, so the category row stays cleared and the
        // classify list keeps its previous contents.
        switch (defCategory) {
            case 0:
                categoryRadioButton = findViewById(R.id.category_all);
                break;
            case 2:
                categoryRadioButton = findViewById(R.id.category_woman);
                setDefSelect(womanClassifyInfo);
                break;
            case 1:
                categoryRadioButton = findViewById(R.id.category_man);
                setDefSelect(manClassifyInfo);
                break;
            case 3:
                categoryRadioButton = findViewById(R.id.category_audio);
                setDefSelect(audioClassifyInfo);
                break;
            default:
                break;

        }
        if (categoryRadioButton != null) {
            categoryRadioButton.setChecked(true);
        }

        AppCompatRadioButton finishStateRadioButton = null;
        // finishState is not assigned here; it changes only through checkedChangeListener when a
        // matching button is checked, so an unknown defFinishState keeps the previous value.
        switch (defFinishState) {

            case -1:
                finishStateRadioButton = findViewById(R.id.finish_state_all);
                break;
            case 1:
                finishStateRadioButton = findViewById(R.id.finish_state_end);
                break;
            case 0:
                finishStateRadioButton = findViewById(R.id.finish_state_no);
                break;
            default:
                break;
        }
        if (finishStateRadioButton != null) {
            finishStateRadioButton.setChecked(true);
        }
        // Registered last so that only changes after setup reach the caller.
        this.onFilterConfigChange = onFilterConfigChange;
    }

    /**
     * Replaces the three classify lists that every later rebuild and setDefSelect call uses.
     */
    private void setClassifyData(CategoryInfo categoryInfo) {
        manClassifyInfo = categoryInfo.getManClassifyInfo();
        womanClassifyInfo = categoryInfo.getWomanClassifyInfo();
        audioClassifyInfo = categoryInfo.getAudioClassifyInfo();
    }

    public interface IOnFilterConfigChangeListener {

        /**
         * Carries the full state after each change: category 0 to 3, the classify adapter's
         * checked item, finishState -1, 0 or 1, the checked id of the option adapter's current
         * list, and otherFilterConfig.
         */
        void onFilterConfigChange(boolean hasFilterConfig, int category, ClassifyInfo selectClassify, int finishState, int wordCount, int other);
    }

    private RadioGroup.OnCheckedChangeListener checkedChangeListener = (group, checkId) -> {
        // The check goes to the analytics helper before any state changes.
        Helper.trackRadioGroup(group, checkId);
        boolean clickCategory = false;
        // Category buttons set category and request a list rebuild; finish-state buttons set
        // finishState only; any other id, including -1 from clearCheck, leaves both unchanged.
        switch (checkId) {
            case R.id.category_all:
                category = 0;
                clickCategory = true;
                break;
            case R.id.category_man:
                category = 1;
                clickCategory = true;
                break;
            case R.id.category_woman:
                category = 2;
                clickCategory = true;
                break;
            case R.id.category_audio:
                category = 3;
                clickCategory = true;
                break;
            case R.id.finish_state_all:
                finishState = -1;
                break;
            case R.id.finish_state_end:
                finishState = 1;
                break;
            case R.id.finish_state_no:
                finishState = 0;
                break;
            default:
                break;
        }

        setFilterConfigTitleStyle(clickCategory);
        // Nothing is reported before initData registers a listener, or while initData or reset
        // applies defaults.
        if (onFilterConfigChange != null)
            onFilterConfigChange.onFilterConfigChange(hasFilterConfig,
                    category,
                    mClassifyAdapter.getCheckClassify(),
                    finishState,
                    mWordCountAdapter.getCheckedId(),
                    otherFilterConfig
            );
    };

    /**
     * Listeners are detached, so these setChecked calls move the buttons without notifying
     * onFilterConfigChange; the list and title style are rebuilt directly.
     */
    public void reset(int defCategory, int defFinishState, int selectClassifyId) {
        AppCompatRadioButton categoryRadioButton = null;
        mCategoryLayout.setOnCheckedChangeListener(null);
        mFinishStateLayout.setOnCheckedChangeListener(null);
        this.category = defCategory;
        // Set directly because the detached listener will not assign it when the button is
        // checked.
        this.finishState = defFinishState;
        this.selectClassifyId = selectClassifyId;
        // Same button mapping as initData, using the classify lists from the last initData call.
        switch (defCategory) {
            case 0:
                categoryRadioButton = findViewById(R.id.category_all);
                break;
            case 2:
                categoryRadioButton = findViewById(R.id.category_woman);
                setDefSelect(womanClassifyInfo);
                break;
            case 1:
                categoryRadioButton = findViewById(R.id.category_man);
                setDefSelect(manClassifyInfo);
                break;
            case 3:
                categoryRadioButton = findViewById(R.id.category_audio);
                setDefSelect(audioClassifyInfo);
                break;
            default:
                break;

        }
        if (categoryRadioButton != null) {
            categoryRadioButton.setChecked(true);
        }

        AppCompatRadioButton finishStateRadioButton = null;
        switch (defFinishState) {

            case -1:
                finishStateRadioButton = findViewById(R.id.finish_state_all);
                break;
            case 1:
                finishStateRadioButton = findViewById(R.id.finish_state_end);
                break;
            case 0:
                finishStateRadioButton = findViewById(R.id.finish_state_no);
                break;
            default:
                break;
        }
        if (finishStateRadioButton != null) {
            finishStateRadioButton.setChecked(true);
        }
        // Rebuilds the classify list and option row for the restored category and
        // selectClassifyId, then recomputes the style.
        setFilterConfigTitleStyle(true);
        resetWordCountChecked();
        // Restored last so later user taps report again.
        mCategoryLayout.setOnCheckedChangeListener(checkedChangeListener);
        mFinishStateLayout.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Marks each item whose id equals selectClassifyId as selected and leaves the others
     * untouched; a null or empty list does nothing.
     */
    private void setDefSelect(ArrayList<ClassifyInfo> classifyInfo) {
        if (!CollectionUtils.isEmpty(classifyInfo)) {
            for (ClassifyInfo info : classifyInfo) {
                if (info.getClassifyId() == selectClassifyId) {
                    info.setSelected(true);
                }
            }

        }
    }

    /**
     * Both rows use ids 0 to 4, with id 0, the all entry, checked; these ids are what getCheckedId
     * hands on as the word count.
     */
    private void initWordCountItem() {
        chapterCountInfo.add(new WordCountInfo(0, R.string.classify_filter_all, true));
        chapterCountInfo.add(new WordCountInfo(1, R.string.classify_filter_chapter_100, false));
        chapterCountInfo.add(new WordCountInfo(2, R.string.classify_filter_chapter_500, false));
        chapterCountInfo.add(new WordCountInfo(3, R.string.classify_filter_chapter_2000, false));
        chapterCountInfo.add(new WordCountInfo(4, R.string.classify_filter_chapter_2000_more, false));

        wordCountInfo.add(new WordCountInfo(0, R.string.classify_filter_all, true));
        wordCountInfo.add(new WordCountInfo(1, R.string.classify_filter_word_20w, false));
        wordCountInfo.add(new WordCountInfo(2, R.string.classify_filter_word_100w, false));
        wordCountInfo.add(new WordCountInfo(3, R.string.classify_filter_word_500w, false));
        wordCountInfo.add(new WordCountInfo(4, R.string.classify_filter_word_500w_more, false));
    }

    /**
     * Both rows go back to their id 0 entry, whichever is shown, so a category switch carries over
     * no earlier option choice.
     */
    private void resetWordCountChecked() {
        for (WordCountInfo item : wordCountInfo) {
            item.setChecked(item.getId() == 0);
        }
        for (WordCountInfo item : chapterCountInfo) {
            item.setChecked(item.getId() == 0);
        }
    }


}
