/*
 * Shows one book's chapter catalog and plays audio books (type 0) or opens the reader for other
 * types. onViewCreated starts two loads at once: a local database read through Task and the
 * handler, and a network request whose results come back through onSuccess and onFailed. The lock
 * and loadNetwork flag make sure network data replaces local data and is never overwritten by it.
 * Network lists are also written back to the database in a background task. PlayManager events,
 * the sort toggle and the 20-chapter section popup then keep the header, the adapter's selection
 * and the scroll position in step with playback.
 */
package com.pelnoren.audiobook.controller.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseFragment;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.config.ErrorCodeConfig;
import com.pelnoren.audiobook.app.task.ITaskHandler;
import com.pelnoren.audiobook.app.task.Task;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.play.IPlayListener;
import com.pelnoren.audiobook.controller.activity.play.ManagerAction;
import com.pelnoren.audiobook.controller.activity.play.PlayManager;
import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import com.pelnoren.audiobook.controller.adapter.OnItemClick;
import com.pelnoren.audiobook.controller.adapter.bookdetail.BookDetailCatalogListAdapter;
import com.pelnoren.audiobook.controller.dialog.SelectCatalogPopupWindow;
import com.pelnoren.audiobook.data.DbDao;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.SelectChapterSectionInfo;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshRecyclerView;
import com.pelnoren.audiobook.widget.StateFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;

/**
 * Fragment that lists chapters; it is the chapter-list listener for BookData, a play listener for
 * PlayManager, and the item-click target of the section popup.
 */
