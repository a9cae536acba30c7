/*
 * A list-item model for the com.chad.library adapter, which asks each item for its type through
 * MultiItemEntity.getItemType. The type is fixed when the item is built and has no setter, while
 * the title, the TextView reference and the book strings are filled in afterwards through plain
 * setters.
 */
package com.pelnoren.audiobook.model;

import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class HomePageFragmentInfo implements MultiItemEntity {

    /**
     * Item type values 0 to 6 for the constructor; getItemType returns whatever int was passed,
     * checked against none of them.
     */
    public static final int TITLE_TYPE = 0;
    public static final int LINE_TYPE = 1;
    public static final int GRID_TYPE = 2;
    public static final int THREE_TYPE = 3;
    public static final int FOUR_TYPE = 4;
    public static final int FIVE_TYPE = 5;
    public static final int SEX_TYPE = 6;

    private int itemType;

    private String titile;
    /**
     * Holds a reference to a view, not a copy of its text.
     */
    private TextView textView;

    private String bookImg;
    private String bookName;
    private String bookNumb;
    private String bookDes;
    private String bookAuthor;

    public HomePageFragmentInfo(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getTitile() {
        return titile;
    }

    public void setTitile(String titile) {
        this.titile = titile;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public String getBookImg() {
        return bookImg;
    }

    public void setBookImg(String bookImg) {
        this.bookImg = bookImg;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookDes() {
        return bookDes;
    }

    public void setBookDes(String bookDes) {
        this.bookDes = bookDes;
    }

    public String getBookNumb() {
        return bookNumb;
    }

    public void setBookNumb(String bookNumb) {
        this.bookNumb = bookNumb;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }
}
