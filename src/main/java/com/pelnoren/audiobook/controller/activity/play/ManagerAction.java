/*
 * Defines the integer event codes that IPlayListener.onAction receives. Codes 1 to 7 cover novel
 * and chapter loading outcomes, and 8 to 13 cover playback state. The nested annotation limits
 * ints marked with it to these thirteen values, which lint checks at build time.
 */
package com.pelnoren.audiobook.controller.activity.play;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface ManagerAction {
    int UPDATE_NOVEL = 1;
    int LOADING_CHAPTER = 2;
    int UPDATE_CHAPTER = 3;
    int CHAPTER_NOT_BUG = 4;
    int CHAPTER_NOT_PUBLISHED = 5;
    int CHAPTER_ABNORMAL = 6;
    int LOADING_CHAPTER_ERROR = 7;
    //play/pause/stop
    int PLAY_PREPARED = 8;
    int PLAY_PLAYING = 9;
    int PLAY_PROGRESS = 10;
    int PLAY_PAUSE = 11;
    int PLAY_STOP = 12;
    int PLAY_ERROR = 13;

    /**
     * Adding a new constant also means listing it in this IntDef, or lint flags any use of it
     * where a ManagerActionType is expected.
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @IntDef(value = {
            ManagerAction.UPDATE_NOVEL
            , ManagerAction.LOADING_CHAPTER
            , ManagerAction.UPDATE_CHAPTER
            , ManagerAction.CHAPTER_NOT_BUG
            , ManagerAction.CHAPTER_NOT_PUBLISHED
            , ManagerAction.CHAPTER_ABNORMAL
            , ManagerAction.LOADING_CHAPTER_ERROR
            , ManagerAction.PLAY_PREPARED
            , ManagerAction.PLAY_PLAYING
            , ManagerAction.PLAY_PROGRESS
            , ManagerAction.PLAY_PAUSE
            , ManagerAction.PLAY_STOP
            , ManagerAction.PLAY_ERROR
    }
    )
    @interface ManagerActionType {
    }
}