@TrackTitle(title = "小说详情-章节列表")
public class BookDetailChapterFragment extends BaseFragment implements BookData.IBookCatalogListener, IPlayListener, OnItemClick<SelectChapterSectionInfo> {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book_detail_catalog;
    }

    /**
     * Keys the handler switches on: a local query, the local query's result, and a database update
     * with network data.
     */
    private final int KEY_QUERY_LOCAL_DATA = 0x101;
    private final int KEY_QUERY_LOCAL_DATA_BACK = 0x102;
    private final int KEY_UPDATE_LOCAL_DATA = 0x103;

    /**
     * Set from the "book_detail" argument or by upDataDetailInfo; initView and bindSampleData read
     * it without a null check, so it must be set before the view is built.
     */
    private NovelInfo novelInfo;//用于从详情的首次请求参数
    /**
     * Chapter that tryRead acts on. It comes from the reading record or the first chapter when a
     * list arrives, from item clicks, or from play events; upDataDetailInfo clears it.
     */
    private ChapterInfo playChapterInfo;//开始播放的章节

    private StateFrameLayout stateLayout;
    private View contentLayout;
    private ImageView play_status_icon;
    private BaseTextView play_status_tv, catalog_order_icon;
    private View topLayout;
    private View topView;
    private View play_go_on_icon;
    private BaseTextView play_go_on_tv;
    private PullToRefreshRecyclerView refreshRecyclerView;
    private BookDetailCatalogListAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private SelectCatalogPopupWindow popupWindow;
    /**
     * The continue bubble is shown at most once per fragment instance; upDataDetailInfo does not
     * reset this.
     */
    private boolean hasShowBubble = false;
    /**
     * Becomes true once tryRead starts or opens audio playback, and is exposed through tryPlay().
     */
    private boolean tryPlay = false;

    /**
     * orderDesc and isSort start opposite and are flipped together only in order(), so isSort
     * always equals !orderDesc.
     */
    private boolean orderDesc = false;//是否倒序
    private boolean isSort = true;//排序类型 默认顺序 否则倒序
    private isShowPopupCallBack isShowPopupCallBack;

    /**
     * Splits chapters 1..chapterCount into ranges of 20 for the popup, cutting the last range at
     * the count. For example, 45 chapters gives 1-20, 21-40 and 41-45. Because the loop is a
     * do-while, a count of 0 still gives one range (1, 0).
     */
    private ArrayList<SelectChapterSectionInfo> getSelectCatalogItemList() {
        int step = 20;
        ArrayList<SelectChapterSectionInfo> selectCatalogItems = new ArrayList<>();
        int startCatalog = 1;
        do {
            int endCatalog = startCatalog + step - 1;
            if (endCatalog > novelInfo.getChapterCount()) {
                endCatalog = novelInfo.getChapterCount();
            }
            SelectChapterSectionInfo catalogItem = new SelectChapterSectionInfo(startCatalog, endCatalog);
            selectCatalogItems.add(catalogItem);
            startCatalog += step;
        } while (startCatalog <= novelInfo.getChapterCount());
        return selectCatalogItems;
    }

    /**
     * Does nothing until initView has assigned refreshRecyclerView.
     */
    public void setRecyclerViewScrollModel(PullToRefreshBase. Mode mode){
        if(null != refreshRecyclerView){
            refreshRecyclerView.setMode(mode);
        }
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // A null bundle leaves novelInfo as it was.
        if (bundle != null) {
            novelInfo = bundle.getParcelable("book_detail");
        }
    }

    @Override
    protected void initView() {
        stateLayout = (StateFrameLayout) rootView;
        contentLayout = findViewById(R.id.content_layout);
        // Retry shows state 1 and asks the network again with isRetry set; it does not re-read the
        // local database.
        stateLayout.resetOnRetryListener(() -> {
            stateLayout.setState(1);
            requestData(false, true);
        });
        play_status_icon = findViewById(R.id.play_status_icon);
        play_status_tv = findViewById(R.id.play_status_tv);
        ImageView catalog_order_flag = findViewById(R.id.catalog_order_flag);
        topLayout = findViewById(R.id.top_layout);
        topView = findViewById(R.id.title_layout);
        play_status_icon.setOnClickListener(clickListener);
        play_status_tv.setOnClickListener(clickListener);
        catalog_order_flag.setOnClickListener(clickListener);
        catalog_order_icon = findViewById(R.id.catalog_order_icon);
        // The starting label and arrow match isSort == true; order() and isSortBtnShowStatus swap
        // them later.
        catalog_order_icon.setText(getString(R.string.novel_flashback));
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.chapter_positive_order_bg);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            catalog_order_icon.setCompoundDrawables(null, null, drawable, null);
        }
        catalog_order_icon.setOnClickListener(clickListener);
        findViewById(R.id.catalog_order_tv).setOnClickListener(clickListener);
        play_go_on_tv = findViewById(R.id.play_go_on_tv);
        play_go_on_icon = findViewById(R.id.play_go_on_icon);
        play_go_on_tv.setOnClickListener(clickListener);
        play_go_on_icon.setOnClickListener(clickListener);
        refreshRecyclerView = findViewById(R.id.recyclerView);
        refreshRecyclerView.setNestedScrollingEnabled(false);
        RecyclerView recyclerView = refreshRecyclerView.getRefreshableView();
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        refreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Type 0 is treated as audio, and that flag is passed to both adapter options.
        boolean audioNovel = novelInfo.getType() == 0;
        adapter = new BookDetailCatalogListAdapter(getContext(), audioNovel, audioNovel);
        // A list tap selects the chapter and makes it the play target, then calls tryRead(false).
        // For audio books it also hides the continue bubble, since the user chose a chapter
        // directly.
        adapter.setItemClickListener((info, position) -> {
            adapter.setSelectedChapter(info.getChapterIdx());
            playChapterInfo = info;
            tryRead(false);
            if (novelInfo.getType() == 0 && play_go_on_tv.getVisibility() == View.VISIBLE) {
                play_go_on_tv.setVisibility(View.GONE);
                play_go_on_icon.setVisibility(View.GONE);
            }
        });
        recyclerView.setAdapter(adapter);
        // Only pull-down is handled, which matches the PULL_FROM_START mode. It refetches the list
        // with isPullDown set, so onSuccess does not scroll back to the recorded chapter.
        refreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                requestData(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

            }
        });
        if (novelInfo.getType() == 1) {
            topLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Header text depends on views that initView assigns, and it runs before the novelInfo
        // null check below.
        bindSampleData();
        // Registered here and removed in onDestroyView, so play events only reach the fragment
        // while its view exists.
        PlayManager.ins().addPlayListener(this);
        if (novelInfo != null) {
            // The local query and the network request run at the same time, and either may finish
            // first; the lock in the result callbacks decides which one is shown.
            new Task(KEY_QUERY_LOCAL_DATA, handler).postToUI();
            startRequest();
        }
    }

    /**
     * The four play controls hide the bubble and call tryRead(true), the two section controls open
     * the popup, and the order icon toggles the sort.
     */
    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.play_status_icon:
                case R.id.play_status_tv:
                case R.id.play_go_on_tv:
                case R.id.play_go_on_icon:
                    play_go_on_tv.setVisibility(View.GONE);
                    play_go_on_icon.setVisibility(View.GONE);
                    tryRead(true);
                    break;
                case R.id.catalog_order_tv:
                case R.id.catalog_order_flag:
                    showPopupWindow();
                    break;
                //调用排序接口
                case R.id.catalog_order_icon:
                    order();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Routes each Task key to its step. A result is used only when objs[0] is an ArrayList. Any
     * exception, such as an empty objs array, is swallowed, so a failed local step just leaves the
     * screen to the network result.
     */
    private ITaskHandler handler = (task, key, objs) -> {
        switch (key) {
            case KEY_QUERY_LOCAL_DATA:
                getChapterList();
                break;
            case KEY_QUERY_LOCAL_DATA_BACK:
                try {
                    Object dataObj = objs[0];
                    if (dataObj instanceof ArrayList) {
                        onLocalChapterInfoList((ArrayList<ChapterInfo>) dataObj);
                    }
                } catch (Exception e) {
                }
                break;
            case KEY_UPDATE_LOCAL_DATA:
                try {
                    Object dataObj = objs[0];
                    if (dataObj instanceof ArrayList) {
                        updateLocalData((ArrayList<ChapterInfo>) dataObj);
                    }
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    };

    /**
     * Reads this novel's stored chapters on the thread the task runs on, then posts them back to
     * the UI thread under KEY_QUERY_LOCAL_DATA_BACK. Nothing is posted when checkRun rejects the
     * activity or novelInfo is null.
     */
    private void getChapterList() {
        FragmentActivity activity = getActivity();
        if (checkRun(activity) && novelInfo != null) {
            DbDao dao = new DbDao(activity);
            ArrayList<ChapterInfo> list = dao.getChapterList(novelInfo.getNovelID());
            new Task(KEY_QUERY_LOCAL_DATA_BACK, handler, list).postToUI();
        }
    }

    private void requestData(boolean isPullDown, boolean isRetry) {
        BookData bookData = new BookData();
        // Results go to onSuccess or onFailed of this fragment, with the pull-down and retry flags
        // passed through.
        bookData.requestBookChapterList(getContext(), novelInfo.getNovelID(), 0, 99999, 0, true, isPullDown, isRetry, this);
    }

    /**
     * Sets the header: with a reading record (lastChapterIdx > 0) it shows pause plus a stop icon
     * if PlayManager is playing this same novel, and continue plus a play icon otherwise. With no
     * record it shows play-all.
     */
    private void bindSampleData() {
        play_status_tv.setText(play_status_tv.getContext().getString(novelInfo.getLastChapterIdx() > 0 ? R.string.book_detail_catalog_play_go_on : R.string.book_detail_catalog_play_all));
        if (novelInfo.getLastChapterIdx() > 0) {
            //如果当前小说正在播放,显示停止播放
            NovelInfo currentPlayNovel = PlayManager.ins().getCurrentNovelInfo();
            if (currentPlayNovel != null && novelInfo.getNovelID() == currentPlayNovel.getNovelID() && PlayManager.ins().getPlayStats() == PlayManager.PlayState.PLAYING) {
                play_status_tv.setText(play_status_tv.getContext().getString(R.string.book_detail_catalog_play_pause));
                play_status_icon.setImageResource(R.drawable.novel_player_stop);
            } else {
                //否则，不在播放。显示的是有阅读记录
                play_status_tv.setText(play_status_tv.getContext().getString(R.string.book_detail_catalog_play_go_on));
                play_status_icon.setImageResource(R.drawable.novel_player_play);
            }
        } else {
            //否则,没有阅读记录，播放按钮显示收听全本
            play_status_icon.setImageResource(R.drawable.novel_player_play);
            play_status_tv.setText(play_status_tv.getContext().getString(R.string.book_detail_catalog_play_all));
        }
    }

    /**
     * Shows the continue bubble only for audio books that have a record. The bubble stays hidden
     * when getPlayStats() returns 3, and the hasShowBubble flag keeps it to one showing.
     */
    private void showBubble(String chapterName) {
        if (!hasShowBubble && novelInfo.getType() == 0) {
            hasShowBubble = true;
            if (novelInfo.getLastChapterIdx() > 0) {
                //如果正在播放则不显示，否则，显示气泡
                int playStats = PlayManager.ins().getPlayStats();
                play_go_on_tv.setVisibility(playStats == 3 ? View.GONE : View.VISIBLE);
                play_go_on_icon.setVisibility(playStats == 3 ? View.GONE : View.VISIBLE);
                play_go_on_tv.setText(play_status_tv.getContext().getString(R.string.book_detail_catalog_play_go_on_hint, chapterName));
            }
        }
    }

    /**
     * Switches the fragment to another book. Clearing playChapterInfo lets the next list pick the
     * play chapter from the new book's record. Before the view exists only the field changes.
     */
    public void upDataDetailInfo(NovelInfo novelInfo) {
        this.novelInfo = novelInfo;
        playChapterInfo = null;
        if (isViewCreated) {
            bindSampleData();
            startRequest();
        }
    }

    /**
     * Clears the adapter first, so an empty adapter can show the failure state in onFailed.
     */
    private void startRequest() {
        adapter.clear();
        requestData(false, false);
    }

    /**
     * Serializes onLocalChapterInfoList and onSuccess, which share playChapterInfo, the adapter
     * and the load flags.
     */
    private final Object lock = new Object();
    /*
     * 本地章节列表数据返回
     * 这个可能在UI初始化之后
     * 也可能在网络数据之后，所以这里还有可能不是第一次显示
     */
    private boolean loadLocalData = false;
    /**
     * Once the network list has arrived this stays true for the fragment's life, so any later
     * local result is ignored.
     */
    private boolean loadNetwork = false;

    /**
     * Shows the local list only if no network list arrived first. For example, if onSuccess ran
     * before the database read finished, loadNetwork is true and this returns early. Otherwise it
     * picks the play chapter when none is set and scrolls to the recorded chapter.
     */
    private void onLocalChapterInfoList(ArrayList<ChapterInfo> localList) {
        synchronized (lock) {
            if (!checkRun(getActivity())) return;
            loadLocalData = true;
            //如果本地数据回来，网络数据已经加载进来了，丢弃本地数据
            if (loadNetwork) return;
            //如果之前没有播放记录：首播，获取第一个作为播放内容
            if (null == playChapterInfo) {
                playChapterInfo = getPlayChapter(localList, novelInfo.getLastChapterIdx());
            }
            onChapterListBack(localList, true);
        }
    }

    @Override
    public void onSuccess(ArrayList<ChapterInfo> chapterInfoList, boolean isPullDown, int from) {
        synchronized (lock) {
            loadNetwork = true;
            if (null == playChapterInfo) {
                //如果之前没有播放记录：首播，获取第一个作为播放内容
                playChapterInfo = getPlayChapter(chapterInfoList, novelInfo.getLastChapterIdx());
            }
            //更新本地数据库
            new Task(KEY_UPDATE_LOCAL_DATA, handler, chapterInfoList).postToBackground();
            onChapterListBack(chapterInfoList, !isPullDown);
            refreshRecyclerView.onRefreshComplete();
        }
    }

    /**
     * Re-sorts incoming data in descending order when that order is active, so a refresh keeps the
     * user's chosen direction. It then shows the content state (4), selects the recorded chapter,
     * shows or hides the bubble, optionally scrolls, and applies the audio header.
     */
    private void onChapterListBack(ArrayList<ChapterInfo> chapterInfoList, boolean locationChapter) {
        if (orderDesc) {
            rankChapter(chapterInfoList, orderDesc);
        }
        adapter.setData(chapterInfoList);
        stateLayout.setState(4);
        contentLayout.setVisibility(View.VISIBLE);
        adapter.setSelectedChapter(novelInfo.getLastChapterIdx());
        if (novelInfo.getLastChapterIdx() > 0 && null != playChapterInfo) {
            showBubble(playChapterInfo.getName());
        } else {
            play_go_on_tv.setVisibility(View.GONE);
            play_go_on_icon.setVisibility(View.GONE);
        }
        if (locationChapter) {
            locationTargetChapter(novelInfo.getLastChapterIdx());
        }
        initAudioNovelStyle();
    }

    /**
     * Runs from the background task and stores the network chapter list for this novel.
     */
    private void updateLocalData(ArrayList<ChapterInfo> chapterInfoList) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity) && novelInfo != null) {
            DbDao dao = new DbDao(activity);
            dao.updateChapterList(novelInfo.getNovelID(), chapterInfoList);
        }
    }

    /**
     * Audio books only: the header is shown only when the list has items. The play marker is put
     * on playChapterInfo when PlayManager's current novel is this one, flagged as playing when its
     * state is PLAYING.
     */
    private void initAudioNovelStyle() {
        if (novelInfo.getType() == 0) {
            //暂时显示上边标题根据正片数量
            if (adapter.getItemCount() > 0) {
                topLayout.setVisibility(View.VISIBLE);
                topView.setVisibility(View.VISIBLE);
            } else {
                topLayout.setVisibility(View.GONE);
                topView.setVisibility(View.GONE);
            }
            PlayManager playManager = PlayManager.ins();
            NovelInfo playNovelInfo = playManager.getCurrentNovelInfo();
            if (null != playNovelInfo && playNovelInfo.getNovelID() == novelInfo.getNovelID()) {
                if (null != playChapterInfo) {
                    adapter.setPlayChapterId(playChapterInfo.getChapterIdx(), playManager.getPlayStats() == PlayManager.PlayState.PLAYING);
                }
            }
        }
    }

    /**
     * @param playChapters：所有章节信息
     * 获取一个需要播放的章节信息
     * 如果有播放记录本地记录，找到播放章节中的一个
     * 没有播放记录则返回第一个章节
     * @return 返回解析出来的播放对象
     */
    private ChapterInfo getPlayChapter(ArrayList<ChapterInfo> playChapters, int recordChapterId) {
        // With a record, this searches for a chapter whose index equals it and returns null if
        // none matches, with no fallback. For example, record 5 against chapters 1-3 gives null.
        // Without a record it takes the first element in the received order, because sorting
        // happens later in onChapterListBack.
        ChapterInfo returnInfo = null;
        if (!CollectionUtils.isEmpty(playChapters)) {
            if (recordChapterId > 0) {
                for (ChapterInfo chapterInfo : playChapters) {
                    if (chapterInfo.getChapterIdx() == recordChapterId) {
                        returnInfo = chapterInfo;
                        break;
                    }
                }
            } else {
                returnInfo = playChapters.get(0);
            }
        }
        return returnInfo;
    }

    @Override
    public void onFailed(int errorNo, String desc) {
        // A book that is not public shows a toast and closes the host activity. Any other error
        // shows the failure state (2) only when nothing is listed, so old data stays visible.
        if (errorNo == ErrorCodeConfig.BOOK_NOT_PUBLIC) {
            ToastUtils.showText(getString(R.string.novel_off_shelf));
            FragmentActivity activity = getActivity();
            if (checkRun(activity)) {
                activity.finish();
            }
        } else {
            if (adapter.getItemCount() == 0) {
                stateLayout.setState(2);
                contentLayout.setVisibility(View.GONE);
            }
            refreshRecyclerView.onRefreshComplete();
        }
    }

    /**
     * Turns a chapter number into a list position, assuming chapters are numbered 1..n in order.
     * With 100 items, chapter 21 maps to 20 in ascending order and 100-21 = 79 in descending
     * order. The result is clamped to 0..itemCount-1, and with no items it ends at 0.
     */
    private void onSelectCatalog(int catalogChapterIdx) {
        int itemCount = adapter.getItemCount();
        int requestPosition = orderDesc ? itemCount - catalogChapterIdx : (catalogChapterIdx - 1);
        if (requestPosition >= itemCount) {
            requestPosition = itemCount - 1;
        }
        if (requestPosition < 0) {
            requestPosition = 0;
        }
        linearLayoutManager.scrollToPositionWithOffset(requestPosition, 0);
    }

    /**
     * 匹配播放章节
     * 定位在最适合用户的阅读全栈位置
     */
    private void locationTargetChapter(int chapterIdx) {
        // Scrolls just enough to bring the adapter's position for this chapter index into view,
        // with no offset.
        int position = adapter.getPositionById(chapterIdx);
        linearLayoutManager.scrollToPosition(position);
    }

    @Override
    public void onItemClick(SelectChapterSectionInfo item, int position) {
        // The popup reports a section, and the list jumps to that section's first chapter.
        onSelectCatalog(item.getStartCatalog());
    }

    /**
     * 切换正序/倒序
     */
    public void order() {
        // Flips the direction, re-sorts the adapter's list, redraws and returns to the top. It
        // then updates the label and arrow: ascending shows novel_flashback with the positive
        // drawable, and descending shows novel_positive_order with the reverse drawable.
        orderDesc = !orderDesc;
        //重新刷新数据
        List<ChapterInfo> chapterInfoList = adapter.getList();
        if (!CollectionUtils.isEmpty(chapterInfoList)) {
            rankChapter(chapterInfoList, orderDesc);
        }
        adapter.notifyDataSetChanged();
        linearLayoutManager.scrollToPositionWithOffset(0, 0);
        isSort = !isSort;
        catalog_order_icon.setText(isSort ? R.string.novel_flashback : R.string.novel_positive_order);
        Drawable drawable = ContextCompat.getDrawable(getActivity(), !isSort ?
                R.drawable.chapter_reverse_order_bg : R.drawable.chapter_positive_order_bg);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            catalog_order_icon.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * 显示章节区间选择弹窗
     */
    public void showPopupWindow(View view) {
        // Builds the popup on first use only, so its sections reflect the chapter count at that
        // moment. Each showing sets the current play chapter as the target. The host activity must
        // implement isShowPopupCallBack, because the cast is unchecked. While the popup is open
        // the sort button is disabled, and dismissing it re-enables the button and tells the host.
        Context context = getContext();
        if (context != null && view != null) {
            if (popupWindow == null) {
                View layoutRoot = LayoutInflater.from(context).inflate(R.layout.select_catalog_popuwindow, null, false);
                popupWindow = new SelectCatalogPopupWindow(getContext(), layoutRoot, getSelectCatalogItemList(), this);
            }
            if (playChapterInfo != null) {
                popupWindow.setTargetChapterId(playChapterInfo.getChapterIdx());
            }
            popupWindow.showAsDropDown(view);
            isShowPopupCallBack = (isShowPopupCallBack) getActivity();
            if (getActivity() != null) {
                if (null != popupWindow) {
                    if (popupWindow.isShowing()) {
                        isSortBtnShowStatus(true);
                        isShowPopupCallBack.showPopupWindow(true, orderDesc);
                    }
                    popupWindow.setOnDismissListener(() -> {
                        if (!popupWindow.isShowing()) {
                            isSortBtnShowStatus(false);
                            isShowPopupCallBack.showPopupWindow(false, orderDesc);
                        }
                    });
                }
            }
        }
    }

    /**
     * Tells the host activity when the section popup opens or closes, along with the current
     * direction.
     */
    public interface isShowPopupCallBack {
        void showPopupWindow(boolean isShow, boolean orderDesc);
    }

    /**
     * While the popup is open the sort icon is not clickable, is dimmed, and shows an up or down
     * arrow chosen by isSort. When the popup closes, the icon returns to the same order drawable
     * that order() would set.
     */
    public void isSortBtnShowStatus(boolean isShow) {
        catalog_order_icon.setClickable(!isShow);
        catalog_order_icon.setTextColor(ContextCompat.getColor(getActivity(), isShow ?
                R.color.color_20666666 : R.color.color_666666));
        int drawableN = isSort ? R.drawable.chapter_positive_order_bg : R.drawable.chapter_reverse_order_bg;
        int drawableU = isSort ? R.drawable.chapter_sort_btn_popuwindo_up : R.drawable.chapter_sort_btn_popuwindo_down;
        Drawable drawable = ContextCompat.getDrawable(getActivity(), isShow ? drawableU : drawableN);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            catalog_order_icon.setCompoundDrawables(null, null, drawable, null);
        }
    }

    private void showPopupWindow() {
        // Anchors the popup under the title view.
        showPopupWindow(topView);
    }

    @Override
    public void onDestroyView() {
        PlayManager.ins().removePlayListener(this);
        super.onDestroyView();
    }

    /**
     * Ignores events unless PlayManager's current novel is this book. Chapter-change events move
     * the selection and play marker. PLAY_PREPARED marks the chapter as playing and then shares
     * the playing header with PLAY_PLAYING. Pause and stop restore the continue header.
     */
    @Override
    public void onAction(int event, Object... objs) {
        NovelInfo currentPlayNovel = PlayManager.ins().getCurrentNovelInfo();
        if (currentPlayNovel == null || currentPlayNovel.getNovelID() != novelInfo.getNovelID()) {
            return;
        }
        switch (event) {
            case ManagerAction.UPDATE_CHAPTER:
            case ManagerAction.CHAPTER_NOT_PUBLISHED:
            case ManagerAction.CHAPTER_ABNORMAL:
                if (!CollectionUtils.isEmpty(objs)) {
                    updatePlayChapterId((ChapterInfo) objs[0]);
                }
                break;
            case ManagerAction.CHAPTER_NOT_BUG:
                //头部布局改成暂停播放
                if (objs != null && objs.length > 1) {
                    // This event carries the chapter in objs[1], not objs[0] as the three events
                    // above do.
                    updatePlayChapterId((ChapterInfo) objs[1]);
                }
                play_status_tv.setText(R.string.book_detail_catalog_play_go_on);
                break;
            // Marks the current chapter as playing, then falls through to share the header updates
            // with PLAY_PLAYING.
            case ManagerAction.PLAY_PREPARED:
                if (null != playChapterInfo) {
                    adapter.setPlayChapterId(playChapterInfo.getChapterIdx(), true);
                }
                // fall through
            case ManagerAction.PLAY_PLAYING:
                // 头部布局改成播放
                play_status_icon.setImageResource(R.drawable.novel_player_stop);
                play_status_tv.setText(R.string.book_detail_catalog_play_pause);
                play_go_on_tv.setVisibility(View.GONE);
                play_go_on_icon.setVisibility(View.GONE);
                adapter.setPlaying(true);
                break;
            case ManagerAction.PLAY_PAUSE:
            case ManagerAction.PLAY_STOP:
                adapter.setPlaying(false);
                play_status_icon.setImageResource(R.drawable.novel_player_play);
                play_status_tv.setText(R.string.book_detail_catalog_play_go_on);
                break;
            default:
                break;
        }
    }

    /**
     * A null chapter is ignored. Otherwise it becomes the play target and is marked as selected,
     * with the marker in the not-playing state.
     */
    private void updatePlayChapterId(ChapterInfo playChapterId) {
        if (null != playChapterId) {
            this.playChapterInfo = playChapterId;
            adapter.setSelectedChapter(playChapterId.getChapterIdx());
            adapter.setPlayChapterId(playChapterId.getChapterIdx(), false);
        }
    }

    /**
     * List 章节排序
     *
     * @param chapterInfoList 待排序的章节列表
     * @param orderDesc       是否倒序
     */
    private void rankChapter(List<ChapterInfo> chapterInfoList, boolean orderDesc) {
        // Compares only the sign of the index difference, so equal indexes stay in their relative
        // order under the stable Collections.sort. For example, [3,1,2] becomes [3,2,1] when
        // descending and [1,2,3] when ascending.
        Collections.sort(chapterInfoList, (o1, o2) -> {
            int topicABA = o1.getChapterIdx() - o2.getChapterIdx();
            if (topicABA != 0) {
                if (orderDesc) {
                    return topicABA > 0 ? -1 : 1;
                } else {
                    return topicABA > 0 ? 1 : -1;
                }
            } else {
                return 0;
            }
        });
    }

    /**
     * Reports whether this fragment has started or opened audio playback.
     */
    public boolean tryPlay() {
        return tryPlay;
    }

    /**
     * Does nothing without a play chapter. For audio it records the read flag in the user config,
     * opens the player screen if the chapter is already current, and otherwise starts playback.
     * For other types it updates the read record and opens the reader. localRecord is true from
     * the header buttons and false from list taps.
     */
    public void tryRead(boolean localRecord) {
        if (null != playChapterInfo) {
            if (novelInfo.getType() == 0) {
                tryPlay = true;
                BaseConfig.user().setRead(tryPlay);
                PlayManager manager = PlayManager.ins();
                if (manager.targetChapterIsCurrentPlayChapter(novelInfo.getNovelID(), playChapterInfo.getChapterIdx())) {
                    FragmentActivity activity = getActivity();
                    if (checkRun(activity)) {
                        PlayManager.ins().enterPlayActivity(activity);
                    }
                } else {
                    manager.playChapter(getContext(), novelInfo, playChapterInfo);
                }
                adapter.setSelectedChapter(playChapterInfo.getChapterIdx());
            } else {
                // Opens the reader only for chapters that are both published and normal. Any
                // other chapter only shows a toast.
                if (playChapterInfo.isPublished() && playChapterInfo.isNormal()) {
                    new DbDao(getContext()).updateNovelRecordInfo(novelInfo, true);
                    ReadActivity.read(getContext(), novelInfo, playChapterInfo, localRecord, "");
                } else {
                    ToastUtils.showText(getString(R.string.novel_chapter_has_been_removed));
                }
            }
        }

    }
}
