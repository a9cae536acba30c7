/*
 * Groups integer codes with an Android @IntDef annotation for each set, so lint can flag an int
 * outside the set wherever that annotation is applied. The sets cover rank types and periods, home
 * list item types, chapter states, recommendation layouts, novel kinds, read actions, view
 * contexts and float-window kinds. Three static helpers turn codes into other values:
 * getRankPeriodString and getNovelType return resource ids, and getNovelTypeByInt maps a raw int
 * to a novel-kind code. Both resource helpers return 0 when no case matches, so callers must treat
 * 0 as "no resource".
 */
package com.pelnoren.audiobook.model;

import android.content.Context;

import androidx.annotation.IntDef;

import com.pelnoren.audiobook.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 *
 * 描述：小说相关配置
 */
public interface NovelConfig {
    /**
     * 榜单类型
     */
    int RANK_TYPE_HOT = 0;
    @RankTypeDef
    int RANK_TYPE_RECOMMEND = 1;

    /**
     * Lint accepts only 0 and 1 where RankTypeDef annotates a field, a method return or a
     * parameter; local variables are not in the target list.
     */
    @IntDef({RANK_TYPE_HOT, RANK_TYPE_RECOMMEND})
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    @interface RankTypeDef {

    }

    /**
     * 榜单时间
     */
    int RANK_PERIOD_TOTAL = 0;
    @RankPeriodDef
    int RANK_PERIOD_MONTH = 1;
    @RankPeriodDef
    int RANK_PERIOD_WEEK = 2;

    @IntDef({RANK_PERIOD_TOTAL, RANK_PERIOD_MONTH, RANK_PERIOD_WEEK})
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    @interface RankPeriodDef {

    }


    /**
     * Returns a string resource id, not the text itself. A rankPeriod outside 0..2 matches no case
     * and leaves stringResId at 0, which a caller must check before resolving it.
     */
    static int getRankPeriodString(Context context, @RankPeriodDef int rankPeriod) {
        int stringResId = 0;
        switch (rankPeriod) {
            case RANK_PERIOD_TOTAL:
                stringResId = R.string.rank_total_list;
                break;
            case RANK_PERIOD_MONTH:
                stringResId = R.string.rank_month_list;
                break;
            case RANK_PERIOD_WEEK:
                stringResId = R.string.rank_week_list;
                break;
        }
        return stringResId;
    }


    // 首页数据类型
    int Item_View_TYPE_1 = 1;
    /**
     * Home item codes start at 1 and run without gaps to 12. A new code needs a value not already
     * taken and must also be added to IHomeItemViewTypeDef, or lint will reject it at annotated
     * sites.
     */
    int Item_View_TYPE_BANNER = 2;
    int ITEM_VIEW_TYPE_TITLE = 3;
    int ITEM_VIEW_TYPE_GIRD_4 = 4;
    int Item_View_TYPE_4 = 5;
    int ITEM_VIEW_TYPE_GIRD_2 = 6;
    int Item_View_TYPE_6 = 7;
    int Item_View_TYPE_7 = 8;
    int Item_View_TYPE_8 = 9;
    int Item_View_TYPE_9 = 10;
    int Item_View_TYPE_10 = 11;
    int Item_View_TYPE_11 = 12;

    /**
     * Lists all twelve home item codes; the order inside the braces does not matter to IntDef.
     */
    @IntDef({Item_View_TYPE_1
            , Item_View_TYPE_BANNER
            , ITEM_VIEW_TYPE_GIRD_4
            , Item_View_TYPE_4
            , ITEM_VIEW_TYPE_GIRD_2
            , Item_View_TYPE_6
            , Item_View_TYPE_7
            , Item_View_TYPE_8
            , Item_View_TYPE_9
            , Item_View_TYPE_10
            , Item_View_TYPE_11
            , ITEM_VIEW_TYPE_TITLE})
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    @interface IHomeItemViewTypeDef {

    }

