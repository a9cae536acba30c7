/*
 * Stores and reads the app's local reading data in SQLite: novel details, each user's bookshelf
 * and search history, per-user reading records, and per-novel chapter lists with the user's
 * chapter purchases. Most queries are keyed by the current user id from BaseConfig, with table
 * names from TabUtil, and per-user or per-novel tables are created on demand by createTabIfNeed
 * before many reads and writes. NovelInfo rows are written by updateNovelInfo and joined with the
 * reading-record and Collection tables to build NovelInfo objects. A shared read-write lock guards
 * only some methods: table-existence checks and chapter-list reads take the read side, while
 * chapter-list replacement, the locked record writes and the sync-flag reset take the write side.
 */
package com.pelnoren.audiobook.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.text.TextUtils;

import com.pelnoren.audiobook.app.analysis.BuglyManager;
import com.pelnoren.audiobook.app.utils.LogUtil;
import com.pelnoren.audiobook.app.utils.TimeFormat;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.data.entity.ChapterBuyRecordEntity;
import com.pelnoren.audiobook.data.entity.ChapterReadRecordEntity;
import com.pelnoren.audiobook.data.entity.SearchRecordInfo;
import com.pelnoren.audiobook.data.entity.SimpleNovelRecordEntity;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.MultiLanguageString;
import com.pelnoren.audiobook.model.NovelInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;

/**
 * 数据库表:
 * 小说信息表(NovelInfo)
 * 小说收藏表(Collection)
 * 小说搜索历史(SearchRecord)
 * 每个用户独立的阅读记录表、章节阅读记录表，每本小说的章节表与章节购买记录表(表名由 TabUtil 生成)
 */
public class DbDao {

    /**
     * Log tag for the debug lines that print SQL text and table-creation errors.
     */
    public final String TAG = "DbDao";
    /**
     * Source of every SQLiteDatabase handle used here; each method asks it for a handle per call
     * instead of keeping one in a field.
     */
    private final AppDBCipherHelper helper;
    /**
     * The lock is reentrant, and a thread holding the write side may also take the read side,
     * which lets queryTabExit run inside write-locked methods. The reverse does not hold: a thread
     * holding only the read side that asks for the write side blocks, so no method here may do
     * that.
     */
    private final ReentrantReadWriteLock mRWLock;


    /**
     * Each DbDao gets its own lock, so the locking only orders threads that share this instance.
     */
    public DbDao(Context context) {
        helper = new AppDBCipherHelper(context);
        mRWLock = new ReentrantReadWriteLock();
    }


    /**
     * Blocks while another thread holds the write side, then returns the held read lock; each
     * caller releases it in a finally block.
     */
    protected final Lock lockRead() {
        ReentrantReadWriteLock.ReadLock readLock;
        readLock = mRWLock.readLock();
        readLock.lock();
        return readLock;
    }

    /**
     * Blocks until no other thread holds either side, then returns the held write lock for the
     * caller to release in finally.
     */
    protected final Lock lockWrite() {
        ReentrantReadWriteLock.WriteLock wLock;
        wLock = mRWLock.writeLock();
        wLock.lock();
        return wLock;
    }

