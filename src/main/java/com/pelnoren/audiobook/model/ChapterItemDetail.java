/*
 * Holds what the reader needs to draw one page: the chapter's identity, text, purchase state and
 * price, the page's place in the chapter, and the loading status. Identity, text, type and
 * recommendations are fixed at construction. Name, purchase state, amount, paging, status and the
 * last-chapter flag can change later as the chapter loads or is bought.
 */
package com.pelnoren.audiobook.model;

import java.util.List;

/**
 * One page of a chapter in the reader. type 0 is a text page, type 1 the recommendation page
 * after a chapter (it carries recommendData). status is the chapter's loading status (see
 * ReadAdapter: 0/1/4 loading, 2/5 failed, 3/6 shown).
 */
public class ChapterItemDetail {

    private final int chapterId;
    private String chapterName;
    private final String content;
    private boolean isBuy;
    private int amount;
    /** 1-based page number inside the chapter. */
    private int pageIndex;
    private int totalPage;
    private int status;
    private final int type;
    /**
     * Null on text pages made through the short constructor.
     */
    private final List<NovelInfo> recommendData;
    /**
     * Neither constructor sets this, so it stays false until setLastChapter is called.
     */
    private boolean isLastChapter;

    /**
     * Shortcut for a text page: type 0 and no recommendations.
     */
    public ChapterItemDetail(int chapterId, String chapterName, String content, boolean isBuy, int amount,
                             int pageIndex, int totalPage, int status) {
        this(chapterId, chapterName, content, isBuy, amount, pageIndex, totalPage, status, 0, null);
    }

    public ChapterItemDetail(int chapterId, String chapterName, String content, boolean isBuy, int amount,
                             int pageIndex, int totalPage, int status, int type, List<NovelInfo> recommendData) {
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.content = content;
        this.isBuy = isBuy;
        this.amount = amount;
        this.pageIndex = pageIndex;
        this.totalPage = totalPage;
        this.status = status;
        this.type = type;
        this.recommendData = recommendData;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getContent() {
        return content;
    }

    public boolean isBuy() {
        return isBuy;
    }

    public void setBuy(boolean buy) {
        isBuy = buy;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public List<NovelInfo> getRecommendData() {
        return recommendData;
    }

    public boolean isLastChapter() {
        return isLastChapter;
    }

    public void setLastChapter(boolean lastChapter) {
        isLastChapter = lastChapter;
    }

    /**
     * True on the last page of its chapter.
     */
    public boolean isEndPage() {
        // Compares with >= rather than equality: page 5 of totalPage 5 is the end, and so is any
        // page when totalPage is 0.
        return pageIndex >= totalPage;
    }
}