    /**
     * 听书章节状态
     */
    // 章节未加载
    int NOVEL_CHAPTER_STATUS_NONE = 0;
    // 章节加载中
    @NovelChapterStatusDef
    int NOVEL_CHAPTER_STATUS_LOADING = 1;
    // 章节加载失败
    @NovelChapterStatusDef
    int NOVEL_CHAPTER_STATUS_FAILED = 2;
    // 章节数据加载成功
    @NovelChapterStatusDef
    int NOVEL_CHAPTER_STATUS_SUCCESS = 3;
    // 章节文件下载中
    @NovelChapterStatusDef
    int NOVEL_CHAPTER_STATUS_DOWNLOADING = 4;
    // 章节文件下载失败
    @NovelChapterStatusDef
    int NOVEL_CHAPTER_STATUS_DOWNLOADING_FAILED = 5;
    // 章节下架
    @NovelChapterStatusDef
    int NOVEL_CHAPTER_STATUS_OFF_SHELF = 6;

    /**
     * There are seven chapter states, 0 to 6. Data loading (1 to 3) and file downloading (4 to 5)
     * each have their own failure code, and 6 marks a chapter taken off the shelf.
     */
    @IntDef({NOVEL_CHAPTER_STATUS_NONE
            , NOVEL_CHAPTER_STATUS_LOADING
            , NOVEL_CHAPTER_STATUS_FAILED
            , NOVEL_CHAPTER_STATUS_SUCCESS
            , NOVEL_CHAPTER_STATUS_DOWNLOADING
            , NOVEL_CHAPTER_STATUS_DOWNLOADING_FAILED
            , NOVEL_CHAPTER_STATUS_OFF_SHELF})
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    @interface NovelChapterStatusDef {

    }


    // 推荐主题列表类型
    int RECOMMEND_TYPE_ONE = 0;
    @IRecommendTypeDef
    int RECOMMEND_TYPE_TWO = 1;
    @IRecommendTypeDef
    int RECOMMEND_TYPE_THREE = 2;
    @IRecommendTypeDef
    int RECOMMEND_TYPE_FOUR = 3;
    @IRecommendTypeDef
    int RECOMMEND_TYPE_FIVE = 4;
    @IRecommendTypeDef
    int RECOMMEND_TYPE_SIX = 5;

    /**
     * Recommendation layout codes are zero-based, 0 to 5, unlike the home item codes, which start
     * at 1.
     */
    @IntDef({RECOMMEND_TYPE_ONE, RECOMMEND_TYPE_TWO, RECOMMEND_TYPE_THREE, RECOMMEND_TYPE_FOUR, RECOMMEND_TYPE_FIVE, RECOMMEND_TYPE_SIX})
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    @interface IRecommendTypeDef {

    }

    /**
     * 有声小说
     */
    int NOVEL_TYPE_AUDIO = 0;
    /**
     * 文本小说
     */
    @NovelTypedef
    int NOVEL_TYPE_TEXT = 1;
    /**
     * 加号
     */
    @NovelTypedef
    int NOVEL_TYPE_ADD_BOOK = -2;
    /**
     * 默认初始值
     */
    @NovelTypedef
    int NOVEL_TYPE_UNKNOWN = -1;

    /**
     * Novel kinds use negative values for entries that are not books: -2 for the add-book
     * placeholder and -1 as the unset default. That leaves 0 and 1 for audio and text works.
     */
    @IntDef({NOVEL_TYPE_AUDIO, NOVEL_TYPE_TEXT, NOVEL_TYPE_ADD_BOOK, NOVEL_TYPE_UNKNOWN})
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    @interface NovelTypedef {

    }

