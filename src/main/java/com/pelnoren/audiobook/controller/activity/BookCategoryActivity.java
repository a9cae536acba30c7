/*
 * Shows a tabbed category screen where one request loads the category info and a radio group picks
 * which of three category lists fills a fragment container. receiveParam stores the requested tab
 * from the intent, initViews builds the layout, the radio listener and a retry path, and initData
 * sends the request. On success the info is stored and the matching radio button is checked, which
 * runs the listener; the listener builds or reuses that tab's ClassifyListFragment and swaps it
 * into the container. Until the info arrives the listener returns early, so taps made while
 * loading change nothing.
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseFragment;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.controller.activity.base.BasePlayActivity;
import com.pelnoren.audiobook.controller.fragment.ClassifyListFragment;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.CategoryInfo;
import com.pelnoren.audiobook.model.ClassifyInfo;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.pelnoren.audiobook.widget.TopView;

import java.util.ArrayList;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

@TrackTitle(title = "分类")
public class BookCategoryActivity extends BasePlayActivity {
    /**
     * Tab to select once data arrives: 1 picks man_classify, 2 woman_classify, 3 audio_classify;
     * checkCategory selects no tab for any other value.
     */
    private int mCategory;

    private StateFrameLayout mStateLayout;
    /**
     * Null until the category request succeeds; the radio listener uses this null as its "not
     * loaded yet" signal.
     */
    private CategoryInfo mCategoryInfo;

    /**
     * Each tab's fragment is created on its first selection and then reused, so its arguments keep
     * the list that was passed at creation.
     */
    private ClassifyListFragment manClassifyFragment;
    private ClassifyListFragment womanClassifyFragment;
    private ClassifyListFragment audioClassifyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void receiveParam() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 1 when the extra is absent, so the man_classify tab is preselected.
            mCategory = intent.getIntExtra("category", 1);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_book_classify);

        TopView topView = findViewById(R.id.top_view);
        findViewById(R.id.audio_classify).setVisibility(AppConfig.isEnglishVersion() ? View.GONE : View.VISIBLE);
        topView.setLeftImgOnClickListener();
        topView.initCommonTop(R.string.home_page_head_classification);

        RadioGroup radioGroup = findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);

        // 1: loading
        mStateLayout = findViewById(R.id.state_layout);
        mStateLayout.setState(1);
        // Retry returns to the loading state and repeats the same category request.
        mStateLayout.resetOnRetryListener(() -> {
            mStateLayout.setState(1);
            initData();
        });
    }

    /**
     * As a field initializer this is assigned at construction, before initViews registers it with
     * the radio group and before checkCategory calls it directly.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener =
            ((group, checkedId) -> {
                // Tracking runs on every change, including changes made before the data has
                // loaded.
                Helper.trackRadioGroup(group, checkedId);
                if (mCategoryInfo == null) {
                    return;
                }
                // Any other checked id falls through and leaves the container as it is.
                switch (checkedId) {
                    case R.id.audio_classify:
                        audioClassify(mCategoryInfo.getAudioClassifyInfo());
                        break;
                    case R.id.man_classify:
                        manClassify(mCategoryInfo.getManClassifyInfo());
                        break;
                    case R.id.woman_classify:
                        womanClassify(mCategoryInfo.getWomanClassifyInfo());
                        break;
                }
            });

    @Override
    protected void initData() {
        BookData data = new BookData();
        data.requestCategoryInfo(this, new BookData.ICategoryListener() {
            @Override
            public void onSuccess(CategoryInfo categoryInfo) {
                // 4: finished
                mStateLayout.setState(4);
                mCategoryInfo = categoryInfo;
                // The tab is selected only after mCategoryInfo is set, so the listener it triggers
                // passes the early-return check.
                checkCategory(mCategory);
            }

            @Override
            public void onFailed(int errno, String errMsg) {
                // 2: failed
                mStateLayout.setState(2);
            }
        });
    }

    /**
     * The parameter shadows the field of the same name. Example: 2 checks woman_classify, the
     * group fires the listener and the woman list is shown; 0 or 4 give a null button, so nothing
     * is checked and the container stays empty.
     */
    private void checkCategory(int mCategory) {
        AppCompatRadioButton button;
        switch (mCategory) {
            case 1:
                button = findViewById(R.id.man_classify);
                break;
            case 2:
                button = findViewById(R.id.woman_classify);
                break;
            case 3:
                button = findViewById(R.id.audio_classify);
                break;
            default:
                button = null;
                break;
        }

        // Checking a button that is already checked fires no change event, so the listener is
        // called directly in that case.
        if (button != null) {
            if (button.isChecked()) {
                RadioGroup radioGroup = findViewById(R.id.radio_group);
                checkedChangeListener.onCheckedChanged(radioGroup, button.getId());
            } else {
                button.setChecked(true);
            }
        }
    }

    @Override
    protected void onBaseClick(View v) {

    }

    /**
     * Arguments carry category_id 1 and the list; on later calls the argument is ignored and the
     * fragment built the first time is shown again.
     */
    private void manClassify(ArrayList<ClassifyInfo> classifyInfo) {
        if (manClassifyFragment == null) {
            manClassifyFragment = new ClassifyListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("category_id", 1);
            bundle.putParcelableArrayList("classifyInfo", classifyInfo);
            manClassifyFragment.setArguments(bundle);
        }
        replace(manClassifyFragment);
    }

    private void womanClassify(ArrayList<ClassifyInfo> classifyInfo) {
        if (womanClassifyFragment == null) {
            womanClassifyFragment = new ClassifyListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("category_id", 2);
            bundle.putParcelableArrayList("classifyInfo", classifyInfo);
            womanClassifyFragment.setArguments(bundle);
        }
        replace(womanClassifyFragment);
    }

    private void audioClassify(ArrayList<ClassifyInfo> classifyInfo) {
        if (audioClassifyFragment == null) {
            audioClassifyFragment = new ClassifyListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("category_id", 3);
            bundle.putParcelableArrayList("classifyInfo", classifyInfo);
            audioClassifyFragment.setArguments(bundle);
        }
        replace(audioClassifyFragment);
    }

    /**
     * replace removes whatever fragment is in fragment_layout before adding this one;
     * commitAllowingStateLoss lets the swap go through even after the activity state has been
     * saved, accepting that the change may be lost on restore.
     */
    private void replace(BaseFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_layout, fragment);
        transaction.commitAllowingStateLoss();
    }
}
