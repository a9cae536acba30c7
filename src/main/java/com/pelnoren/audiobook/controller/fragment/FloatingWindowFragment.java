/*
 * Shows a paged floating window whose pages come from the FloatWindowInfoList entries in the
 * arguments. Each page is wrapped in a RoomFloatWindowEntity whose click action opens either a
 * gift-bag dialog or a web page, then records an analytics event. The pager, close button and page
 * indicator live in ViewStubs that are inflated on the first show; after inflation each stub field
 * is nulled, so later calls reuse the inflated views. RoomFloatWindowsInfinityAutoScrollHelper
 * owns the pager and its auto-scroll, and selectTab rebuilds the indicator dots and restarts
 * scrolling whenever the page list changes. For mType 6, close-button and indicator visibility
 * follow the isCloseBtn setting and a per-user close flag kept in BaseConfig.
 */
package com.pelnoren.audiobook.controller.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseFragment;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.base.event.EventObserver;
import com.pelnoren.audiobook.app.base.event.EventProxy;
import com.pelnoren.audiobook.app.base.event.IEventConstant;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.utils.Base64Utils;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.FlashGiftBagManager;
import com.pelnoren.audiobook.model.EventSubmit;
import com.pelnoren.audiobook.model.FloatWindowInfo;
import com.pelnoren.audiobook.model.FloatWindowInfoList;
import com.pelnoren.audiobook.model.FloatingWindowDataSing;
import com.pelnoren.audiobook.model.GiftBagInfo;
import com.pelnoren.audiobook.model.RoomFloatWindowEntity;
import com.pelnoren.audiobook.widget.CollectionUtils;
import com.pelnoren.audiobook.widget.JsonUtils;
import com.pelnoren.audiobook.widget.RoomFloatWindowsInfinityAutoScrollHelper;
import com.pelnoren.audiobook.widget.WebIntent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import party.analytics.android.sdk.annotation.AutoTrackFragment;
import party.analytics.android.sdk.annotation.TrackTitle;

/**
 * @Description: 悬浮窗
 */
@AutoTrackFragment(ignoreLeave = true, ignoreView = true)
@TrackTitle(title = "悬浮窗")
public class FloatingWindowFragment extends BaseFragment {


    /**
     * Each stub is set to null once inflated, so a null stub means its view already exists and
     * must not be inflated again.
     */
    private ViewStub vsCloseFloatWindow,vsFloatWindow,vsFloatWindowIndicator;

    private ImageView ivCloseFloatWindow;

    private LinearLayout llFloatWindowIndicator;
    /**
     * The highlighted dot; it is kept across rebuilds, re-added as child 0 by selectTab, and moved
     * to the current page index by the pager's position listener.
     */
    private View vFloatWindowIndicatorSelected;

    /**
     * Both values come from the arguments and are read only when the analytics event is built.
     */
    private String mPageLocation;
    private String mSource;

    /**
     * Read from the "type" argument and 0 when missing; the value 6 switches pager size, indicator
     * drawables and the close-button rules.
     */
    private int mType;

    private FloatWindowInfo mFloatWindowInfo;

    /**
     * Pages used at init; the English version starts with an empty list, and otherwise this is the
     * list held inside mFloatWindowInfo.
     */
    private List<FloatWindowInfoList> floatWindowInfoLists;

    /**
     * Set on the first gift dialog; removeGiftData dismisses a dialog only when this is non-null
     * and showing.
     */
    private FlashGiftBagManager mFlashGiftBagManager;
    private View root_view;

    /**
     * Null until the first show and again after a dismiss; most methods check it to decide whether
     * the window is live.
     */
    private RoomFloatWindowsInfinityAutoScrollHelper mInfinityAutoScrollHelper;