    /**
     * 获取对应的icon图标
     */
    public static int getNovelType(int readType, @NovelViewTypedef int viewType, int isFavorite) {
        int resId = 0;
        // Only audio works (readType 0) take the first branch. Every other readType, including
        // text (1), add-book (-2) and unknown (-1), gets the reading icons.
        if (readType == NovelConfig.NOVEL_TYPE_AUDIO) {
            // viewType NOVEL_VIEW_TYPE_LISTEN (3), or any unlisted value, matches no case and
            // leaves resId at 0.
            switch (viewType) {
                case NOVEL_VIEW_TYPE_LIB:// 馆藏
                    resId = R.drawable.label_voice;
                    break;
                case NOVEL_VIEW_TYPE_COMMON_LIST:// 章节列表
                    // isFavorite == 3 selects the white-background variant, and any other value
                    // gets the default icon. For example, readType 0, viewType 1 and isFavorite 3
                    // yield public_details_voice2.
                    if (isFavorite == 3) {
                        resId = R.drawable.public_details_voice2; // 白色背景图
                    } else {
                        resId = R.drawable.public_details_voice;
                    }
                    break;
                case NOVEL_VIEW_TYPE_DETAIL:// 作品详情
                    resId = R.drawable.book_listen;
                    break;

            }
        } else {
            switch (viewType) {
                // Non-audio works have no library-view icon, so this case returns 0.
                case NovelConfig.NOVEL_VIEW_TYPE_LIB:
                    break;
                case NovelConfig.NOVEL_VIEW_TYPE_COMMON_LIST:// 章节列表
                    if (isFavorite == 3) {
                        resId = R.drawable.public_details_read2; // 白色背景图
                    } else {
                        resId = R.drawable.public_details_read;
                    }
                    break;
                case NovelConfig.NOVEL_VIEW_TYPE_DETAIL://作品详情
                    resId = R.drawable.book_read;
                    break;
            }
        }
        return resId;

    }

    /**
     * 获取对应的type类型
     *
     * @param intType 类型
     */
    @NovelTypedef
    static int getNovelTypeByInt(int intType) {
        // Starts from NOVEL_TYPE_UNKNOWN, so any int other than 0, 1 or -2 maps to -1. For
        // example, 5 returns -1, and -1 itself also falls through to -1.
        int type = NOVEL_TYPE_UNKNOWN;
        switch (intType) {
            case 0:
                type = NovelConfig.NOVEL_TYPE_AUDIO;
                break;
            case -2:
                type = NovelConfig.NOVEL_TYPE_ADD_BOOK;
                break;
            case 1:
                type = NovelConfig.NOVEL_TYPE_TEXT;
                break;
        }
        return type;
    }

    /**
     * 执行行为
     */
    int READ_TYPE_NORMAL = 0;//正常阅读行为
    @ReadTypeDef
    int READ_TYPE_BOOK_AD = 1;//阅读广告

    /**
     * Read action codes: 0 for normal reading and 1 for reading an in-book ad.
     */
    @IntDef({READ_TYPE_NORMAL, READ_TYPE_BOOK_AD})
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    @interface ReadTypeDef {
    }

    /**
     * View context codes; getNovelType takes them as viewType to choose between the library,
     * chapter list and detail icons.
     */
    int NOVEL_VIEW_TYPE_LIB = 0;//书城
    @NovelViewTypedef
    int NOVEL_VIEW_TYPE_COMMON_LIST = 1;//章节列表
    @NovelViewTypedef
    int NOVEL_VIEW_TYPE_DETAIL = 2;//详情页
    @NovelViewTypedef
    int NOVEL_VIEW_TYPE_LISTEN = 3;//听书

    /**
     * Unlike the other annotations here, this one may also be placed on constructors.
     */
    @IntDef({NOVEL_VIEW_TYPE_LIB, NOVEL_VIEW_TYPE_COMMON_LIST, NOVEL_VIEW_TYPE_DETAIL, NOVEL_VIEW_TYPE_LISTEN})
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.CONSTRUCTOR})
    @interface NovelViewTypedef {
    }

    /**
     * 浮窗类型
     */
    int FLOAT_WINDOW_BOOK_BOY = 1;
    @FloatWindowTypeDef
    int FLOAT_WINDOW_BOOK_GIRL = 2;
    @FloatWindowTypeDef
    int FLOAT_WINDOW_BOOK_LISTEN = 3;
    @FloatWindowTypeDef
    int FLOAT_WINDOW_BOOK_LIB = 4;
    @FloatWindowTypeDef
    int FLOAT_WINDOW_BOOK_HISTORY = 5;
    @FloatWindowTypeDef
    int FLOAT_WINDOW_BOOK_READ = 6;

    /**
     * Float-window codes run from 1 to 6; 0 is not in the set.
     */
    @IntDef({FLOAT_WINDOW_BOOK_BOY, FLOAT_WINDOW_BOOK_GIRL, FLOAT_WINDOW_BOOK_LISTEN, FLOAT_WINDOW_BOOK_LIB, FLOAT_WINDOW_BOOK_HISTORY, FLOAT_WINDOW_BOOK_READ})
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    @interface FloatWindowTypeDef {

    }
}
