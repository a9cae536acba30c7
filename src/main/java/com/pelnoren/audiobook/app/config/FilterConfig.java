/*
 * Integer constants for the book filters (book or audio, category, finish state) and for home tab
 * positions. Each filter group has its own IntDef annotation for compile-time checks, and a helper
 * maps a finish state to its label string resource.
 */
package com.pelnoren.audiobook.app.config;

import androidx.annotation.IntDef;

import com.pelnoren.audiobook.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface FilterConfig {
    int OTHER_FILTER_BOOK = 0;
    int OTHER_FILTER_AUDIO = 1;

    @IntDef(flag = true,
            value = {
                    OTHER_FILTER_BOOK,
                    OTHER_FILTER_AUDIO,
            })
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface OtherFilterDef {
    }


    /**
     * CATEGORY_ALL shares the value 0 with OTHER_FILTER_BOOK and HOME_VP_MAN; each group is its
     * own value space.
     */
    int CATEGORY_ALL = 0;
    int CATEGORY_MAN = 1;
    int CATEGORY_WOMAN = 2;
    int CATEGORY_AUDIO = 3;

    @IntDef(flag = true,
            value = {
                    CATEGORY_ALL,
                    CATEGORY_MAN,
                    CATEGORY_WOMAN,
                    CATEGORY_AUDIO,
            })
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface CategoryDef {
    }

    /**
     * -1 means the finish state is not filtered.
     */
    int FINISH_STATE_ALL = -1;
    int FINISH_STATE_UPDATE = 0;
    int FINISH_STATE_END = 1;

    @IntDef(flag = true,
            value = {
                    FINISH_STATE_ALL,
                    FINISH_STATE_UPDATE,
                    FINISH_STATE_END,
            })
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface FinishStateDef {
    }

    /**
     * 首页选项卡
     */

    int HOME_VP_MAN = 0;
    /**
     * Tab indices 0 to 2, in man, woman, audio order.
     */
    int HOME_VP_WOMAN = 1;
    int HOME_VP_AUDIO = 2;

    /**
     * Returns a string resource id, e.g. FINISH_STATE_END (1) gives classify_filter_finish_end.
     * Any value outside the three states gives 0, which is not a valid resource id, so check the
     * result before use.
     */
    public static  int getFinishStateStr(int finishState) {
        switch (finishState) {
            case FINISH_STATE_ALL:
                return R.string.classify_filter_all;
            case FINISH_STATE_UPDATE:
                return R.string.classify_filter_finish_no;
            case FINISH_STATE_END:
                return R.string.classify_filter_finish_end;
            default:
                return 0;
        }
    }
}
