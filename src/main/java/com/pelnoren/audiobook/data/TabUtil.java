/*
 * Holds the column names of each local table as string constants and builds CREATE TABLE
 * statements from them. Four tables are shared and are built together by buildCommonTabCreateSql,
 * which the open helper runs when the database is first created. The other tables exist per book
 * or per user: their names add a novel id and/or a user id as a suffix, and each has its own build
 * method rather than being part of the common list. Queries that use these constants follow any
 * rename made here.
 */
package com.pelnoren.audiobook.data;

import java.util.ArrayList;

/*
 * TabUtil 封装表创建，字段名等
 * */
public class TabUtil {
    /*
     * SearchRecordTab 表字段常量接口
     * */
    interface SearchRecordTab {
        /**
         * Search history rows hold a key and a userId. The id is numbered by SQLite, and
         * operateTime falls back to 0.
         */
        String TabName = "SearchRecord";
        String id = "id";
        String key = "key";
        String userId = "userId";
        String operateTime = "operateTime";
    }

    /*
     * GoodsInfoTab 表字段名常量接口
     * */
    interface GoodsInfoTab {
        String TabName = "GoodsInfo";
        String id = "id";
        String _TRANSACTION = "_TRANSACTION";
        String user = "user";
        String create_time = "create_time";
        String payload = "payload";
        String product_id = "product_id";
        String type = "type";
        String purchase_time = "purchase_time";
        String purchase_id = "purchase_id";
        String purchase = "purchase";
        String purchase_sing = "purchase_sing";
        String consume_time = "consume_time";
        String report_time = "report_time";
        String remark = "remark";
        String filter = "filter";
    }

    /**
     * Columns of the NovelInfo table, which is keyed by novelId, so it holds at most one row per
     * book.
     */
    interface NovelInfoTab {
        String TabName = "NovelInfo";
        String novelId = "novelId";
        String name = "name";
        String cover = "cover";
        String explain = "explain";
        String type = "type";
        String playCount = "playCount";
        String picture = "picture";
        String introduce = "introduce";
        String isPublished = "isPublished";
        String isFinish = "isFinish";
        String chapterUpTime = "chapterUpTime";
        String chapterCount = "chapterCount";
        String tag = "tag";
        String lastUpChapterIdx = "lastUpChapterIdx";
        String lastUpChapterName = "lastUpChapterName";
    }

