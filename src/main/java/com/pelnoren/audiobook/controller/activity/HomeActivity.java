/*
 * Main screen that hosts three tab fragments (bookshelf, home, user) behind a bottom bar and
 * routes launch and push intents. Intent extras and saved state decide the first tab, switchTab
 * swaps the fragment and tab styling, and LIB and HOME choices are stored so a later launch
 * returns to them. After the views are built, tasks 256, 257 and 259 go to the background through
 * the shared handler; 257 groups unsynced read records and posts 258, which uploads them. Each
 * onResume may prompt for notifications, sends the FCM token until the backend accepts it, and
 * refreshes the user tab's notice dot.
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseFragment;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.dialog.DialogConfig;
import com.pelnoren.audiobook.app.dialog.DialogHint;
import com.pelnoren.audiobook.app.task.ITaskHandler;
import com.pelnoren.audiobook.app.task.Task;
import com.pelnoren.audiobook.app.tools.lang.LangManager;
import com.pelnoren.audiobook.app.tools.lang.LangTypeEnum;
import com.pelnoren.audiobook.app.utils.ActivityStack;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.LogUtil;
import com.pelnoren.audiobook.app.utils.SystemUtils;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.base.BaseUpdateActivity;
import com.pelnoren.audiobook.controller.activity.play.PlayManager;
import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import com.pelnoren.audiobook.controller.fragment.homepage.HomeFragment;
import com.pelnoren.audiobook.controller.fragment.homepage.LibFragment;
import com.pelnoren.audiobook.controller.fragment.homepage.user.UserFragment;
import com.pelnoren.audiobook.data.DbDao;
import com.pelnoren.audiobook.data.entity.ChapterReadRecordEntity;
import com.pelnoren.audiobook.model.AudioBookProgressInfo;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.LoginData;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.UserData;
import com.pelnoren.audiobook.widget.JumpModel;
import com.pelnoren.audiobook.widget.WebIntent;
import com.pelnoren.audiobook.widget.searchdb.SearchRecordDbDao;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import party.analytics.android.sdk.DataApi;
import party.analytics.android.sdk.annotation.TrackTitle;

@TrackTitle(title = "首页")
public class HomeActivity extends BaseUpdateActivity {
    /**
     * Extra key dealIntent reads; a non-empty value is treated as push payload data and opened at
     * once.
     */
    public static final String NOTICE_MSG = "notice";
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always exceed the 2000 ms window.
     */
    private long mLastBackKeyTime = 0;
    private LibFragment libFragment;
    private HomeFragment homeFragment;
    private UserFragment userFragment;
    /**
     * When true, initViews reopens the last-read text novel; it is reset to false there so the
     * reader opens only once.
     */
    private boolean exitAtReadActivity = false;
    /**
     * Tab constant from the launch intent, or -1 when absent; onCreate honors only USER and HOME
     * and otherwise uses the stored tab location.
     */
    private int targetFragment;
    /**
     * Becomes true only when the backend accepts the token; while false, each onResume fetches and
     * sends the token again.
     */
    private boolean isGetFCMToken = false;

    @Override
    protected void receiveParam() {
        Intent intent = getIntent();
        if (intent != null) {
            exitAtReadActivity = intent.getBooleanExtra("isExitAtReadActivity", false);
            targetFragment = intent.getIntExtra("user_fragment_tab", -1);
            // Clears the flag on the held intent so any later read of it returns false and the
            // reader is not reopened.
            intent.putExtra("isExitAtReadActivity", false);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // -1 means no tab was saved, and then the tab chosen in onCreate stays.
        int tab = savedInstanceState.getInt("fragment_tab", -1);
        if (tab != -1) {
            targetFragment = tab;
            switchTab(tab);
            // The home fragment's inner tab defaults to 2 when none was saved, as
            // onSaveInstanceState only stores it if the home fragment existed.
            int home_tab = savedInstanceState.getInt("home_fragment_tab", 2);
            getHomeFragment().setSelectTab(home_tab);
         }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dealIntent(intent);
    }

    public void dealIntent(Intent intent) {
        // With no push payload, the pending jump in JumpModel is used instead, and the builder may
        // be null when nothing is pending. With a payload, JumpModel is cleared first so the
        // pending jump is not shown as well.
        String data = intent.getStringExtra(NOTICE_MSG);
        WebIntent.Builder builder;
        if (TextUtils.isEmpty(data)) {
            builder = JumpModel.getWebIntentBuilder(this);
        } else {
            JumpModel.clear();
            builder = new WebIntent.Builder(this).setData(data).setFromWebLink(false).isPush(true);
        }
        if (builder != null) {
            builder.build().show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the user to install or update Google Play services when needed; onResume repeats
        // this.
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
        // Example: user_fragment_tab=3 opens USER; an absent extra (-1) or LIB (1) falls back to
        // BaseConfig's stored home tab location.
        if (targetFragment == Tab.USER || targetFragment == Tab.HOME) {
            switchTab(targetFragment);
        } else {
            switchTab(BaseConfig.user().getHomeTbaLocation());
        }
        // Handles the launch intent; intents that arrive while the activity is running come
        // through onNewIntent.
        dealIntent(getIntent());
    }

    private ImageView homeIcon;
    private ImageView libIcon;
    private ImageView userIcon;
    private BaseTextView homeTabTv;
    private BaseTextView libTabTv;
    private BaseTextView userTabTv;
    /**
     * Dot shown or hidden by showRemindView.
     */
    private View remindView;
    /**
     * Dot on the user tab, set from the notice refresh times in getNoticeLastRefreshTime.
     */
    private View user_remind_view;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_home_layout);
        homeTabTv = findViewById(R.id.home_tab);
        libTabTv = findViewById(R.id.lib_tab);
        userTabTv = findViewById(R.id.user_tab);
        homeIcon = findViewById(R.id.home_icon);
        libIcon = findViewById(R.id.lib_icon);
        userIcon = findViewById(R.id.user_icon);
        remindView = findViewById(R.id.remind_view);
        user_remind_view = findViewById(R.id.user_remind_view);

        // Each tab's text, icon and container are all wired, so onBaseClick can map any of them to
        // the same tab.
        homeTabTv.setOnClickListener(clickListener);
        libTabTv.setOnClickListener(clickListener);
        userTabTv.setOnClickListener(clickListener);
        homeIcon.setOnClickListener(clickListener);
        libIcon.setOnClickListener(clickListener);
        userIcon.setOnClickListener(clickListener);

        findViewById(R.id.cl_book).setOnClickListener(clickListener);
        findViewById(R.id.ll_home).setOnClickListener(clickListener);
        findViewById(R.id.ll_user).setOnClickListener(clickListener);
        // Opens the reader at the last-read text novel's chapter and progress (cast to int), with
        // neighbour chapter indexes and the source tag "systemStart".
        if (exitAtReadActivity) {
            DbDao dbDao = new DbDao(this);
            NovelInfo novelInfo = dbDao.getLastReadTxtNovel();
            if (novelInfo != null) {
                ReadActivity.read(this, novelInfo.getNovelID(), novelInfo.getLastChapterIdx(), (int) novelInfo.getProgress(), true, novelInfo.getLastChapterNextChapterIdx(), novelInfo.getLastChapterPreviousChapterIdx(), "systemStart");
            }
        }
        exitAtReadActivity = false;
        // Seeds the player with the last audio novel so the play view has something to show before
        // any playback starts.
        initPlayerInfo();

        //迁移旧数据库中的搜索历史并删除旧数据库
        new Task(256, handler).postToBackground();
        //上传未同步的阅读记录
        new Task(257, handler).postToBackground();
        //删除旧订单数据库
        new Task(259, handler).postToBackground();
    }

    @Override
    protected void initData() {
        // Only non-English builds whose stored user language is 0 send the language to the server.
        if(!AppConfig.isEnglishVersion()
                && (BaseConfig.user().getUserLanguage() == 0)){
            setUserLanguage();
        }

        // Page model 1 turns on the guide screen.
        if (!AppConfig.isEnglishVersion() && (BaseConfig.user().getReadPageConfig().getPageModel() == 1)) {
            BaseConfig.app().setShowGuide(true);//启动导引页
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
        boolean isShowNotificationTip = BaseConfig.user().getIsShowNotificationTip();
        boolean isNotificationEnabled = SystemUtils.isNotificationEnabled(this);
        // The tip flag is set before the dialog shows, so the prompt appears at most once, even if
        // the user cancels.
        if (!isShowNotificationTip && !isNotificationEnabled) {
            BaseConfig.user().setIsShowNotificationTip(true);
            DialogHint.make(DialogConfig.Type.UnCancelable, this, R.string.turn_on_notification_tip, R.string.turn_on,
                    () -> SystemUtils.startToNotificationSetting(HomeActivity.this), R.string.cancel, null).show();
        }
        // Repeats each resume until isGetFCMToken is true.
        firebaseMessagingSet();
        //检测消息中心红点
        getNoticeLastRefreshTime();
    }

    /**
     * Creates the home fragment on first use so that onRestoreInstanceState and switchTab share
     * one instance.
     */
    private HomeFragment getHomeFragment() {
        if (homeFragment == null) {
            synchronized (HomeActivity.class) {
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                }
            }
        }
        return homeFragment;
    }

    /**
     * Reads records not yet synced and groups their chapter entries under a novel id. A group is
     * closed on the last record or when the next record's novel id differs from this one's. Null
     * entries are skipped, and a record that fails JSON building is logged and dropped. Task 258
     * is posted only if at least one group was built.
     */
    private void queryOffLineRecord() {
        // Example: records with novel ids 5, 5, 7 give two groups, 5 with two chapters and 7 with
        // one. Grouping follows list order only, so ids 5, 7, 5 give three groups.
        DbDao dbDao = new DbDao(this);
        ArrayList<ChapterReadRecordEntity> uploadList = dbDao.getNotSyncRecordList();
        if (!CollectionUtils.isEmpty(uploadList)) {
            JSONArray uploadJsonArray = new JSONArray();
            JSONArray chapterJsonArray = new JSONArray();
            int novelId = 0;

            int size = uploadList.size();
            for (int i = 0; i < size; i++) {
                ChapterReadRecordEntity chapterReadRecordEntity = uploadList.get(i);
                if (chapterReadRecordEntity != null) {
                    if (i == 0) {
                        novelId = chapterReadRecordEntity.getNovelId();
                    }
                    try {
                        JSONObject chapterJsonObj = new JSONObject();
                        chapterJsonObj.put("chapterIdx", chapterReadRecordEntity.getChapterId());
                        chapterJsonObj.put("playTime", chapterReadRecordEntity.getReadTime());
                        chapterJsonArray.put(chapterJsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // At the last index next is null, which forces the final group to close.
                    ChapterReadRecordEntity next = i == size - 1 ? null : uploadList.get(i + 1);
                    if (next == null || next.getNovelId() != chapterReadRecordEntity.getNovelId()) {
                        try {
                            JSONObject uploadJsonObj = new JSONObject();
                            uploadJsonObj.put("novelId", chapterReadRecordEntity.getNovelId());
                            uploadJsonObj.put("chapters", chapterJsonArray);
                            uploadJsonArray.put(uploadJsonObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        novelId = chapterReadRecordEntity.getNovelId();
                        // A fresh array per group keeps chapters of one novel out of the next
                        // group.
                        chapterJsonArray = new JSONArray();
                    }
                }
            }

            if (uploadJsonArray.length() > 0) {
                // Hands the batch to the handler as task 258, which calls uploadReadRecord.
                new Task(258, handler, uploadJsonArray).postToUI();
            }
        }
    }


    /**
     * 设置FCM（FirebaseMessaging）中讯息接受功能
     */
    public void firebaseMessagingSet() {
        if (!isGetFCMToken) {
            // A failed token fetch returns quietly, and isGetFCMToken stays false, so the next
            // onResume tries again.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(tokenTask -> {
                        if (!tokenTask.isSuccessful()) {
                            return;
                        }
                        String token = tokenTask.getResult();
                        LogUtil.d("FirebaseMessageTokenHome---", token);
                        pushFCMToken(token);
                    });
        }
    }

    /**
     * 将推播用的Token传至后端
     */
    private void pushFCMToken(String token) {
        // The analytics SDK gets the token before the backend call, whatever that call's outcome.
        DataApi.sharedInstance().setExtensionTokenOfFCM(token);
        BookData bookData = new BookData();
        bookData.pushFCMToken(HomeActivity.this, token, new BookData.PushFCMTokenListener() {
            @Override
            public void pushFCMTokenSuccess() {
                isGetFCMToken = true;
            }

            @Override
            public void pushFCMTokenFailed(int errno, String errMsg) {
                // Left false so that firebaseMessagingSet sends the token again on the next
                // resume.
                isGetFCMToken = false;
            }
        });
    }


    private void uploadReadRecord(JSONArray uploadJsonArray) {
        BookData bookData = new BookData();
        // On success DbDao resets the offline record flag; a failure does nothing, so local
        // records are left unchanged.
        bookData.syncRecordList(this, uploadJsonArray.toString(), new BookData.ISyncRecordListener() {
            @Override
            public void syncRecordSuccess() {
                DbDao dbDao = new DbDao(HomeActivity.this);
                dbDao.resetOffLineRecordFlag();
            }

            @Override
            public void syncRecordFailed(int errno, String errMsg) {

            }
        });
    }

    /**
     * Starts as UNKNOWN so the first switchTab call always proceeds and no old tab style is reset.
     */
    private int currentTab = Tab.UNKNOWN;

    /**
     * Styles are updated before the fragment swap. Only LIB and HOME are stored as the home tab
     * location, so the stored value never points at USER. For any other value nextFragment stays
     * null and neither currentTab nor the shown fragment changes.
     */
    private void switchTab(@Tab.TabDef int newTab) {
        if (currentTab == newTab) {
            return;
        }
        switchTabStyle(newTab);
        String tag = "";
        BaseFragment nextFragment = null;
        switch (newTab) {
            case Tab.LIB: {
                if (libFragment == null) {
                    libFragment = new LibFragment();
                }
                nextFragment = libFragment;
                tag = "lib";
                BaseConfig.user().setHomeTabLocation(Tab.LIB);
                libFragment.refreshFloatWindow();
            }
            break;
            case Tab.HOME: {
                HomeFragment newHomeFragment = getHomeFragment();
                nextFragment = newHomeFragment;
                tag = "home";
                BaseConfig.user().setHomeTabLocation(Tab.HOME);
                newHomeFragment.refreshFloatWindow();
            }
            break;
            case Tab.USER: {
                if (userFragment == null) {
                    userFragment = new UserFragment();
                }
                nextFragment = userFragment;
                tag = "user";
            }
            break;
        }
        // currentTab changes only once a fragment is chosen, which keeps it in step with the
        // fragment on screen.
        if (nextFragment != null) {
            currentTab = newTab;
            replaceFragment(nextFragment, tag);
        }
    }

    /**
     * The old tab goes back to its unselected icon and color 303030, then the new tab gets its
     * selected icon and color e5b347. From UNKNOWN no reset applies.
     */
    private void switchTabStyle(@Tab.TabDef int newTab) {
        if (currentTab == newTab) {
            return;
        }
        switch (currentTab) {
            case Tab.LIB: {
                libIcon.setImageResource(R.drawable.bookshelf);
                libTabTv.setTextColor(ContextCompat.getColor(this, R.color.color_303030));
            }
            break;
            case Tab.HOME: {
                homeIcon.setImageResource(R.drawable.home);
                homeTabTv.setTextColor(ContextCompat.getColor(this, R.color.color_303030));
            }
            break;
            case Tab.USER: {
                userIcon.setImageResource(R.drawable.me_unselected);
                userTabTv.setTextColor(ContextCompat.getColor(this, R.color.color_303030));
            }
            break;
        }
        switch (newTab) {
            case Tab.LIB: {
                libIcon.setImageResource(R.drawable.bookshelf_selected);
                libTabTv.setTextColor(ContextCompat.getColor(this, R.color.color_e5b347));
            }
            break;
            case Tab.HOME: {
                homeIcon.setImageResource(R.drawable.home_selected);
                homeTabTv.setTextColor(ContextCompat.getColor(this, R.color.color_e5b347));
            }
            break;
            case Tab.USER: {
                userIcon.setImageResource(R.drawable.me_selected);
                userTabTv.setTextColor(ContextCompat.getColor(this, R.color.color_e5b347));
            }
            break;
        }
    }

    /**
     * The tag names the fragment in the fragment manager. Any exception from commit is swallowed,
     * so the switch is dropped instead of crashing.
     */
    private void replaceFragment(BaseFragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        try {
            fragmentTransaction.replace(R.id.rootView, fragment, tag).commit();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 ms is
        // 1500 ms later, within 2000, so the app exits. Returning true keeps the default back
        // handling from finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - mLastBackKeyTime > 2000) {
                ToastUtils.showText(getString(R.string.exitapp));
                mLastBackKeyTime = System.currentTimeMillis();
            } else {
                killApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Update failures and user cancellations need no action on this screen.
     */
    @Override
    public void onAppUpdateFailed() {

    }

    @Override
    public void onAppUpdateUserCanceled() {

    }

    @Override
    protected void onBaseClick(View v) {
        // Text, icon and container ids of each tab all lead to the same switchTab call.
        switch (v.getId()) {
            case R.id.home_tab:
            case R.id.home_icon:
            case R.id.ll_home: {
                switchTab(Tab.HOME);
            }
            break;
            case R.id.lib_tab:
            case R.id.cl_book:
            case R.id.lib_icon: {
                switchTab(Tab.LIB);
            }
            break;
            case R.id.ll_user:
            case R.id.user_tab:
            case R.id.user_icon: {
                switchTab(Tab.USER);
            }
            break;
        }
    }

    private void initPlayerInfo() {
        // Runs only when a play view exists and PlayManager has no current novel. It then loads
        // the last audio novel and its last chapter, and builds progress from their stored
        // progress and max progress.
        if (playView != null) {
            PlayManager instance = PlayManager.ins();
            NovelInfo info = instance.getCurrentNovelInfo();
            if (info == null) {
                DbDao dbDao = new DbDao(this);
                NovelInfo novelInfo = dbDao.getLastReadAudioNovel();
                if (novelInfo != null) {
                    ChapterInfo chapterInfo = dbDao.getChapterInfoById(novelInfo.getNovelID(), novelInfo.getLastChapterIdx());
                    if (chapterInfo != null) {
                        instance.setNovelInfo(novelInfo, chapterInfo, new AudioBookProgressInfo(novelInfo.getNovelID(), chapterInfo.getChapterIdx(), novelInfo.getProgress(), novelInfo.getMaxProgress()));
                    }
                }
            }
        }
    }

    /**
     * 对所请求的用户资料中语言字段进行设置
     */
    private void setUserLanguage(){
        LoginData loginData = new LoginData();
        // A current language equal to Simplified Chinese sends the simplified string; every other
        // language sends the Traditional (TW) string.
        int currentLang = LangManager.instance().getCurrentLangType().getCodeNum();
        String lang = currentLang == LangTypeEnum.CHINESE_SIMPLIFIED.getCodeNum() ?
                getString(R.string.multi_lang_chinese_simplified):
                getString(R.string.multi_lang_chinese_traditional_tw);

        loginData.updateUserInfo(this, lang, new LoginData.IUpdateUserInfoListener() {
            @Override
            public void onSuccess() {
                // Success stores 1 through setUserSaveLanguage, a different setting from the
                // getUserLanguage value checked in initData.
                BaseConfig.user().setUserSaveLanguage(1);
            }

            @Override
            public void onFailed(int errno, String errMsg) {
                ToastUtils.showText(errMsg);
            }
        });
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Example: viewing the bookshelf saves 1 (LIB), which onRestoreInstanceState passes back
        // to switchTab.
        outState.putInt("fragment_tab", currentTab);
        if (homeFragment != null) {
            // The home fragment's inner tab is saved only when that fragment exists; otherwise
            // restore uses the default 2.
            outState.putInt("home_fragment_tab", homeFragment.getCurrentTab());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When ActivityStack has no top activity after this one is destroyed, the whole process
        // ends.
        if (ActivityStack.getTop() == null) {
            System.exit(0);
        }
    }

    private void killApp() {
        // ActivityStack.exit runs before finish, and onDestroy then ends the process once the
        // stack is empty.
        ActivityStack.exit();
        finish();
    }

    public void showRemindView(boolean isShow) {
        // Null until initViews has found the view.
        if (remindView != null) {
            remindView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 消息中心红点提醒
     */
    public void getNoticeLastRefreshTime() {
        UserData userData = new UserData();
        userData.getUserNoticeLastRefreshTime(HomeActivity.this, new UserData.IUserNoticeLastRefreshTimeListen() {
            @Override
            public void onUserNoticeLastRefreshTimeSuccess(int snTime, int unTime) {
                // Server times are stored first so the failure path can compare against the last
                // known values.
                BaseConfig.user().setServiceTime(snTime, unTime);
                // The dot shows if either server time is newer than its local time. Example:
                // server sn 100 against local sn 90 shows it; both server times at or below local
                // hide it.
                if (BaseConfig.user().getServiceSnTime() <= BaseConfig.user().getLocalSnTime() && BaseConfig.user().getServiceUnTime() <= BaseConfig.user().getLocalUnTime()) {
                    user_remind_view.setVisibility(View.GONE);
                } else {
                    user_remind_view.setVisibility(View.VISIBLE);
                    // The user fragment is created if needed so that showRedView can record the
                    // dot before that tab is first shown.
                    if (userFragment == null) {
                        userFragment = new UserFragment();
                    }
                    userFragment.showRedView();
                }
            }

            @Override
            public void onUserNoticeLastRefreshTimeFailed(int errno, String errMsg) {
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showText(errMsg);
                }
                // With no fresh data, the comparison uses the server times stored by an earlier
                // success.
                if (BaseConfig.user().getServiceSnTime() <= BaseConfig.user().getLocalSnTime() && BaseConfig.user().getServiceUnTime() <= BaseConfig.user().getLocalUnTime()) {
                    user_remind_view.setVisibility(View.GONE);
                } else {
                    user_remind_view.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Int constants for the bottom tabs; the same values are saved in instance state and stored as
     * the home tab location. UNKNOWN is used only before the first switch.
     */
    public interface Tab {
        /**
         * Marker annotation with no members, so any int can still be passed where it is applied.
         */
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface TabDef {
        }

        int UNKNOWN = 0;
        int LIB = 1;
        int HOME = 2;
        int USER = 3;
    }

    /**
     * Dispatches task codes: initViews posts 256, 257 and 259, and queryOffLineRecord posts 258.
     */
    private final ITaskHandler handler = (task, what, objects) -> {
        switch (what) {
            case 257:
                queryOffLineRecord();
                break;
            case 258:
                // objects[0] holds the JSONArray passed to the Task constructor in
                // queryOffLineRecord.
                JSONArray uploadJsonArray = (JSONArray) objects[0];
                uploadReadRecord(uploadJsonArray);
                break;
            case 256: {
                File dbRoot = getFilesDir();
                // Path of the old search database, in the databases folder beside the app's files
                // directory.
                File file = new File(dbRoot.getParentFile() + File.separator + "databases", "record.db");
                if(file.exists()){
                    SearchRecordDbDao searchRecordDbDao = new SearchRecordDbDao(HomeActivity.this);
                    // Copies the old search entries into DbDao, then deletes the old file and its
                    // journal, so this runs only once.
                    List<String> list = searchRecordDbDao.queryData("");
                    DbDao dbDao = new DbDao(HomeActivity.this);
                    dbDao.insertNovelSearchList(list);
                    file.delete();

                    File file1 = new File(dbRoot.getParentFile() + File.separator + "databases", "record.db-journal");
                    if(file1.exists()){
                        file1.delete();
                    }
                }
                break;
            }
            case 259: {
                File dbRoot = getFilesDir();
                // Old order database; it is deleted when present and nothing else is read from it.
                File dbFile = new File(dbRoot.getParentFile() + File.separator + "databases", "pay.db");
                if(dbFile.exists()){
                    dbFile.delete();
                }
                break;
            }
            default:
                break;
        }
    };
}
