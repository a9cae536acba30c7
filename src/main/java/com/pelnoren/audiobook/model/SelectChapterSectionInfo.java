/*
 * Holds a start and an end catalog value, set once in the constructor and read back only through
 * getters.
 */
package com.pelnoren.audiobook.model;

public class SelectChapterSectionInfo {
    private int startCatalog;
    private int endCatalog;
    public SelectChapterSectionInfo(int startCatalog, int endCatalog) {
        this.startCatalog = startCatalog;
        this.endCatalog = endCatalog;
    }

    public int getStartCatalog() {
        return startCatalog;
    }

    public int getEndCatalog() {
        return endCatalog;
    }
}