    /**
     * 公共表的建表语句
     */
    static ArrayList<String> buildCommonTabCreateSql() {
        // The statements are added in the order GoodsInfo, NovelInfo, SearchRecord, Collection,
        // and the open helper executes them in that order.
        ArrayList<String> tabNames = new ArrayList<>();
        /*
         * 用户选购的商品记录
         * */
        String goodsInfoTab = "CREATE TABLE `" + GoodsInfoTab.TabName + "`" +
                " ('" + GoodsInfoTab.id + "` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "'" + GoodsInfoTab._TRANSACTION + "` TEXT," +
                "'" + GoodsInfoTab.user + "` TEXT," +
                "'" + GoodsInfoTab.create_time + "` INTEGER NOT NULL," +
                "'" + GoodsInfoTab.payload + " `" + " TEXT," +
                "'" + GoodsInfoTab.product_id + " ` TEXT," +
                "'" + GoodsInfoTab.type + " ` INTEGER NOT NULL DEFAULT 0," +
                "'" + GoodsInfoTab.purchase_time + " ` INTEGER NOT NULL DEFAULT 0," +
                "'" + GoodsInfoTab.purchase_id + " ` TEXT," +
                "'" + GoodsInfoTab.purchase + " ` TEXT," +
                "'" + GoodsInfoTab.purchase_sing + " `" + " TEXT," +
                "'" + GoodsInfoTab.consume_time + " ` INTEGER NOT NULL DEFAULT 0," +
                "'" + GoodsInfoTab.report_time + " ` INTEGER NOT NULL DEFAULT 0," +
                "'" + GoodsInfoTab.remark + (" ` TEXT," +
                "'" + GoodsInfoTab.filter + " ` INTEGER NOT NULL DEFAULT 0);");
        // Inserts into GoodsInfo must always set create_time, since it is NOT NULL with no
        // default. The other NOT NULL integer columns fall back to 0.
        tabNames.add(goodsInfoTab);

        /*
        * 书籍信息表
        * */
        String novelInfoTab = "CREATE TABLE '" +
                NovelInfoTab.TabName + "' (" +
                "'" + NovelInfoTab.novelId + "' INTEGER NOT NULL," +
                "'" + NovelInfoTab.name + "' TEXT," +
                "'" + NovelInfoTab.cover + "' TEXT," +
                "'" + NovelInfoTab.explain + "' TEXT," +
                "'" + NovelInfoTab.type + "' INTEGER NOT NULL," +
                "'" + NovelInfoTab.playCount + "' TEXT," +
                "'" + NovelInfoTab.picture + "' TEXT," +
                "'" + NovelInfoTab.introduce + "' TEXT," +
                "'" + NovelInfoTab.isPublished + "' INTEGER NOT NULL," +
                "'" + NovelInfoTab.isFinish + "' INTEGER NOT NULL," +
                "'" + NovelInfoTab.chapterUpTime + "' INTEGER NOT NULL," +
                "'" + NovelInfoTab.chapterCount + "' TEXT," +
                "'" + NovelInfoTab.tag + "' TEXT," +
                "'" + NovelInfoTab.lastUpChapterName + "' TEXT," +
                "'" + NovelInfoTab.lastUpChapterIdx + "' INTEGER NOT NULL," +
                "PRIMARY KEY ('" + NovelInfoTab.novelId + "'));";
        // In NovelInfo, novelId, type, isPublished, isFinish, chapterUpTime and lastUpChapterIdx
        // are NOT NULL with no default, so an insert that omits any of them fails. playCount and
        // chapterCount are stored as TEXT.
        tabNames.add(novelInfoTab);


        /*
         * 搜索记录表
         * */
        String searchRecordTab = "CREATE TABLE '" +
                SearchRecordTab.TabName + "' (" +
                "'" + SearchRecordTab.id + "'  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0," +
                "'" + SearchRecordTab.key + "'  TEXT," +
                "'" + SearchRecordTab.userId + "'  TEXT," +
                "'" + SearchRecordTab.operateTime + "'  INTEGER NOT NULL DEFAULT 0" +
                ");";
        // AUTOINCREMENT makes SQLite hand out ids that are not reused, even after rows are
        // deleted.
        tabNames.add(searchRecordTab);

        String collectionTab = "CREATE TABLE '" +
                Collection.TabName + "' (" +
                "'" + Collection.id + "'  INTEGER NOT NULL," +
                "'" + Collection.userId + "'  INTEGER NOT NULL," +
                "'" + Collection.novelId + "'  INTEGER NOT NULL," +
                "'" + Collection.actionTime + "'  INTEGER NOT NULL," +
                "PRIMARY KEY ('" + Collection.id + "'))";
        // This statement already includes actionTime, matching schema version 2. Databases created
        // at version 1 get the column from the helper's onUpgrade, so a column added here for new
        // installs needs a matching upgrade step for existing ones.
        tabNames.add(collectionTab);

        return tabNames;
    }

    /**
     * Columns of a per-book chapter table. It has no TabName because getChapterInfoTabName builds
     * the name.
     */
    interface ChapterInfoTab {
        String chapterId = "chapterId";
        String chapterName = "chapterName";
        String amount = "amount";
        String audio = "audio";
        String isPublished = "isPublished";
        String isAbnormal = "isAbnormal";
        String playTime = "playTime";
        String lyric = "lyric";
        String nextChapterIdx = "nextChapterIdx";
        String previousChapterIdx = "previousChapterIdx";
    }

    /**
     * Builds one book's chapter table keyed by chapterId; for example, novelId 42 yields CREATE
     * TABLE 'ChapterInfo_42'. Only chapterId is NOT NULL, so every other column may be left empty.
     */
    public static String buildChapterInfoTabSql(int novelId) {
        String chapterInfoTab = "CREATE TABLE '" + getChapterInfoTabName(novelId) + "' (" +
                "'" + ChapterInfoTab.chapterId + "' INTEGER NOT NULL," +
                "'" + ChapterInfoTab.chapterName + "' TEXT," +
                "'" + ChapterInfoTab.amount + "' INTEGER," +
                "'" + ChapterInfoTab.audio + "' TEXT," +
                "'" + ChapterInfoTab.isPublished + "' INTEGER," +
                "'" + ChapterInfoTab.isAbnormal + "' INTEGER," +
                "'" + ChapterInfoTab.playTime + "' INTEGER," +
                "'" + ChapterInfoTab.lyric + "' TEXT," +
                "'" + ChapterInfoTab.nextChapterIdx + "' INTEGER," +
                "'" + ChapterInfoTab.previousChapterIdx + "' INTEGER," +
                "PRIMARY KEY ('" + ChapterInfoTab.chapterId + "'));";

        return chapterInfoTab;
    }

    /**
     * Columns of a purchased-chapters table, with one table per user and book.
     */
    interface ChapterBuyRecord {
        String chapterId = "chapterId";
        String buyTime = "buyTime";
    }

    /**
     * For example, userId "u7" with novelId 42 gives ChapterBuyRecord_u7_42. A null userId is
     * joined as the text null.
     */
    static String getChapterBuyRecordTabName(String userId, int novelId) {
        return "ChapterBuyRecord_" + userId + "_" + novelId;
    }