    /**
     * Inserts one SearchRecord row per key for the current user, with no lock or transaction; an
     * empty list writes nothing.
     */
    public void insertNovelSearchList(List<String> keys) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String userId = BaseConfig.user().getUserId();
        long serverTime = TimeFormat.getServerTimeByLocal();
        // The offset starts at 0 and drops by 10 each pass, and operateTime is serverTime minus
        // it: for keys [a, b, c] the rows get serverTime, serverTime + 10 and serverTime + 20, so
        // getUserSearchRecord, sorting by operateTime descending, lists c, b, a.
        int time = 0;
        for (String key : keys) {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("userId", userId);
            values.put("operateTime", serverTime - time);
            time -= 10;
            db.insert("SearchRecord", null, values);
        }
    }


    /**
     * 通过最后的阅读状态获取有声书书籍
     */
    public NovelInfo getLastReadAudioNovel() {
        return getLastReadNovel(0);
    }

    /**
     * 通过最后的阅读状态获取文字书书籍
     */
    public NovelInfo getLastReadTxtNovel() {
        return getLastReadNovel(1);
    }


    /**
     * Returns the novel of the given type whose reading row for the current user has the latest
     * lastReadTime, or null when there is none. The inner join on novelId means a reading row
     * without a NovelInfo row is never returned.
     */
    private NovelInfo getLastReadNovel(int type) {
        NovelInfo info = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        String userId = BaseConfig.user().getUserId();
        //表数据不存在就创建表
        String tabName = TabUtil.getNovelReadRecordTabName(userId);
        createTabIfNeed(db, tabName, TabUtil.buildNovelReadRecordTabSql(userId));
        // The aliases are declared as R and N but referenced as r and n; SQLite matches
        // identifiers without regard to case, so both spellings name the same table.
        String sql = "SELECT * FROM " + tabName + " AS R INNER JOIN NovelInfo AS N ON r.novelID = n.novelId WHERE n.type = " + type + " ORDER BY r.lastReadTime DESC LIMIT 1";
        Cursor cursor = db.rawQuery(sql, null);
        // With LIMIT 1 the loop runs at most once, and the getters read columns of both joined
        // tables by name.
        while (cursor.moveToNext()) {
            info = new NovelInfo();
            info.setNovelID(cursor.getInt(cursor.getColumnIndex("novelId")));
            info.setName(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("name"))));
            info.setCover(cursor.getString(cursor.getColumnIndex("cover")));
            info.setExplain(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("explain"))));
            info.setType(cursor.getInt(cursor.getColumnIndex("type")));
            info.setPlayCount(cursor.getInt(cursor.getColumnIndex("playCount")));
            info.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
            info.setIntroduce(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("introduce"))));
            info.setIsPublished(cursor.getInt(cursor.getColumnIndex("isPublished")));
            info.setIsFinish(cursor.getInt(cursor.getColumnIndex("isFinish")));
            info.setChapterUpTime(cursor.getLong(cursor.getColumnIndex("chapterUpTime")));
            info.setChapterCount(cursor.getInt(cursor.getColumnIndex("chapterCount")));
            // A tag value that is not a JSON array, or is null, throws here and is ignored, so the
            // novel is returned without parsed tags.
            try {
                JSONArray tags = new JSONArray(cursor.getString(cursor.getColumnIndex("tag")));
                info.parseTags(tags);
            } catch (Exception e) {
            }
            info.setLastUpChapterName(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("lastUpChapterName"))));
            info.setLastUpChapterIdx(cursor.getInt(cursor.getColumnIndex("lastUpChapterIdx")));
            info.setReadTime(cursor.getLong(cursor.getColumnIndex("lastReadTime")));
            info.setLastChapterIdx(cursor.getInt(cursor.getColumnIndex("lastReadChapterId")));
            info.setLastChapterNameString(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("lastReadChapterName"))));
            info.setProgress(cursor.getInt(cursor.getColumnIndex("lastReadChapterProgress")));
            info.setMaxProgress(cursor.getInt(cursor.getColumnIndex("lastReadChapterMaxProgress")));
            info.setLastReadUpdateChapterId(cursor.getInt(cursor.getColumnIndex("lastReadNewestChapterId")));
        }
        cursor.close();
        return info;
    }

    /**
     * 更新小说信息与阅读记录信息
     */
    public void updateNovelRecordInfo(NovelInfo simpleNovelInfo, boolean isUpdateCollectTime) {
        // A null novel is ignored; otherwise the NovelInfo row and the reading record are written
        // while this thread holds the write lock, so locked work on other threads waits.
        if (simpleNovelInfo == null) {
            return;
        }
        Lock mLock = null;
        try {
            mLock = lockWrite();
            SQLiteDatabase db = helper.getWritableDatabase();
            // The reading record is written only when the NovelInfo replace returns a row id; the
            // inner updateNovelRecordInfo takes no lock itself and runs under this one.
            if (updateNovelInfo(db, simpleNovelInfo)) {
                SimpleNovelRecordEntity recordEntity = new SimpleNovelRecordEntity();
                recordEntity.setNovelId(simpleNovelInfo.getNovelID());
                recordEntity.setLastReadTime(simpleNovelInfo.getReadTime());
                recordEntity.setLastReadChapterId(simpleNovelInfo.getLastChapterIdx());
                recordEntity.setLastReadChapterName(simpleNovelInfo.getLastChapterNameString());
                // The casts narrow the progress values to int before they are stored.
                recordEntity.setLastReadChapterProgress((int) simpleNovelInfo.getProgress());
                recordEntity.setLastReadChapterMaxProgress((int) simpleNovelInfo.getMaxProgress());
                recordEntity.setLastReadNewestChapterId(simpleNovelInfo.getLastReadUpdateChapterId());
                recordEntity.setNextChapterIdx(simpleNovelInfo.getLastChapterNextChapterIdx());
                recordEntity.setPreviousChapterIdx(simpleNovelInfo.getLastChapterPreviousChapterIdx());
                updateNovelRecordInfo(recordEntity, isUpdateCollectTime);
            }
        } finally {
            if (mLock != null) {
                mLock.unlock();
            }
        }
    }

    /**
     * Sets actionTime on the current user's Collection row for this novel to the given read time,
     * which moves it to the front of getCollectionList, sorted by actionTime descending. Nothing
     * happens when no user id is set, and no row changes when the novel is not on the shelf.
     */
    private void updateCollectActionTime(SQLiteDatabase db, int novelId, long lastReadTime) {
        String userId = BaseConfig.user().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("actionTime", lastReadTime);
        db.update("Collection", values, "userId = " + userId + " and " + "novelId = " + novelId, null);
    }


    /**
     * Writes the novel row with no lock and, only if that replace returns a row id, the given
     * reading record together with an update of the shelf entry's actionTime.
     */
    public void updateNovelRecordInfo(NovelInfo novelInfo, SimpleNovelRecordEntity recordEntity) {
        if (novelInfo == null || recordEntity == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (updateNovelInfo(db, novelInfo)) {
            updateNovelRecordInfo(recordEntity, true);
        }
    }

    /**
     * 查询小说详细信息
     */
    public NovelInfo getNovelInfo(int mNovelId) {
        // Returns the novel only if the current user has a reading row for it, since the reading
        // table is the inner join's left side; a novel with only a NovelInfo row gives null.
        NovelInfo novelInfo = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        String userId = BaseConfig.user().getUserId();
        //表数据不存在就创建表
        String tabName = TabUtil.getNovelReadRecordTabName(userId);
        createTabIfNeed(db, tabName, TabUtil.buildNovelReadRecordTabSql(userId));
        String sql = "SELECT * FROM " + tabName + " INNER JOIN NovelInfo on " + tabName + ".novelId = NovelInfo.novelId WHERE " + tabName + ".novelId = " + mNovelId;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            novelInfo = new NovelInfo();
            // Column 0 is the first column of the reading-record table because that table leads
            // the SELECT *, so this relies on novelId being its first column.
            novelInfo.setNovelID(cursor.getInt(0));
            novelInfo.setName(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("name"))));
            novelInfo.setCover(cursor.getString(cursor.getColumnIndex("cover")));
            novelInfo.setExplain(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("explain"))));
            novelInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
            novelInfo.setPlayCount(cursor.getInt(cursor.getColumnIndex("playCount")));
            novelInfo.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
            novelInfo.setIntroduce(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("introduce"))));
            novelInfo.setIsPublished(cursor.getInt(cursor.getColumnIndex("isPublished")));
            novelInfo.setIsFinish(cursor.getInt(cursor.getColumnIndex("isFinish")));
            novelInfo.setChapterUpTime(cursor.getLong(cursor.getColumnIndex("chapterUpTime")));
            novelInfo.setChapterCount(cursor.getInt(cursor.getColumnIndex("chapterCount")));
            try {
                JSONArray tags = new JSONArray(cursor.getString(cursor.getColumnIndex("tag")));
                novelInfo.parseTags(tags);
            } catch (Exception e) {
            }
            novelInfo.setLastUpChapterName(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("lastUpChapterName"))));
            novelInfo.setLastUpChapterIdx(cursor.getInt(cursor.getColumnIndex("lastUpChapterIdx")));
            novelInfo.setReadTime(cursor.getLong(cursor.getColumnIndex("lastReadTime")));
            novelInfo.setLastChapterIdx(cursor.getInt(cursor.getColumnIndex("lastReadChapterId")));
            novelInfo.setLastChapterNameString(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("lastReadChapterName"))));
            novelInfo.setProgress(cursor.getInt(cursor.getColumnIndex("lastReadChapterProgress")));
            novelInfo.setMaxProgress(cursor.getInt(cursor.getColumnIndex("lastReadChapterMaxProgress")));
            novelInfo.setLastReadUpdateChapterId(cursor.getInt(cursor.getColumnIndex("lastReadNewestChapterId")));
        }
        cursor.close();
        return novelInfo;
    }


    /**
     * 添加到书架，收藏
     */
    public boolean addCollection(NovelInfo novelInfo) {
        // Adds a novel to the shelf in one transaction: writes the NovelInfo row, makes sure the
        // user's reading row exists, then adds the Collection row. The returned value and the
        // commit depend on the NovelInfo write and, for a new reading row, its insert; the
        // Collection insert's result does not affect them.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        boolean isInst = updateNovelInfo(db, novelInfo);
        if (isInst) {
            String userId = BaseConfig.user().getUserId();
            //查询用户阅读记录表名
            String tabName = TabUtil.getNovelReadRecordTabName(userId);
            //创建用户阅读记录表
            createTabIfNeed(db, tabName, TabUtil.buildNovelReadRecordTabSql(userId));

            //插入阅读记录表
            Cursor cursor = db.rawQuery("SELECT * FROM " + tabName + " WHERE novelId = " + novelInfo.getNovelID(), null);
            // An existing reading row keeps its chapter and progress; only lastReadTime moves to
            // now, which also lifts the novel in getLastReadNovel and getReadRecordList.
            if (cursor.moveToNext()) {
                cursor.close();
                ContentValues cv = new ContentValues();
                cv.put("lastReadTime", TimeFormat.getServerTimeByLocal());
                db.update(tabName, cv, "novelId = " + novelInfo.getNovelID(), null);
            } else {
                // A new reading row starts at the novel's last chapter id with zero progress and
                // zero neighbour indexes, and takes lastReadNewestChapterId from
                // getLastUpChapterIdx.
                cursor.close();
                ContentValues cv = new ContentValues();
                cv.put("novelId", novelInfo.getNovelID());
                cv.put("lastReadTime", TimeFormat.getServerTimeByLocal());
                cv.put("lastReadChapterId", novelInfo.getLastChapterIdx());
                cv.put("lastReadChapterName", novelInfo.getLastChapterNameString());
                cv.put("lastReadChapterProgress", 0);
                cv.put("lastReadChapterMaxProgress", 0);
                cv.put("lastReadNewestChapterId", novelInfo.getLastUpChapterIdx());
                cv.put("nextChapterIdx", 0);
                cv.put("previousChapterIdx", 0);
                isInst = db.insert(tabName, null, cv) > 0;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("novelId", novelInfo.getNovelID());
            contentValues.put("userId", userId);
            contentValues.put("actionTime", TimeFormat.getServerTimeMillisByLocal());
            db.insert("Collection", null, contentValues);
        }
        // When the NovelInfo write fails, or a new reading row cannot be inserted, the transaction
        // ends without being marked successful and SQLite rolls back everything written in it.
        if (isInst) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return isInst;
    }


    /**
     * 从书架，收藏取消
     */
    public boolean delCollection(int novelId) {
        // Removes only the current user's Collection row for the novel; its NovelInfo and reading
        // rows stay, so it can still appear in getReadRecordList. Returns true when at least one
        // row was deleted.
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.delete("Collection", "userId = " + BaseConfig.user().getUserId() + " AND novelId = " + novelId, null) > 0;
    }


    /**
     * 更新用户的收藏小说列表
     *
     * @param lstNovelInfo 最新的收藏列表
     */
    public void replaceUserCollectionList(ArrayList<NovelInfo> lstNovelInfo) {
        // Replaces the user's shelf with the given list without a transaction: the old Collection
        // rows are deleted first, then each novel's NovelInfo and Collection rows are written one
        // by one. An empty list leaves the shelf empty.
        SQLiteDatabase db = helper.getWritableDatabase();
        //先把原来的Collection表数据清空
        db.delete("Collection", "userId = " + BaseConfig.user().getUserId(), null);
        //插入NovelInfo 表数据
        long time = TimeFormat.getServerTimeByLocal();
        long m = 0;
        for (NovelInfo novelInfo : lstNovelInfo) {
            updateNovelInfo(db, novelInfo);
            String userId = BaseConfig.user().getUserId();
            ContentValues contentValues = new ContentValues();
            contentValues.put("novelId", novelInfo.getNovelID());
            contentValues.put("userId", userId);
            // actionTime steps down 500 per novel: three novels get time, time - 500 and time -
            // 1000, so getCollectionList, sorted by actionTime descending, returns them in list
            // order.
            contentValues.put("actionTime", time - m);
            m += 500;
            db.replace("Collection", null, contentValues);
        }
    }

    /**
     * 查询书架，收藏列表长度
     */
    public int getCollectionCount() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // count(*) yields exactly one row, so count ends as its value; it counts every Collection
        // row of the user, including novels that getCollectionList hides because isPublished is
        // not 1.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM Collection " + " WHERE userId = " + BaseConfig.user().getUserId(), null);
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * 查询书架，收藏列表
     */
    public ArrayList<NovelInfo> getCollectionList() {

        // Builds the current user's shelf, newest actionTime first. The inner join drops
        // Collection rows without a NovelInfo row, the filter drops unpublished novels, and the
        // left join keeps novels with no reading row, whose reading columns come back as NULL.
        ArrayList<NovelInfo> novelInfoList = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        String userId = BaseConfig.user().getUserId();
        //查询用户阅读记录表名
        String tabName = TabUtil.getNovelReadRecordTabName(userId);
        //创建用户阅读记录表
        createTabIfNeed(db, tabName, TabUtil.buildNovelReadRecordTabSql(userId));
        // The reading table also has a novelId column, NULL for novels with no reading row, so the
        // id is read through the collectionNovelId alias rather than by the shared name.
        String sql = "SELECT *, Collection.novelId AS collectionNovelId FROM Collection INNER JOIN NovelInfo ON Collection.novelId = NovelInfo.novelId LEFT JOIN " + tabName + " on Collection.novelId= " + tabName + ".novelId  where userId = " + userId + " and NovelInfo.isPublished = 1 ORDER BY Collection.actionTime DESC";
        LogUtil.d(TAG, "CollectionList-->sql:" + sql);
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            NovelInfo novelInfo = new NovelInfo();
            novelInfo.setNovelID(cursor.getInt(cursor.getColumnIndex("collectionNovelId")));
            novelInfo.setName(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("name"))));
            novelInfo.setCover(cursor.getString(cursor.getColumnIndex("cover")));
            novelInfo.setExplain(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("explain"))));
            novelInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
            novelInfo.setPlayCount(cursor.getInt(cursor.getColumnIndex("playCount")));
            novelInfo.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
            novelInfo.setIntroduce(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("introduce"))));
            novelInfo.setIsPublished(cursor.getInt(cursor.getColumnIndex("isPublished")));
            novelInfo.setIsFinish(cursor.getInt(cursor.getColumnIndex("isFinish")));
            novelInfo.setChapterUpTime(cursor.getLong(cursor.getColumnIndex("chapterUpTime")));
            novelInfo.setChapterCount(cursor.getInt(cursor.getColumnIndex("chapterCount")));
            try {
                JSONArray tags = new JSONArray(cursor.getString(cursor.getColumnIndex("tag")));
                novelInfo.parseTags(tags);
            } catch (Exception e) {
            }
            novelInfo.setLastUpChapterName(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("lastUpChapterName"))));
            novelInfo.setLastUpChapterIdx(cursor.getInt(cursor.getColumnIndex("lastUpChapterIdx")));
            novelInfo.setReadTime(cursor.getLong(cursor.getColumnIndex("lastReadTime")));
            novelInfo.setLastChapterIdx(cursor.getInt(cursor.getColumnIndex("lastReadChapterId")));
            novelInfo.setLastChapterNameString(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("lastReadChapterName"))));
            novelInfo.setProgress(cursor.getInt(cursor.getColumnIndex("lastReadChapterProgress")));
            novelInfo.setMaxProgress(cursor.getInt(cursor.getColumnIndex("lastReadChapterMaxProgress")));
            novelInfo.setLastReadUpdateChapterId(cursor.getInt(cursor.getColumnIndex("lastReadNewestChapterId")));
            novelInfoList.add(novelInfo);
        }
        cursor.close();
        return novelInfoList;
    }

    /**
     * 查询阅读记录列表
     */
    public ArrayList<NovelInfo> getReadRecordList() {
        // Returns up to 50 reading rows with the newest lastReadTime that join to a NovelInfo row.
        // Rows with lastReadChapterId 0 are left out, such as a row made by addCollection for a
        // novel whose last chapter id is 0; unlike getCollectionList, unpublished novels are not
        // filtered.
        ArrayList<NovelInfo> novelInfoList = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        String userId = BaseConfig.user().getUserId();
        //查询用户阅读记录表名
        String tabName = TabUtil.getNovelReadRecordTabName(userId);
        //创建用户阅读记录表
        createTabIfNeed(db, tabName, TabUtil.buildNovelReadRecordTabSql(userId));
        String sql = "SELECT * FROM " + tabName + " INNER JOIN NovelInfo on " + tabName + ".novelId = NovelInfo.novelId where lastReadChapterId!=0   ORDER BY  lastReadTime DESC LIMIT 50";
        LogUtil.d(TAG, "ReadRecordList-->sql:" + sql);
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            NovelInfo novelInfo = new NovelInfo();
            novelInfo.setNovelID(cursor.getInt(cursor.getColumnIndex("novelId")));
            novelInfo.setName(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("name"))));
            novelInfo.setCover(cursor.getString(cursor.getColumnIndex("cover")));
            novelInfo.setExplain(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("explain"))));
            novelInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
            novelInfo.setPlayCount(cursor.getInt(cursor.getColumnIndex("playCount")));
            novelInfo.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
            novelInfo.setIntroduce(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("introduce"))));
            novelInfo.setIsPublished(cursor.getInt(cursor.getColumnIndex("isPublished")));
            novelInfo.setIsFinish(cursor.getInt(cursor.getColumnIndex("isFinish")));
            novelInfo.setChapterUpTime(cursor.getLong(cursor.getColumnIndex("chapterUpTime")));
            novelInfo.setChapterCount(cursor.getInt(cursor.getColumnIndex("chapterCount")));
            try {
                JSONArray tags = new JSONArray(cursor.getString(cursor.getColumnIndex("tag")));
                novelInfo.parseTags(tags);
            } catch (Exception e) {
            }
            novelInfo.setLastUpChapterName(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("lastUpChapterName"))));
            novelInfo.setLastUpChapterIdx(cursor.getInt(cursor.getColumnIndex("lastUpChapterIdx")));
            novelInfo.setReadTime(cursor.getLong(cursor.getColumnIndex("lastReadTime")));
            novelInfo.setLastChapterIdx(cursor.getInt(cursor.getColumnIndex("lastReadChapterId")));
            novelInfo.setLastChapterNameString(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("lastReadChapterName"))));
            novelInfo.setProgress(cursor.getInt(cursor.getColumnIndex("lastReadChapterProgress")));
            novelInfo.setMaxProgress(cursor.getInt(cursor.getColumnIndex("lastReadChapterMaxProgress")));
            novelInfo.setLastReadUpdateChapterId(cursor.getInt(cursor.getColumnIndex("lastReadNewestChapterId")));

            novelInfoList.add(novelInfo);
        }
        cursor.close();
        return novelInfoList;
    }

    /**
     * 更新小说阅读信息
     */

    public boolean updateNovelRecordInfo(SimpleNovelRecordEntity recordEntity, boolean isUpdateCollectTime) {
        // Writes the novel's reading row and a chapter reading row marked synced, committing only
        // when both replaces return a row id. It takes no lock of its own: the NovelInfo overload
        // calls it under the write lock, the other overload does not. The shelf actionTime update
        // runs before the transaction begins, so it stays even when the transaction rolls back.
        boolean isSucc = false;
        if (recordEntity == null) {
            return isSucc;
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            if (isUpdateCollectTime) {
                updateCollectActionTime(db, recordEntity.getNovelId(), recordEntity.getLastReadTime());
            }
            String userId = BaseConfig.user().getUserId();
            String tabName = TabUtil.getNovelReadRecordTabName(userId);
            //创建用户阅读记录表
            createTabIfNeed(db, tabName, TabUtil.buildNovelReadRecordTabSql(userId));
            // Both tables are made before the transaction: inside it this thread would hold the
            // connection while createTabIfNeed waits for the lock that updateChapterList holds.
            createTabIfNeed(db, TabUtil.getNovelChapterReadRecordTabName(userId), TabUtil.buildChapterReadRecordTabSql(userId));
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("novelId", recordEntity.getNovelId());
            cv.put("lastReadTime", recordEntity.getLastReadTime());
            cv.put("lastReadChapterId", recordEntity.getLastReadChapterId());
            cv.put("lastReadChapterName", recordEntity.getLastReadChapterName());
            cv.put("lastReadChapterProgress", recordEntity.getLastReadChapterProgress());
            cv.put("lastReadChapterMaxProgress", recordEntity.getLastReadChapterMaxProgress());
            cv.put("lastReadNewestChapterId", recordEntity.getLastReadNewestChapterId());
            cv.put("nextChapterIdx", recordEntity.getNextChapterIdx());
            cv.put("previousChapterIdx", recordEntity.getPreviousChapterIdx());
            isSucc = db.replace(tabName, null, cv) > 0;
            //保存章节的阅读记录
            tabName = TabUtil.getNovelChapterReadRecordTabName(BaseConfig.user().getUserId());
            ContentValues cvChapter = new ContentValues();
            cvChapter.put("novelId", recordEntity.getNovelId());
            cvChapter.put("chapterId", recordEntity.getLastReadChapterId());
            cvChapter.put("readTime", recordEntity.getLastReadTime());
            // isSync 1 keeps this row out of getNotSyncRecordList, which selects only isSync = 0;
            // insertNovelRecordInfo lets the caller choose the flag instead.
            cvChapter.put("isSync", "1");
            boolean isSync = db.replace(tabName, null, cvChapter) > 0;
            isSucc = isSync && isSucc;
            if (isSucc) {
                db.setTransactionSuccessful();
            }
        } finally {
            // The inTransaction check covers an exception thrown before beginTransaction ran, when
            // there is no transaction of this method to end.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return isSucc;
    }

    /**
     * 添加最近阅读记录
     */
    public boolean insertNovelRecordInfo(SimpleNovelRecordEntity recordEntity, int isSync) {
        // Does the same two writes as updateNovelRecordInfo, but under the write lock, with the
        // caller's isSync flag on the chapter row, and with no table creation or shelf update. The
        // per-user tables must already exist: replace on a missing table reports -1, so the method
        // returns false and rolls back.
        boolean isSucc = false;
        if (recordEntity == null) {
            return isSucc;
        }
        Lock mReadLock = null;
        SQLiteDatabase db = null;
        // Tracked separately so the finally block calls endTransaction only when beginTransaction
        // actually ran.
        boolean inTransaction = false;
        try {
            mReadLock = lockWrite();
            db = helper.getWritableDatabase();
            db.beginTransaction();
            inTransaction = true;
            String tabName = TabUtil.getNovelReadRecordTabName(BaseConfig.user().getUserId());
            ContentValues cv = new ContentValues();
            cv.put("novelId", recordEntity.getNovelId());
            cv.put("lastReadTime", recordEntity.getLastReadTime());
            cv.put("lastReadChapterId", recordEntity.getLastReadChapterId());
            cv.put("lastReadChapterName", recordEntity.getLastReadChapterName());
            cv.put("lastReadChapterProgress", recordEntity.getLastReadChapterProgress());
            cv.put("lastReadChapterMaxProgress", recordEntity.getLastReadChapterMaxProgress());
            cv.put("lastReadNewestChapterId", recordEntity.getLastReadNewestChapterId());
            cv.put("nextChapterIdx", recordEntity.getNextChapterIdx());
            cv.put("previousChapterIdx", recordEntity.getPreviousChapterIdx());
            isSucc = db.replace(tabName, null, cv) > 0;

            //保存章节的阅读记录
            tabName = TabUtil.getNovelChapterReadRecordTabName(BaseConfig.user().getUserId());
            ContentValues cvChapter = new ContentValues();
            cvChapter.put("novelId", recordEntity.getNovelId());
            cvChapter.put("chapterId", recordEntity.getLastReadChapterId());
            cvChapter.put("readTime", recordEntity.getLastReadTime());
            // Passing 0 leaves the chapter row for getNotSyncRecordList to pick up; any other
            // value keeps it out of that list.
            cvChapter.put("isSync", isSync);
            boolean isChapterSync = db.replace(tabName, null, cvChapter) > 0;
            isSucc = isChapterSync && isSucc;
            if (isSucc) {
                db.setTransactionSuccessful();
            }
        } finally {
            // The transaction ends before the write lock is released, so the next thread to take
            // the lock sees the committed or rolled-back state.
            if (db != null && inTransaction) {
                db.endTransaction();
            }
            if (mReadLock != null) {
                mReadLock.unlock();
            }
        }
        return isSucc;
    }

    /**
     * 插入或修改小说基本信息
     */
    private boolean updateNovelInfo(SQLiteDatabase db, NovelInfo novelInfo) {
        // Writes the listed columns with replace, which inserts a new row or, on a unique-key
        // conflict, deletes the old row and inserts this one, so columns not listed here do not
        // survive a conflict. Returns true for a positive row id; a failure gives -1 and false. It
        // takes no lock or transaction, so callers supply those.
        ContentValues cv = new ContentValues();
        cv.put("novelId", novelInfo.getNovelID());
        cv.put("name", novelInfo.getName());
        cv.put("cover", novelInfo.getCover());
        cv.put("explain", novelInfo.getExplain());
        cv.put("type", novelInfo.getType());
        cv.put("playCount", novelInfo.getPlayCount());
        cv.put("picture", novelInfo.getPicture());
        cv.put("introduce", novelInfo.getIntroduce());
        cv.put("isPublished", novelInfo.getIsPublished());
        cv.put("isFinish", novelInfo.getIsFinish());
        cv.put("chapterUpTime", novelInfo.getChapterUpTime());
        cv.put("chapterCount", novelInfo.getChapterCount());
        // Tags are stored as JSON text, which the readers parse back with JSONArray.
        cv.put("tag", novelInfo.getTagJson());
        cv.put("lastUpChapterName", novelInfo.getLastUpChapterName());
        cv.put("lastUpChapterIdx", novelInfo.getLastUpChapterIdx());
        return db.replace("NovelInfo", null, cv) > 0;
    }

    /**
     * 替换掉小说的章节列表信息
     */
    public boolean updateChapterList(int novelId, ArrayList<ChapterInfo> chapterInfos) {
        // Stores a novel's chapter list under the write lock, creating both tables before the
        // transaction. Inside it, every buy row for the novel is deleted and rebuilt only from
        // chapters marked bought, and each chapter is replaced in the chapter table. Chapters
        // missing from the list keep their old rows, while bought chapters missing from it lose
        // their buy rows. An empty list clears the buy rows and returns true.
        boolean isInst = false;
        boolean inTransaction = false;
        Lock mReadLock = null;
        SQLiteDatabase db = null;
        try {
            mReadLock = lockWrite();
            db = helper.getWritableDatabase();
            String chapterInfoTabName = TabUtil.getChapterInfoTabName(novelId);
            createTabIfNeed(db, chapterInfoTabName, TabUtil.buildChapterInfoTabSql(novelId));
            //更新chapterBuyRecord表
            String chapterBuyRecordTabName = TabUtil.getChapterBuyRecordTabName(BaseConfig.user().getUserId(), novelId);
            createTabIfNeed(db, chapterBuyRecordTabName, TabUtil.buildChapterBuyRecordTabSql(BaseConfig.user().getUserId(), novelId));
            db.beginTransaction();
            inTransaction = true;
            try {
                // An empty where clause makes SQLiteDatabase.delete remove every row, so a
                // purchase saved by insertNovelChapterBuyRecord survives only if this list marks
                // that chapter bought.
                db.delete(chapterBuyRecordTabName, "", null);
                for (ChapterInfo chapterInfo : chapterInfos) {
                    ContentValues cv = new ContentValues();
                    cv.put("chapterId", chapterInfo.getChapterIdx());
                    cv.put("chapterName", chapterInfo.getName());
                    cv.put("amount", chapterInfo.getAmount());
                    cv.put("previousChapterIdx", chapterInfo.getPreviousChapterIdx());
                    cv.put("nextChapterIdx", chapterInfo.getNextChapterIdx());
                    cv.put("isPublished", chapterInfo.getIsPublished());
                    cv.put("isAbnormal", chapterInfo.getIsAbnormal());
                    cv.put("lyric", chapterInfo.getLyric());
                    cv.put("audio", chapterInfo.getAudio());
                    cv.put("playTime", chapterInfo.getPlayTime());
                    db.replace(chapterInfoTabName, null, cv);
                    //更新购买状态表信息
                    if (chapterInfo.isBuy()) {
                        ContentValues cvUpdate = new ContentValues();
                        cvUpdate.put("chapterId", chapterInfo.getChapterIdx());
                        // Bought chapters get the current time as buyTime, not their original
                        // purchase time.
                        cvUpdate.put("buyTime", TimeFormat.getServerTimeByLocal());
                        db.replace(chapterBuyRecordTabName, null, cvUpdate);
                    }
                }
                isInst = true;
            } catch (Exception e) {
                BuglyManager.report(new Exception("sqlite exception", e));
            }
            if (isInst) {
                db.setTransactionSuccessful();
            }
        } finally {
            if (db != null && inTransaction) {
                // An IllegalStateException from endTransaction is reported rather than thrown, so
                // the write lock below is still released.
                try {
                    db.endTransaction();
                } catch (IllegalStateException e) {
                    BuglyManager.report(new Exception("throwIfNoTransaction:" + isInst, e));
                }
            }
            if (mReadLock != null) {
                mReadLock.unlock();
            }
        }
        return isInst;
    }

    /**
     * 添加章节购买记录
     *
     * @param novelId 小说ID
     * @param entity  购买记录
     */
    public boolean insertNovelChapterBuyRecord(int novelId, ChapterBuyRecordEntity entity) {
        // Adds or overwrites one chapter's buy row for the current user, creating the table first
        // and taking no lock. A later updateChapterList call rebuilds this table and drops the row
        // unless that list marks the chapter bought.
        boolean isInst = false;
        SQLiteDatabase db = helper.getWritableDatabase();
        String chapterBuyRecordTabName = TabUtil.getChapterBuyRecordTabName(BaseConfig.user().getUserId(), novelId);
        createTabIfNeed(db, chapterBuyRecordTabName, TabUtil.buildChapterBuyRecordTabSql(BaseConfig.user().getUserId(), novelId));
        ContentValues values = new ContentValues();
        values.put("chapterId", entity.getChapterId());
        values.put("buyTime", entity.getTime());
        isInst = db.replace(chapterBuyRecordTabName, null, values) > 0;
        return isInst;
    }

    /**
     * 查询小说的章节列表
     */
    public ArrayList<ChapterInfo> getChapterList(int novelId) {
        // Returns the novel's chapters with their bought flag, or an empty list when the chapter
        // table does not exist yet. It holds the read lock throughout, so it waits for a running
        // updateChapterList and does not read its half-written list; the nested read lock inside
        // queryTabExit is allowed because the lock is reentrant.
        ArrayList<ChapterInfo> chapterInfoList = new ArrayList<>();
        Lock mReadLock = null;
        SQLiteDatabase db = null;
        try {
            mReadLock = lockRead();
            db = helper.getWritableDatabase();
            String tabName = TabUtil.getChapterInfoTabName(novelId);
            if (queryTabExit(db, tabName)) {
                //查询chapterBuyRecord表是否存在，不存在，创建
                String chapterBuyRecordTabName = TabUtil.getChapterBuyRecordTabName(BaseConfig.user().getUserId(), novelId);
                createTabIfNeed(db, chapterBuyRecordTabName, TabUtil.buildChapterBuyRecordTabSql(BaseConfig.user().getUserId(), novelId));
                // The left join keeps chapters without a buy row, with buyTime NULL. There is no
                // ORDER BY, so rows come back in the order SQLite scans the chapter table.
                Cursor cursor = db.rawQuery("SELECT * FROM " + tabName + "  LEFT JOIN " + chapterBuyRecordTabName + " on ( " + tabName + ".chapterId = " + chapterBuyRecordTabName + ".chapterId )", null);
                while (cursor.moveToNext()) {
                    ChapterInfo chapterInfo = new ChapterInfo();
                    // Column 0 is the chapter table's first column, read as the chapter id; the
                    // name chapterId would be ambiguous because the buy table has one too.
                    chapterInfo.setChapterIdx(cursor.getInt(0));
                    chapterInfo.setName(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("chapterName"))));
                    chapterInfo.setAmount(cursor.getInt(cursor.getColumnIndex("amount")));
                    chapterInfo.setAudio(cursor.getString(cursor.getColumnIndex("audio")));
                    chapterInfo.setIsPublished(cursor.getInt(cursor.getColumnIndex("isPublished")));
                    chapterInfo.setIsAbnormal(cursor.getInt(cursor.getColumnIndex("isAbnormal")));
                    chapterInfo.setPlayTime(cursor.getInt(cursor.getColumnIndex("playTime")));
                    chapterInfo.setLyric(cursor.getString(cursor.getColumnIndex("lyric")));
                    chapterInfo.setNextChapterIdx(cursor.getInt(cursor.getColumnIndex("nextChapterIdx")));
                    chapterInfo.setPreviousChapterIdx(cursor.getInt(cursor.getColumnIndex("previousChapterIdx")));
                    // A buyTime greater than 0 marks the chapter bought (1); any other value gives
                    // 0.
                    chapterInfo.setIsBuy(cursor.getInt(cursor.getColumnIndex("buyTime")) > 0 ? 1 : 0);
                    chapterInfoList.add(chapterInfo);
                }
                cursor.close();
            }
        } catch (SQLiteDatabaseLockedException e) {
            // 数据库被锁定时返回已读取的部分
        } finally {
            if (mReadLock != null) {
                mReadLock.unlock();
            }
        }
        return chapterInfoList;
    }

    /**
     * 查询小说的章节信息
     */
    public ChapterInfo getChapterInfoById(int novelId, int chapterId) {
        // Looks up one chapter with its bought flag, taking no lock beyond the read lock inside
        // queryTabExit. Returns null when the chapter table is missing or has no row with this
        // chapterId; the buy table is created even then.
        ChapterInfo chapterInfo = null;
        SQLiteDatabase db = helper.getWritableDatabase();
        String chapterInfoTabName = TabUtil.getChapterInfoTabName(novelId);
        String chapterBuyRecordTabName = TabUtil.getChapterBuyRecordTabName(BaseConfig.user().getUserId(), novelId);
        createTabIfNeed(db, chapterBuyRecordTabName, TabUtil.buildChapterBuyRecordTabSql(BaseConfig.user().getUserId(), novelId));
        if (queryTabExit(db, TabUtil.getChapterInfoTabName(novelId))) {
            Cursor cursor = db.rawQuery("SELECT * FROM " + chapterInfoTabName + "  LEFT JOIN " + chapterBuyRecordTabName + " on (" + chapterInfoTabName + ".chapterId = " + chapterBuyRecordTabName + ".chapterId )  WHERE " + chapterInfoTabName + ".chapterId = " + chapterId, null);
            while (cursor.moveToNext()) {
                chapterInfo = new ChapterInfo();
                chapterInfo.setChapterIdx(cursor.getInt(0));
                chapterInfo.setName(MultiLanguageString.buildMultiLanguageByString(cursor.getString(cursor.getColumnIndex("chapterName"))));
                chapterInfo.setAmount(cursor.getInt(cursor.getColumnIndex("amount")));
                chapterInfo.setAudio(cursor.getString(cursor.getColumnIndex("audio")));
                chapterInfo.setIsPublished(cursor.getInt(cursor.getColumnIndex("isPublished")));
                chapterInfo.setIsAbnormal(cursor.getInt(cursor.getColumnIndex("isAbnormal")));
                chapterInfo.setPlayTime(cursor.getInt(cursor.getColumnIndex("playTime")));
                chapterInfo.setLyric(cursor.getString(cursor.getColumnIndex("lyric")));
                chapterInfo.setNextChapterIdx(cursor.getInt(cursor.getColumnIndex("nextChapterIdx")));
                chapterInfo.setPreviousChapterIdx(cursor.getInt(cursor.getColumnIndex("previousChapterIdx")));

                chapterInfo.setIsBuy(cursor.getInt(cursor.getColumnIndex("buyTime")) > 0 ? 1 : 0);
            }
            cursor.close();
        }
        return chapterInfo;
    }


    /**
     * 创建表
     */
    private void createTabIfNeed(SQLiteDatabase db, String tabName, String sql) {
        // Runs the given CREATE statement only when sqlite_master has no entry for the name. The
        // check and the create are separate steps, so a table made in between makes execSQL fail;
        // that and any other SQLException is only logged, and callers carry on as if the table
        // exists.
        if (!queryTabExit(db, tabName)) {
            try {
                db.execSQL(sql);
            } catch (SQLException e) {
                LogUtil.d(TAG, "create tab error-->:" + sql + "\n " + e.getMessage());
            }
        }
    }

    //查看表是否存在
    private boolean queryTabExit(SQLiteDatabase db, String tabName) {
        // Looks in sqlite_master for a row whose tbl_name equals the name, under the read lock, so
        // the check waits while another thread holds the write lock. The name is spliced into the
        // SQL between single quotes, so TabUtil names must not contain one. An SQLException is
        // reported and gives false, which makes createTabIfNeed try the create.
        boolean isExit = false;
        Lock mReadLock = null;
        Cursor cursor = null;
        try {
            mReadLock = lockRead();
            cursor = db.rawQuery("SELECT * FROM sqlite_master  WHERE tbl_name = '" + tabName + "'", null);
            isExit = cursor.moveToNext();
        } catch (SQLException e) {
            BuglyManager.report(new Exception("SQLException:" + isExit, e));
            return false;
        } finally {
            if (mReadLock != null) {
                mReadLock.unlock();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExit;
    }

    /**
     * 清空搜索记录
     */
    public void clearUserSearchRecord() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deletes all of the current user's search rows, with the user id bound as a parameter.
        db.delete("SearchRecord", "userId=?", new String[]{BaseConfig.user().getUserId()});
    }

    /**
     * 查询搜索记录
     */
    public ArrayList<SearchRecordInfo> getUserSearchRecord() {
        // Returns at most the 20 newest search rows of the current user by operateTime, so keys
        // refreshed by updateSearchRecordTimeById come first.
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM SearchRecord WHERE userId ="
                + BaseConfig.user().getUserId() + " ORDER BY operateTime DESC LIMIT 20", null);
        ArrayList<SearchRecordInfo> searchRecordInfos = new ArrayList<>();
        while (cursor.moveToNext()) {
            SearchRecordInfo searchInfo = new SearchRecordInfo();
            searchInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
            searchInfo.setKey(cursor.getString(cursor.getColumnIndex("key")));
            searchInfo.setOperateTime(cursor.getInt(cursor.getColumnIndex("operateTime")));
            searchInfo.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            searchRecordInfos.add(searchInfo);
        }
        cursor.close();
        return searchRecordInfos;
    }

    /**
     * 更新搜索记录时间
     */
    public void updateSearchRecordTimeById(int id) {
        // Sets one search row's operateTime to now so the next getUserSearchRecord lists it first;
        // an unknown id changes nothing.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("operateTime", TimeFormat.getServerTimeByLocal());
        db.update("SearchRecord", values, "id=?", new String[]{id + ""});
    }

    /**
     * Finds the current user's search row for an exact key, or null. The key is bound as a
     * parameter and the column is written as "key" in double quotes so SQLite reads it as a column
     * name rather than a keyword; if several rows share the key, only the first one returned is
     * used.
     */
    public SearchRecordInfo selectSearchRecordByKey(String key) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("operateTime", TimeFormat.getServerTimeByLocal());
        Cursor cursor = db.rawQuery(" SELECT * FROM SearchRecord  WHERE \"key\" = ?"
                + " AND userId = " + BaseConfig.user().getUserId(), new String[]{key});
        SearchRecordInfo searchInfo = null;
        if (cursor.moveToNext()) {
            searchInfo = new SearchRecordInfo();
            searchInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
            searchInfo.setKey(cursor.getString(cursor.getColumnIndex("key")));
            searchInfo.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            searchInfo.setOperateTime(cursor.getInt(cursor.getColumnIndex("operateTime")));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return searchInfo;
    }


    /**
     * 插入搜索记录
     */
    public boolean insertSearchRecord(SearchRecordInfo searchRecordInfo) {
        // Inserts the record as given, using its own user id and operateTime rather than the
        // current user's; a null record gives false, and insert's -1 on failure also gives false.
        boolean isInst = false;
        if (searchRecordInfo == null)
            return isInst;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("key", searchRecordInfo.getKey());
        values.put("userId", searchRecordInfo.getUserId());
        values.put("operateTime", searchRecordInfo.getOperateTime());
        isInst = db.insert("SearchRecord", null, values) > 0;
        return isInst;
    }


    /**
     * Collects the current user's chapter reading rows still flagged isSync = 0, ordered by
     * novelId. The table is not created here, so it must already exist, for example from an
     * earlier updateNovelRecordInfo call; rawQuery on a missing table throws.
     */
    public ArrayList<ChapterReadRecordEntity> getNotSyncRecordList() {
        ArrayList<ChapterReadRecordEntity> list = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        String tab = TabUtil.getNovelChapterReadRecordTabName(BaseConfig.user().getUserId());
        Cursor cursor = db.rawQuery("SELECT * FROM " + tab + "  WHERE  isSync = 0 ORDER BY novelId", null);
        while (cursor.moveToNext()) {
            ChapterReadRecordEntity entity = new ChapterReadRecordEntity();
            entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
            entity.setNovelId(cursor.getInt(cursor.getColumnIndex("novelId")));
            entity.setChapterId(cursor.getInt(cursor.getColumnIndex("chapterId")));
            entity.setReadTime(cursor.getInt(cursor.getColumnIndex("readTime")));
            entity.setIsSync(cursor.getInt(cursor.getColumnIndex("isSync")));
            list.add(entity);
        }
        cursor.close();
        return list;
    }


    /**
     * 更新章节阅读记录标志
     */
    public void resetOffLineRecordFlag() {
        // Flips every isSync = 0 row in the current user's chapter reading table to 1 under the
        // write lock. It does not limit itself to the rows getNotSyncRecordList returned, so rows
        // set to 0 between the two calls are flagged as well. An SQLException, such as one for a
        // missing table, is reported and swallowed.
        Lock mReadLock = null;
        try {
            mReadLock = lockWrite();
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("isSync", "1");
            db.update(TabUtil.getNovelChapterReadRecordTabName(BaseConfig.user().getUserId()), values, "isSync =?", new String[]{"0"});
        } catch (SQLException e) {
            BuglyManager.report(new Exception("SQLException:", e));
        } finally {
            if (mReadLock != null) {
                mReadLock.unlock();
            }
        }
    }

    /**
     * 下架小说信息
     */
    public void offLineNovel(String novelIds) {
        // Marks the given novels unpublished, which hides them from getCollectionList. The input
        // is a comma-separated id list; each id is trimmed and bound to its own placeholder, so
        // "3, 7" becomes novelId in (?,?) with arguments 3 and 7.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isPublished", "0");
        String[] ids = novelIds.split(",");
        StringBuilder args = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ids[i].trim();
            args.append(i == 0 ? "?" : ",?");
        }
        db.update("NovelInfo", values, "novelId in (" + args + ")", ids);
        LogUtil.d(TAG, "offLineNovel->:" + novelIds);
    }

    /**
     * 查询该小说最后一次阅读的章节信息
     */
    public SimpleNovelRecordEntity getNovelLastReadChapterInfo(int novelID) {
        // Returns the current user's reading row for the novel, or null when there is none; if
        // several rows match, the last one read wins. The reading table is not created here, so
        // calling this before any method that creates it makes rawQuery throw.
        SQLiteDatabase db = helper.getReadableDatabase();
        String tabName = TabUtil.getNovelReadRecordTabName(BaseConfig.user().getUserId());
        // The id is compared as quoted text, which SQLite converts to a number when the novelId
        // column has numeric affinity.
        String sql = "SELECT * FROM " + tabName + " WHERE novelId='" + novelID + "'";
        SimpleNovelRecordEntity recordEntity = null;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            recordEntity = new SimpleNovelRecordEntity();
            recordEntity.setNovelId(cursor.getInt(cursor.getColumnIndex("novelId")));
            recordEntity.setLastReadTime(cursor.getLong(cursor.getColumnIndex("lastReadTime")));
            recordEntity.setLastReadChapterId(cursor.getInt(cursor.getColumnIndex("lastReadChapterId")));
            recordEntity.setLastReadChapterName(cursor.getString(cursor.getColumnIndex("lastReadChapterName")));
            recordEntity.setLastReadChapterProgress(cursor.getInt(cursor.getColumnIndex("lastReadChapterProgress")));
            recordEntity.setLastReadChapterMaxProgress(cursor.getInt(cursor.getColumnIndex("lastReadChapterMaxProgress")));
            recordEntity.setLastReadNewestChapterId(cursor.getInt(cursor.getColumnIndex("lastReadNewestChapterId")));
            recordEntity.setNextChapterIdx(cursor.getInt(cursor.getColumnIndex("nextChapterIdx")));
            recordEntity.setPreviousChapterIdx(cursor.getInt(cursor.getColumnIndex("previousChapterIdx")));
        }
        cursor.close();
        return recordEntity;
    }
}
