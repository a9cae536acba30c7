/*
 * Runs the home screen as a horizontal pager of channel pages: three pages, or two when
 * AppConfig.isEnglishVersion(). Radio-button tabs scroll the pager, and once a scroll settles, a
 * listener checks the matching tab, stores it in BaseConfig.user() and passes that channel's
 * floating-window data to a FloatingWindowFragment. currentTab is the shared 1-based channel
 * number that setTab, mDataCallback, refreshBanner and onSaveInstanceState read or write, and a
 * page's pager position is currentTab - 1. Page holders report floating-window data through
 * mDataCallback, which acts only for the current tab; initFloatingWindow builds the window once
 * and later calls update it.
 */
package com.pelnoren.audiobook.controller.fragment.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseFragment;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.BookSearchActivity;
import com.pelnoren.audiobook.controller.fragment.FloatingWindowFragment;
import com.pelnoren.audiobook.model.FloatWindowInfo;
import com.pelnoren.audiobook.model.FloatWindowInfoList;

import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;

@TrackTitle(title = "\u9996\u9875-\u4e66\u57ce") //首页-书城
public class HomeFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private RadioButton tabMan;
    private RadioButton tabWoman;
    private RadioButton tabListen;
    private FloatingWindowFragment mFloatWindowFragment;
    /**
     * Last floating-window data that mDataCallback accepted for the current tab; onResume uses it
     * to rebuild the window when the fragment is missing or not attached.
     */
    private FloatWindowInfo mFloatWindowInfo; //赋值给 浮窗
    /**
     * Container found in initFloatingWindow and null until then, so the visibility changes in
     * refreshFloatWindow and the set*FloatWindowInfo methods are skipped before a window has been
     * placed.
     */
    private View floating_window_home_layout;
    /**
     * Passed as pageLocation when the floating window is first built; the set*FloatWindowInfo
     * methods set it before their null check, so it follows the channel even when no page holder
     * is found.
     */
    private String mSource="";

    @Override
    protected void initView() {
        // All view setup happens in initTab, including the first scroll to the starting page.
        initTab();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the window only if it was never built or is not attached, and only after some
        // data has arrived; an attached window is left as it is.
        if (mFloatWindowFragment == null || !mFloatWindowFragment.isAdded()) {
            if (mFloatWindowInfo != null) {
                initFloatingWindow(mFloatWindowInfo);
            }
        }
        // Passes true to the current page's banner; nothing happens if that page's holder is not
        // laid out.
        refreshBanner(true);
    }

    /**
     * Tab taps only scroll the pager to positions 0, 1 and 2; tab state, text size and the stored
     * location change later, in the scroll listener, once the scroll settles.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.home_tab_man:
                    recyclerView.smoothScrollToPosition(0);
                    break;
                case R.id.home_tab_woman:
                    recyclerView.smoothScrollToPosition(1);
                    break;
                case R.id.home_tab_listen:
                    recyclerView.smoothScrollToPosition(2);
                    break;
                case R.id.home_search:
                    // The search screen opens only when checkRun allows it for the current
                    // activity.
                    if (checkRun(getActivity())) {
                        startActivity(new Intent(getActivity(), BookSearchActivity.class));
                    }
                    break;
            }
        }
    };


    /**
     * 1-based channel number: 1, 2 and 3 map to pager positions 0, 1 and 2. initTab replaces the
     * starting value of 2 before the first scroll.
     */
    private int currentTab = 2;

    /**
     * 初始化Tab 男生 = 1 | 女生 = 2 | 听书 = 3
     */
    private void initTab() {
        tabMan = findViewById(R.id.home_tab_man);
        tabWoman = findViewById(R.id.home_tab_woman);
        // In the English version the second tab wraps its text; otherwise it gets a fixed 50dp
        // width converted to pixels.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabWoman.getLayoutParams();
        params.width = AppConfig.isEnglishVersion() ? ViewGroup.LayoutParams.WRAP_CONTENT : DipPxConversion.dip2px(50);
        tabWoman.setLayoutParams(params);
        tabListen = findViewById(R.id.home_tab_listen);
        // Hiding the third tab in the English version matches getItemCount returning 2 there.
        tabListen.setVisibility(AppConfig.isEnglishVersion() ? View.GONE : View.VISIBLE);
        tabMan.setOnClickListener(onBaseClickListener);
        tabWoman.setOnClickListener(onBaseClickListener);
        tabListen.setOnClickListener(onBaseClickListener);
        findViewById(R.id.home_search).setOnClickListener(onBaseClickListener);
        recyclerView = findViewById(R.id.recycler_view);

        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // PagerSnapHelper makes each fling settle on a single whole page, so
        // findFirstCompletelyVisibleItemPosition in the listener gives the page index.
        PagerSnapHelper startSnapHelper = new PagerSnapHelper();
        startSnapHelper.findSnapView(mLinearLayoutManager);
        startSnapHelper.attachToRecyclerView(recyclerView);

        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(new RecyclerView.Adapter<HomePageFragmentViewHolder>() {

            @NonNull
            @Override
            public HomePageFragmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_page_layout, parent, false);
                // getItemViewType is 0-based, so adding 1 gives the holder the 1-based channel
                // number that mDataCallback compares with currentTab.
                return new HomePageFragmentViewHolder(view, getContext(), viewType + 1, getParentFragmentManager(), mDataCallback);
            }

            @Override
            public void onBindViewHolder(@NonNull HomePageFragmentViewHolder holder, int position) {
                // Binding ignores position because the holder's channel was fixed at creation from
                // its view type.
                holder.initView();
            }

            @Override
            public int getItemCount() {
                return AppConfig.isEnglishVersion() ? 2 : 3;
            }

            @Override
            public int getItemViewType(int position) {
                // Maps positions 0, 1 and 2 to types 0, 1 and 2, and any other position to 0. With
                // one type per page, RecyclerView reuses a holder only for the same channel.
                int viewType = 1;
                switch (position + 1) {
                    case 1:
                        viewType = 1;
                        break;
                    case 2:
                        viewType = 2;
                        break;
                    case 3:

                        viewType = 3;
                        break;
                    default:
                        viewType = 1;
                        break;
                }
                return viewType - 1;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // This local shadows the field; returning on null covers a RecyclerView with no
                // layout manager.
                LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (mLinearLayoutManager == null) {
                    return;
                }
                // Only settled scrolls change the tab. If no page is fully visible, firstPosition
                // is RecyclerView.NO_POSITION (-1), so the tab stays as it is but the banner is
                // still refreshed.
                if (newState== RecyclerView.SCROLL_STATE_IDLE){
                    int firstPosition = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();

                    if (firstPosition==0){
                        // setTab updates currentTab first, so refreshBanner below targets the page
                        // now shown.
                        setTab(1);
                        tabMan.setChecked(true);
                        tabWoman.setChecked(false);
                        tabListen.setChecked(false);

                    }else if (firstPosition==1){
                        setTab(2);
                        tabMan.setChecked(false);
                        tabWoman.setChecked(true);
                        tabListen.setChecked(false);
                    }else if (firstPosition==2){
                        setTab(3);
                        tabMan.setChecked(false);
                        tabWoman.setChecked(false);
                        tabListen.setChecked(true);
                    }
                    refreshBanner(true);
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Fallback pager position, the third page, used when the chosen tab is -1 or 0.
        int index = 2;
        // Picks the starting tab. A stored home tab location in 1..3 wins; otherwise the novel
        // preference selects a stored value plus one; anything else gives tab 2. Example:
        // preference 2 with getBoyNovel() 0 gives tab 1, which is page 0.
        if (BaseConfig.user().getHomePageTabLocation() > 0 && BaseConfig.user().getHomePageTabLocation() <= 3) {
            currentTab = BaseConfig.user().getHomePageTabLocation();
        } else if (BaseConfig.user().getPreferenceNovel() == 1) {
            currentTab = BaseConfig.user().getSkip() + 1;
        } else if (BaseConfig.user().getPreferenceNovel() == 2) {
            currentTab = BaseConfig.user().getBoyNovel() + 1;
        } else if (BaseConfig.user().getPreferenceNovel() == 3) {
            currentTab = BaseConfig.user().getGirlNovel() + 1;
        } else {
            currentTab = 2;
        }
        // When this scroll settles, the listener calls setTab and checks the radio button.
        // Example: currentTab 3 scrolls to position 2, and 0 or -1 also scrolls to position 2
        // through index.
        recyclerView.smoothScrollToPosition(currentTab == -1 || currentTab == 0 ? index : currentTab - 1);
    }

    /**
     * Stores the tab, sets its label to 18 and the other labels to 16, saves it as the home tab
     * location, and hands the page's holder to the matching floating-window setter.
     */
    private void setTab(int position) {
        currentTab = position;
        // position - 1 turns the 1-based tab into a layout position; the result is null when that
        // page is not laid out, and each setter handles null.
        HomePageFragmentViewHolder homePageFragmentViewHolder = (HomePageFragmentViewHolder) recyclerView.findViewHolderForLayoutPosition(position - 1);
        switch (position) {
            case 1://男头
                tabMan.setTextSize(18);
                tabWoman.setTextSize(16);
                tabListen.setTextSize(16);
                BaseConfig.user().setHomePageTabLocation(1);
                setBoyFloatWindowInfo(homePageFragmentViewHolder);
                break;
            case 2://女头
                tabMan.setTextSize(16);
                tabWoman.setTextSize(18);
                tabListen.setTextSize(16);
                BaseConfig.user().setHomePageTabLocation(2);
                setGirlFloatWindowInfo(homePageFragmentViewHolder);
                break;
            case 3://听书
                tabMan.setTextSize(16);
                tabWoman.setTextSize(16);
                tabListen.setTextSize(18);
                BaseConfig.user().setHomePageTabLocation(3);
                setAudioFloatWindowInfo(homePageFragmentViewHolder);
                break;
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the 1-based tab under tab_index before the base class saves its own state.
        outState.putInt("tab_index", currentTab);
        super.onSaveInstanceState(outState);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Takes a 1-based tab. Once the view exists, it scrolls to page index - 1 after a 40 ms delay
     * and leaves currentTab for the scroll listener to set; before that, it only stores
     * currentTab.
     */
    public void setSelectTab(int index) {
        if (isViewCreated) {
            recyclerView.postDelayed(() -> {
                mLinearLayoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), index - 1);
            }, 40);
        } else {
            currentTab = index;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes false to the current page's banner, the counterpart of the true passed from
        // onResume and after each settled scroll.
        refreshBanner(false);
    }

    public void refreshBanner(boolean loadBanner) {
        // findViewHolderForAdapterPosition returns null for a page that is not laid out; null
        // fails the instanceof check, so the call does nothing.
        RecyclerView.ViewHolder homePageFragmentViewHolder = recyclerView.findViewHolderForAdapterPosition(getCurrentTab() - 1);
        if (homePageFragmentViewHolder instanceof HomePageFragmentViewHolder) {
            ((HomePageFragmentViewHolder) homePageFragmentViewHolder).refreshBanner(loadBanner);
        }
    }

    /**
     * Holders call this with their 1-based channel type, and data from any other page is dropped.
     * Example: with currentTab 2, a type 1 callback returns at once. The first accepted data
     * builds the window, and later data updates it.
     */
    HomePageFragmentViewHolder.IDataCallBack mDataCallback = (floatWindowInfo, type) -> {
        if (type != currentTab) {
            return;
        }
        mFloatWindowInfo = floatWindowInfo;
        if (mFloatWindowFragment == null || !mFloatWindowFragment.isAdded()) {
            initFloatingWindow(floatWindowInfo);
        } else {
            mFloatWindowFragment.updateData(floatWindowInfo);
        }
    };

    public void initFloatingWindow(FloatWindowInfo floatWindowPages) {
        // Builds nothing while the user keeps the home floating window closed, or while the
        // fragment has no activity.
        if (BaseConfig.user().isFloatWindowCloseStateHome()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        // Arguments go only on a newly built fragment, so its type, info, source and pageLocation
        // come from that first call. Later calls only show or hide its root view, depending on
        // whether floatWindowPages has any list entries.
        if (mFloatWindowFragment == null) {
            mFloatWindowFragment = new FloatingWindowFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putParcelable("float_window_info", floatWindowPages);
            bundle.putString("source", "floatWindow");
            bundle.putString("pageLocation", mSource);
            if (!mFloatWindowFragment.isAdded()) {
                mFloatWindowFragment.setArguments(bundle);
            }
        } else {
            mFloatWindowFragment.isRootViewVisib(!CollectionUtils.isEmpty(floatWindowPages.getFloatWindowInfoLists()));
        }

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        // The container is kept for the visibility toggles elsewhere; if it is not found, the
        // transaction is never committed.
        floating_window_home_layout = findViewById(R.id.floating_window_home_layout);
        if (floating_window_home_layout != null) {
            transaction.replace(R.id.floating_window_home_layout, mFloatWindowFragment);
            // commitAllowingStateLoss lets this run from the data callback even after state is
            // saved, accepting that the change may be lost on restore.
            transaction.commitAllowingStateLoss();
        }
    }

    public void refreshFloatWindow() {
        // Matches the container's visibility to the closed state. Then, only when a window is
        // attached and data has arrived, it reapplies the channel read below.
        if (floating_window_home_layout != null) {
            floating_window_home_layout.setVisibility(BaseConfig.user().isFloatWindowCloseStateHome() ? View.GONE : View.VISIBLE);
        }
        if (mFloatWindowInfo != null && mFloatWindowFragment != null && mFloatWindowFragment.isAdded()) {
            // The value is used as a 1-based tab; anything outside 1..3 matches no case, so
            // nothing is reapplied.
            int location = BaseConfig.user().getHomeTbaLocation();
            HomePageFragmentViewHolder homePageFragmentViewHolder = (HomePageFragmentViewHolder) recyclerView.findViewHolderForLayoutPosition(location - 1);
            switch (location) {
                case 1:
                    setBoyFloatWindowInfo(homePageFragmentViewHolder);
                    break;
                case 2:
                    setGirlFloatWindowInfo(homePageFragmentViewHolder);
                    break;
                case 3:
                    setAudioFloatWindowInfo(homePageFragmentViewHolder);
                    break;
            }
        }
    }

    /**
     * Hides the window when the boy list is empty or the home window is closed; otherwise it shows
     * the window and passes it the list. Afterwards the holder, when present, receives its source
     * name.
     */
    public void setBoyFloatWindowInfo(HomePageFragmentViewHolder homePageFragmentViewHolder) {
        mSource = "boyChannel";
        if (homePageFragmentViewHolder == null){
            return;
        }
        List<FloatWindowInfoList> floatWindowInfoList = homePageFragmentViewHolder.getFloatWindowInfoBoyData();
        if (CollectionUtils.isEmpty(floatWindowInfoList) || BaseConfig.user().isFloatWindowCloseStateHome()) {
            if (floating_window_home_layout != null) {
                floating_window_home_layout.setVisibility(View.GONE);
            }
        } else {
            // Here the list is passed whenever the fragment exists, even if the container has not
            // been found yet; the girl and listen channels require both.
            if (mFloatWindowFragment != null) {
                if (floating_window_home_layout != null) {
                    floating_window_home_layout.setVisibility(View.VISIBLE);
                }
                mFloatWindowFragment.updateData(floatWindowInfoList);
            }
        }
        homePageFragmentViewHolder.updateSource("boyChannel");
    }

    /**
     * Same flow as setBoyFloatWindowInfo, using the girl list; data is passed only when both the
     * container and the fragment exist.
     */
    public void setGirlFloatWindowInfo(HomePageFragmentViewHolder homePageFragmentViewHolder) {
        mSource = "girlChannel";
        if (homePageFragmentViewHolder == null){
            return;
        }
        List<FloatWindowInfoList> floatWindowInfoList = homePageFragmentViewHolder.getFloatWindowInfoGirlData();
        if (CollectionUtils.isEmpty(floatWindowInfoList) || BaseConfig.user().isFloatWindowCloseStateHome()) {
            if (floating_window_home_layout != null) {
                floating_window_home_layout.setVisibility(View.GONE);
            }
        } else {
            if (floating_window_home_layout != null&&mFloatWindowFragment!=null) {
                floating_window_home_layout.setVisibility(View.VISIBLE);
                mFloatWindowFragment.updateData(floatWindowInfoList);
            }
        }
        homePageFragmentViewHolder.updateSource("girlChannel");
    }

    /**
     * Same flow for the listen list of the third tab, with the same container-and-fragment
     * requirement as the girl channel.
     */
    public void setAudioFloatWindowInfo(HomePageFragmentViewHolder homePageFragmentViewHolder) {
        mSource = "audioChannel";
        if (homePageFragmentViewHolder== null){
            return;
        }
        List<FloatWindowInfoList> floatWindowInfoList = homePageFragmentViewHolder.getFloatWindowInfoListenData();
        if (CollectionUtils.isEmpty(floatWindowInfoList) || BaseConfig.user().isFloatWindowCloseStateHome()) {
            if (floating_window_home_layout != null) {
                floating_window_home_layout.setVisibility(View.GONE);
            }
        } else {
            if (floating_window_home_layout != null&&mFloatWindowFragment!=null) {
                floating_window_home_layout.setVisibility(View.VISIBLE);
                mFloatWindowFragment.updateData(floatWindowInfoList);
            }
        }
        homePageFragmentViewHolder.updateSource("audioChannel");
    }
}