    /**
     * chapterId is the primary key, so a chapter can appear at most once per user and book, and
     * both columns are required.
     */
    public static String buildChapterBuyRecordTabSql(String userId, int novelId) {

        String chapterBuyRecordTab = "CREATE TABLE '" + getChapterBuyRecordTabName(userId, novelId) + "' (" +
                "'" + ChapterBuyRecord.chapterId + "' INTEGER NOT NULL," +
                "'" + ChapterBuyRecord.buyTime + "' INTEGER NOT NULL," +
                " PRIMARY KEY ('" + ChapterBuyRecord.chapterId + "'));";

        return chapterBuyRecordTab;
    }

    /**
     * These column names are public, unlike most of the other column interfaces, so code outside
     * the package can refer to them.
     */
    public interface ChapterReadRecord {
        String id = "id";
        String novelId = "novelId";
        String chapterId = "chapterId";
        String readTime = "readTime";
        String isSync = "isSync";
    }

    /**
     * Builds one table per user, keyed by id rather than chapterId, so the schema allows several
     * rows for the same novel and chapter.
     */
    static String buildChapterReadRecordTabSql(String userId) {

        String chapterReadRecordTab = "CREATE TABLE '" + getNovelChapterReadRecordTabName(userId) + "' (" +
                "'" + ChapterReadRecord.id + "' INTEGER NOT NULL," +
                "'" + ChapterReadRecord.novelId + "' INTEGER NOT NULL," +
                "'" + ChapterReadRecord.chapterId + "' INTEGER NOT NULL," +
                "'" + ChapterReadRecord.readTime + "' INTEGER," +
                "'" + ChapterReadRecord.isSync + "' INTEGER," +
                "PRIMARY KEY ('" + ChapterReadRecord.id + "'));";

        return chapterReadRecordTab;
    }

    /**
     * TabName is only a prefix; getNovelReadRecordTabName appends the user id to it.
     */
    public interface NovelReadRecord {
        String TabName = "NovelReadRecord";
        String novelId = "novelId";
        String lastReadTime = "lastReadTime";
        String lastReadChapterId = "lastReadChapterId";
        String lastReadChapterName = "lastReadChapterName";
        String lastReadChapterProgress = "lastReadChapterProgress";
        String lastReadChapterMaxProgress = "lastReadChapterMaxProgress";
        String lastReadNewestChapterId = "lastReadNewestChapterId";
        String nextChapterIdx = "nextChapterIdx";
        String previousChapterIdx = "previousChapterIdx";
    }

    /**
     * The table is keyed by novelId, so each user's table holds at most one row per book. A plain
     * insert for a book that already has a row fails.
     */
    static String buildNovelReadRecordTabSql(String userId) {

        String novelReadRecordTab = "CREATE TABLE '" + getNovelReadRecordTabName(userId) + "' (" +
                "'" + NovelReadRecord.novelId + "' INTEGER NOT NULL," +
                "'" + NovelReadRecord.lastReadTime + "' INTEGER," +
                "'" + NovelReadRecord.lastReadChapterId + "' INTEGER," +
                "'" + NovelReadRecord.lastReadChapterName + "' TEXT," +
                "'" + NovelReadRecord.lastReadChapterProgress + "' INTEGER," +
                "'" + NovelReadRecord.lastReadChapterMaxProgress + "' INTEGER," +
                "'" + NovelReadRecord.lastReadNewestChapterId + "' INTEGER," +
                "'" + NovelReadRecord.nextChapterIdx + "' INTEGER," +
                "'" + NovelReadRecord.previousChapterIdx + "' INTEGER," +
                "PRIMARY KEY ('" + NovelReadRecord.novelId + "' ASC));";

        return novelReadRecordTab;
    }

    /**
     * For example, userId "u7" gives NovelReadRecord_u7.
     */
    static String getNovelReadRecordTabName(String userId) {
        return NovelReadRecord.TabName + "_" + userId;
    }

    /**
     * For example, userId "u7" gives ChapterReadRecord_u7.
     */
    static String getNovelChapterReadRecordTabName(String userId) {
        return "ChapterReadRecord_" + userId;
    }

    /**
     * For example, novelId 42 gives ChapterInfo_42, the same name that buildChapterInfoTabSql
     * creates.
     */
    static String getChapterInfoTabName(int novelId) {
        return "ChapterInfo_" + novelId;
    }

    /*
     * Collection 表字段名常量接口
     * */
    interface Collection {
        /**
         * Rows are keyed by id alone, so userId and novelId together are not unique in this table.
         */
        String TabName = "Collection";
        String id = "id";
        String userId = "userId";
        String novelId = "novelId";
        String actionTime = "actionTime";
    }

}