    /**
     * Gift-bag purchase success and gift-bag failure both drop the leading gift page.
     * EVENT_UPDATE_GIFT is also registered but has no case here, so it does nothing.
     */
    private final EventObserver mEventObserver = (sender, code, data) -> {
        switch (code){
            case IEventConstant.EVENT_PAY_GIFT_BAG_SUCCESS :
            case IEventConstant.EVENT_GIFT_BAG_FAILURE :
                removeGiftData();
                break;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.floating_window_fragment;
    }

    /**
     * Arguments are read as soon as they are set, so the fields are filled before initView runs.
     * Missing keys give 0 or null, and a null parcelable leaves mFloatWindowInfo unchanged.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null){
            mType = args.getInt("type");
            mSource = args.getString("source");
            mPageLocation = args.getString("pageLocation");
            FloatWindowInfo parcelable = args.getParcelable("float_window_info");
            if (parcelable != null){
                mFloatWindowInfo = parcelable;
            }
        }
    }

    /**
     * Outside the English version, mFloatWindowInfo must already be set from the arguments,
     * because its list is read without a null check.
     */
    @Override
    protected void initView() {
        root_view = findViewById(R.id.root_view);

        vsCloseFloatWindow = findViewById(R.id.chatFragment_vs_closeFloatWindow);
        vsFloatWindow = findViewById(R.id.chatFragment_vs_floatWindow);
        vsFloatWindowIndicator = findViewById(R.id.chatFragment_vs_floatWindowIndicator);
        if (AppConfig.isEnglishVersion()) {
            floatWindowInfoLists = new ArrayList<>();
        }else{
            floatWindowInfoLists = mFloatWindowInfo.getFloatWindowInfoLists();
        }

        //悬浮窗尺寸
        if (!AppConfig.isEnglishVersion()){
            // For mType 6 the pager size depends on the first page. Type 0, the gift-bag type in
            // floatWindowClick, gives 60dp square; any other type gives 40dp. The list needs at
            // least one entry here.
            if (mType == 6){
                ViewGroup.LayoutParams layoutParams = vsFloatWindow.getLayoutParams();
                List<FloatWindowInfoList> floatWindowInfoLists = mFloatWindowInfo.getFloatWindowInfoLists();
                if (floatWindowInfoLists.get(0).getType() == 0){
                    layoutParams.width = DipPxConversion.dip2px(60);
                    layoutParams.height = DipPxConversion.dip2px(60);
                }else{
                    layoutParams.width = DipPxConversion.dip2px(40);
                    layoutParams.height = DipPxConversion.dip2px(40);
                }
                vsFloatWindow.setLayoutParams(layoutParams);
            }
        }
        // Registered before initData can show anything; onDestroy removes the listener.
        EventProxy.addEventListener(mEventObserver, IEventConstant.EVENT_PAY_GIFT_BAG_SUCCESS, IEventConstant.EVENT_GIFT_BAG_FAILURE, IEventConstant.EVENT_UPDATE_GIFT);
        initData();
    }


    /**
     * Builds one entity per page, each with a click action bound to its own page. A null or empty
     * list gives a zero-length array, which still goes through the full show path.
     */
    private void initData() {

        int size = floatWindowInfoLists == null ? 0 : floatWindowInfoLists.size();
        List<RoomFloatWindowEntity> roomFloatWindowEntities = null;
        for (int i = 0; i < size; i++) {
            if (roomFloatWindowEntities == null) {
                roomFloatWindowEntities = new ArrayList<>();
            }
            FloatWindowInfoList floatWindowPage = floatWindowInfoLists.get(i);
            roomFloatWindowEntities.add(new RoomFloatWindowEntity(floatWindowPage,
                    (left, top, width, height) -> floatWindowClick(floatWindowPage)));
        }
        // The zero-length array serves both as the type hint for toArray and as the result when
        // there are no pages.
        RoomFloatWindowEntity[] dataSrc = new RoomFloatWindowEntity[0];
        onReceivedShowFloatWindow(roomFloatWindowEntities != null ? roomFloatWindowEntities.toArray(dataSrc) : dataSrc);

    }


    /**
     * A hide type of -1 makes the window slide in with push_left_in.
     */
    public void onReceivedShowFloatWindow(RoomFloatWindowEntity[] floatWindowPages) {
        onReceivedShowFloatWindow(floatWindowPages, -1);
    }

    /**
     * Steps run in this order: inflate the pager and close button, run selectTab to build the
     * indicator and start scrolling, then pick visibility and animation. Any floatWindowHideType
     * other than -1 shows the window without animation.
     */
    public void onReceivedShowFloatWindow(RoomFloatWindowEntity[] floatWindowPages, int floatWindowHideType) {
        // A ViewStub loses its parent after inflate, so the parent check also guards against
        // inflating twice.
        if (mInfinityAutoScrollHelper == null && vsFloatWindow != null && vsFloatWindow.getParent() != null) {
            ViewPager vpFloatWindow = (ViewPager) vsFloatWindow.inflate();
            // The pager stays invisible until the helper's startAnimation sets its final
            // visibility.
            vpFloatWindow.setVisibility(View.INVISIBLE);
            mInfinityAutoScrollHelper = new RoomFloatWindowsInfinityAutoScrollHelper(getActivity(), vpFloatWindow,mType);
            //noinspection Convert2Lambda
            mInfinityAutoScrollHelper.setListener(new RoomFloatWindowsInfinityAutoScrollHelper.PositionChangedListener() {

                @Override
                public void onPositionChanged(int wrappedPosition, int position) {
                    // Moves the dot to the page's index among the indicator children. For example,
                    // with 3 pages and the dot at index 0, position 2 removes it and reinserts it
                    // at 2, leaving the two unselected dots at 0 and 1. A position not below the
                    // child count leaves the dot where it is.
                    if (vFloatWindowIndicatorSelected != null) {
                        ViewParent parent = vFloatWindowIndicatorSelected.getParent();
                        if (parent instanceof ViewGroup) {
                            ViewGroup viewGroup = (ViewGroup) parent;
                            int i = viewGroup.getChildCount();
                            if (position < i) {
                                viewGroup.removeView(vFloatWindowIndicatorSelected);
                                viewGroup.addView(vFloatWindowIndicatorSelected, position);
                            }
                        }
                    }
                }

                @Override
                public void onPageClicked(View view, RoomFloatWindowEntity floatWindowInfoModel) {
                    // Passes the page view's on-screen left, top, width and height to the action;
                    // the actions built in this class ignore these values.
                    if (floatWindowInfoModel.action != null) {
                        int[] points = new int[2];
                        view.getLocationOnScreen(points);
                        floatWindowInfoModel.action.onFloatWindowItemClicked(points[0], points[1], view.getWidth(), view.getHeight());
                    }
                }
            });
            vsFloatWindow = null;
        }
        if (ivCloseFloatWindow == null && vsCloseFloatWindow != null && vsCloseFloatWindow.getParent() != null) {
            //关闭按钮
            ivCloseFloatWindow = (ImageView) vsCloseFloatWindow.inflate();
            ivCloseFloatWindow.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    // The slide-out starts first, but the next call releases the helper at once,
                    // so the animation-end callback finds it null and its null checks skip it.
                    onReceivedDismissFloatWindow();
                    onReceivedDismissFloatWindowImp(true);

                    // The close is recorded in FloatingWindowDataSing by position. Positions 1 to
                    // 4 set the home close state to 1; any other position sets the read close
                    // state to 0.
                    FloatingWindowDataSing.INSTANCE.add(mFloatWindowInfo.getPosition());
                    if (mFloatWindowInfo.getPosition() == 1 || mFloatWindowInfo.getPosition() == 2|| mFloatWindowInfo.getPosition() == 3|| mFloatWindowInfo.getPosition() == 4){
                        BaseConfig.user().setFloatWindowCloseStateHome(1);
                    }else{
                        BaseConfig.user().setFloatWindowCloseStateRead(0);

                    }
                }
            });
            ivCloseFloatWindow.setVisibility(View.INVISIBLE);
            vsCloseFloatWindow = null;
        }
        selectTab(floatWindowPages);
        if (mInfinityAutoScrollHelper != null) {
            Animation animation;
            // A single Animation instance is shared by the pager, indicator and close button so
            // they move together; it is null when no animation is wanted.
            if (floatWindowHideType == -1) {
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in);
            } else {
                animation = null;
            }
            if (llFloatWindowIndicator != null) {
                llFloatWindowIndicator.setVisibility(View.VISIBLE);
            }

            if (ivCloseFloatWindow != null) {
                //开启悬浮关闭按钮(显示)
                if (mFloatWindowInfo != null && mType == 6){
                    // When the read close state is off for mType 6, the whole root view is hidden
                    // and the pager is started as GONE.
                    if (!BaseConfig.user().isFloatWindowCloseStateRead()){
                        //关 隐藏
                        isRootViewVisib(false);
                        ivCloseFloatWindow.setVisibility(View.GONE);
                        mInfinityAutoScrollHelper.startAnimation(animation, View.GONE);
                    }else {
                        // With the close button enabled it is shown at 14dp square; with it
                        // disabled, the root stays visible and only the button is hidden.
                        if (mFloatWindowInfo.isCloseBtn()) {
                            ivCloseFloatWindow.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams layoutParams = ivCloseFloatWindow.getLayoutParams();
                            layoutParams.width = DipPxConversion.dip2px(14);
                            layoutParams.height = DipPxConversion.dip2px(14);
                            ivCloseFloatWindow.setLayoutParams(layoutParams);
                        }else{
                            isRootViewVisib(true);
                            ivCloseFloatWindow.setVisibility(View.GONE);
                        }
                        mInfinityAutoScrollHelper.startAnimation(animation, View.VISIBLE);
                    }
                }else{
                    // For other types, the button is shown only when there is at least one page.
                    ivCloseFloatWindow.setVisibility(floatWindowPages != null && floatWindowPages.length > 0 ? View.VISIBLE : View.GONE);
                    isRootViewVisib(true);
                    mInfinityAutoScrollHelper.startAnimation(animation, View.VISIBLE);
                }
            }
            //开启悬浮关闭按钮(显示)
            if (mFloatWindowInfo != null && mType == 6){
                // The same close flag then controls the indicator: it is hidden when the flag is
                // off, and otherwise gets the shared slide-in animation.
                if (!BaseConfig.user().isFloatWindowCloseStateRead()) {
                    if (llFloatWindowIndicator != null) {
                        llFloatWindowIndicator.setVisibility(View.GONE);
                    }

                    if (ivCloseFloatWindow != null) {
                        ivCloseFloatWindow.setVisibility(View.GONE);
                    }
                }else{
                    if (animation != null) {
                        if (llFloatWindowIndicator != null) {
                            llFloatWindowIndicator.startAnimation(animation);
                        }

                        if (ivCloseFloatWindow != null) {
                            ivCloseFloatWindow.startAnimation(animation);
                        }
                    }
                }
            }else{
                if (animation != null) {
                    if (llFloatWindowIndicator != null) {
                        llFloatWindowIndicator.startAnimation(animation);
                    }

                    if (ivCloseFloatWindow != null) {
                        ivCloseFloatWindow.startAnimation(animation);
                    }
                }
            }
        }
    }

    /**
     * Slides the window out with push_right_out. When the animation ends, it hides the views and
     * releases them with delayed removal. Without a helper, it releases at once with no delay.
     */
    public void onReceivedDismissFloatWindow() {
        if (mInfinityAutoScrollHelper != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mInfinityAutoScrollHelper != null) {
                        mInfinityAutoScrollHelper.startAnimation(null, View.GONE);
                    }
                    if (llFloatWindowIndicator != null) {
                        llFloatWindowIndicator.setVisibility(View.GONE);
                    }
                    if (ivCloseFloatWindow != null) {
                        ivCloseFloatWindow.setVisibility(View.GONE);
                    }
                    onReceivedDismissFloatWindowImp(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The pager is kept VISIBLE while sliding out; onAnimationEnd then sets it GONE.
            mInfinityAutoScrollHelper.startAnimation(animation, View.VISIBLE);
            if (llFloatWindowIndicator != null) {
                llFloatWindowIndicator.startAnimation(animation);
            }
            if (ivCloseFloatWindow != null) {
                ivCloseFloatWindow.startAnimation(animation);
            }
        } else {
            onReceivedDismissFloatWindowImp(false);
        }
    }

    /**
     * When delayMessage is true, view removal is posted to the main thread, so it runs after the
     * current click or animation callback returns. The field keeps pointing at the view until the
     * posted runnable nulls it.
     */
    private void onReceivedDismissFloatWindowImp(boolean delayMessage) {
        if (mInfinityAutoScrollHelper != null) {
            mInfinityAutoScrollHelper.releaseAndRemoveViewPager(delayMessage);
            mInfinityAutoScrollHelper = null;
        }
        if (llFloatWindowIndicator != null) {
            if (delayMessage) {
                llFloatWindowIndicator.post(() -> {
                    removeViewFromParent(llFloatWindowIndicator);
                    llFloatWindowIndicator = null;
                });
            } else {
                removeViewFromParent(llFloatWindowIndicator);
                llFloatWindowIndicator = null;
            }
        }
        if (ivCloseFloatWindow != null) {
            // The click listener is cleared right away, so a second tap during the delayed removal
            // does nothing.
            ivCloseFloatWindow.setOnClickListener(null);
            if (delayMessage) {
                ivCloseFloatWindow.post(() -> {
                    removeViewFromParent(ivCloseFloatWindow);
                    ivCloseFloatWindow = null;
                });
            } else {
                removeViewFromParent(ivCloseFloatWindow);
                ivCloseFloatWindow = null;
            }
        }
    }


    /**
     * Does nothing for a null view or one that has no ViewGroup parent.
     */
    private void removeViewFromParent(View targetView) {
        if (targetView != null) {
            ViewParent parent = targetView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup parentView = (ViewGroup) parent;
                parentView.removeView(targetView);
            }
        }
    }

    /**
     * Sets root visibility from whether the list is empty. An empty list also clears the list
     * stored in mFloatWindowInfo and returns without touching the pager or indicator.
     */
    @Deprecated
    public void updateData(List<FloatWindowInfoList> floatWindowPage) {
        if (root_view != null) {
            root_view.setVisibility(CollectionUtils.isEmpty(floatWindowPage) ? View.GONE : View.VISIBLE);
        }
        if (CollectionUtils.isEmpty(floatWindowPage)) {
            if (!CollectionUtils.isEmpty(mFloatWindowInfo.getFloatWindowInfoLists())) {
                mFloatWindowInfo.getFloatWindowInfoLists().clear();
            }
            return;
        }
        int size = floatWindowPage.size();
        List<RoomFloatWindowEntity> roomFloatWindowEntities = null;
        for (int i = 0; i < size; i++) {
            if (roomFloatWindowEntities == null) {
                roomFloatWindowEntities = new ArrayList<>();
            }
            FloatWindowInfoList floatWindowPageElement = floatWindowPage.get(i);
            roomFloatWindowEntities.add(new RoomFloatWindowEntity(floatWindowPageElement,
                    (left, top, width, height) -> floatWindowClick(floatWindowPageElement)));
        }


        // Copies the entities into an array and hands it to selectTab, which rebuilds the
        // indicator and restarts scrolling with the new pages.
        if (!CollectionUtils.isEmpty(roomFloatWindowEntities)) {
            RoomFloatWindowEntity[] dataSrc = new RoomFloatWindowEntity[roomFloatWindowEntities.size()];
            for (int i = 0, len = dataSrc.length; i < len; i++) {
                dataSrc[i] = roomFloatWindowEntities.get(i);
            }
            selectTab(dataSrc);
        }
    }


    /**
     * 更新tab
     *
     * @param floatWindowPage 悬浮窗数据
     */
    public void updateData(final FloatWindowInfo floatWindowPage) {
        // A null argument is ignored and the previous info is kept. Otherwise the new info
        // replaces mFloatWindowInfo, so later isCloseBtn checks read it.
        if (floatWindowPage == null) {
            return;
        }
        mFloatWindowInfo = floatWindowPage;
        updateData(floatWindowPage.getFloatWindowInfoLists());
    }

    /**
     * With 0 or 1 pages the indicator is detached but the field is kept, so it can be attached
     * again later. With 2 or more pages it is inflated the first time; after that, a detached
     * indicator is added back to the close button's parent, which only works while the close
     * button is attached.
     */
    private void selectTab(RoomFloatWindowEntity[] floatWindowPages) {
        if (mInfinityAutoScrollHelper != null) {
            if (floatWindowPages == null
                    || floatWindowPages.length <= 1) {
                if (llFloatWindowIndicator != null) {
                    removeViewFromParent(llFloatWindowIndicator);
                }
            } else {
                if (llFloatWindowIndicator == null && vsFloatWindowIndicator != null && vsFloatWindowIndicator.getParent() != null) {
                    llFloatWindowIndicator = (LinearLayout) vsFloatWindowIndicator.inflate();
                    vFloatWindowIndicatorSelected = llFloatWindowIndicator.findViewById(R.id.roomMainFragment_v_floatWindowIndicatorSelected);
                    vFloatWindowIndicatorSelected.setBackground(ContextCompat.getDrawable(llFloatWindowIndicator.getContext(), mType == 6 ?R.drawable.shape_solid_white30_stroke_none_radius_1_5dp_read :R.drawable.shape_solid_white_stroke_none_radius_1_5dp));
                    vsFloatWindowIndicator = null;
                } else {
                    if (llFloatWindowIndicator != null && llFloatWindowIndicator.getParent() == null) {
                        if (ivCloseFloatWindow != null) {
                            ViewParent parent = ivCloseFloatWindow.getParent();
                            if (parent instanceof ViewGroup) {
                                ViewGroup parentView = (ViewGroup) parent;
                                parentView.addView(llFloatWindowIndicator);
                            }
                        }
                    }
                }
                // Rebuilds the children as the selected dot followed by one unselected dot per
                // remaining page; for example, 4 pages give 1 selected and 3 unselected dots.
                if (llFloatWindowIndicator != null) {
                    llFloatWindowIndicator.removeAllViews();
                    llFloatWindowIndicator.addView(vFloatWindowIndicatorSelected);
                    LayoutInflater layoutInflater = LayoutInflater.from(llFloatWindowIndicator.getContext());
                    for (int i = 0, len = floatWindowPages.length - 1; i < len; i++) {
                        View indicator = layoutInflater.inflate(R.layout.part_normal_room_float_window_unselected_indicator, llFloatWindowIndicator, false);
                        indicator.setBackground(ContextCompat.getDrawable(llFloatWindowIndicator.getContext(), mType == 6 ?R.drawable.shape_solid_white30_stroke_none_radius_1_5dp_read :R.drawable.shape_solid_white30_stroke_none_radius_1_5dp));
                        llFloatWindowIndicator.addView(indicator);
                    }
                    llFloatWindowIndicator.setVisibility(View.VISIBLE);
                }

            }


        }

        // The close button is visible only when there are pages. For mType 6 it also needs
        // isCloseBtn and an enabled read close state.
        if (ivCloseFloatWindow != null) {
            boolean emptyFloatWindows = CollectionUtils.isEmpty(floatWindowPages);
            boolean visible = !emptyFloatWindows;
            if (!emptyFloatWindows && mType == 6) {
                if (mFloatWindowInfo.isCloseBtn()) {
                    visible = BaseConfig.user().isFloatWindowCloseStateRead();
                }else{
                    visible = false;
                }
            }
            ivCloseFloatWindow.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (mInfinityAutoScrollHelper != null) {
            // Restarts auto-scroll on the new pages with a 5000 ms interval.
            mInfinityAutoScrollHelper.infinityAutoScroll(5 * 1000, floatWindowPages, null, -1);
        }
    }

    public void isRootViewVisib(boolean isShow) {
        if (root_view != null) {
            root_view.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示礼包dialog
     */
    public void showGiftDialog(JSONObject data) {
        mFlashGiftBagManager = FlashGiftBagManager.getInstance();
        mFlashGiftBagManager.notice(data);
        GiftBagInfo bagInfo = mFlashGiftBagManager.getGiftBagInfo();
        if(bagInfo == null || !bagInfo.assertSelfNonNull()){
            return;
        }
        FragmentActivity activity = getActivity();
        if(activity == null || activity.isDestroyed() || activity.isFinishing()){
            return;
        }
        mFlashGiftBagManager.showDialog(activity,getContext(),bagInfo);
    }

    /**
     * @desc 事件埋点
     */
    public void eventFloatWindow(int id){
        JSONObject eventPageTwoAdster = new JSONObject();
        try {
            eventPageTwoAdster.put("id", id);
            eventPageTwoAdster.put("advertType", mSource);
            if (mPageLocation.equals("boyChannel") || mPageLocation.equals("girlChannel") || mPageLocation.equals("audioChannel")) {
                eventPageTwoAdster.put("pageLocation", getHomeTabPosition());
            } else {
                eventPageTwoAdster.put("pageLocation", mPageLocation);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventSubmit.init().eventAdd("advert:activate", eventPageTwoAdster);
    }

    /**
     * @desc:获取导读页面位置 1 ：男频  2 ：女频 3 ：有声
     */
    public String getHomeTabPosition() {
        String tabLocation = "";
        int positon = BaseConfig.user().getHomePageTabLocation();
        switch (positon) {
            case 1:
                // "男频"
                tabLocation = "boyChannel";
                break;
            case 2:
                //"女频"
                tabLocation = "girlChannel";

                break;
            case 3:
                //"有声"
                tabLocation = "audioChannel";
                break;
        }

        return tabLocation;
    }

    /**
     * 悬浮窗点击
     */
    private void floatWindowClick(FloatWindowInfoList before) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (before == null) {
            return;
        }
        if (before.getType() == 0) {
            //闪购礼包
            String base64Link = before.getLink();
            String decode = Base64Utils.decode(base64Link);
            if (TextUtils.isEmpty(decode)) {
                return;
            }
            JSONObject jsonObject = JsonUtils.getJSONObject(decode);
            if (jsonObject != null) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                        showGiftDialog(data);
                    }
                }
        } else {
            //h5
            String link = before.getLink();
            new WebIntent.Builder(activity).setData(link).isFloatWindow(true).build().show();
        }
        //事件埋点
        eventFloatWindow(before.getId());
    }


    /**
     *  移除礼包数据
     */
    public void removeGiftData() {
        if (mFlashGiftBagManager != null && mFlashGiftBagManager.isShowing()) {
            mFlashGiftBagManager.dismissDialog();
        }
        List<FloatWindowInfoList> floatWindowInfoLists = mFloatWindowInfo.getFloatWindowInfoLists();
        if(!CollectionUtils.isEmpty(floatWindowInfoLists) && floatWindowInfoLists.get(0).getType() == 0){
            floatWindowInfoLists.remove(0);
        }
        updateData(floatWindowInfoLists);
    }

    @Override
    public void onDestroy() {
        EventProxy.removeEventListener(mEventObserver);
        super.onDestroy();
    }

    /**
     * Empties the stored page list and makes the root visible; the pager and indicator keep their
     * current pages until the next update.
     */
    public void clearData() {
        List<FloatWindowInfoList> floatWindowInfoLists = mFloatWindowInfo.getFloatWindowInfoLists();
        if(!CollectionUtils.isEmpty(floatWindowInfoLists)){
            floatWindowInfoLists.clear();
        }
        isRootViewVisib(true);
    }

    /**
     * 设置角标数据
     */
    public void updateBottomTabData(RoomFloatWindowEntity[] floatWindowPages) {
            if (mInfinityAutoScrollHelper != null) {
                if (floatWindowPages.length <= 1) {
                    if (llFloatWindowIndicator != null) {
                        removeViewFromParent(llFloatWindowIndicator);
                    }
                } else {
                    if (llFloatWindowIndicator != null) {
                        llFloatWindowIndicator.removeAllViews();
                        llFloatWindowIndicator.addView(vFloatWindowIndicatorSelected);
                        LayoutInflater layoutInflater = LayoutInflater.from(llFloatWindowIndicator.getContext());
                        for (int i = 0, len = floatWindowPages.length - 1; i < len; i++) {
                            View indicator = layoutInflater.inflate(R.layout.part_normal_room_float_window_unselected_indicator, llFloatWindowIndicator, false);
                            indicator.setBackground(ContextCompat.getDrawable(llFloatWindowIndicator.getContext(), mType == 6 ?R.drawable.shape_solid_white30_stroke_none_radius_1_5dp_read :R.drawable.shape_solid_white30_stroke_none_radius_1_5dp));
                            llFloatWindowIndicator.addView(indicator);
                        }
                    }
                }
            }

        // The close button changes only for mType 6, where it shows only if isCloseBtn is set and
        // the read close state is on. Unlike selectTab, it ignores whether there are any pages.
        if (ivCloseFloatWindow != null) {
            boolean visible = false;
            if (mType == 6) {
                if (mFloatWindowInfo.isCloseBtn()) {
                    visible = BaseConfig.user().isFloatWindowCloseStateRead();
                }
                ivCloseFloatWindow.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
        // Restarts the 5000 ms auto-scroll on the given pages, as selectTab does.
        if (mInfinityAutoScrollHelper != null) {
            mInfinityAutoScrollHelper.infinityAutoScroll(5 * 1000, floatWindowPages, null, -1);
        }
    }

}
