/*
 * Holds paging and sort parameters and can travel between Android components as a Parcelable.
 * Pages count from 1 and hold mPageCount items each, and the index getters turn the page into a
 * half-open item range. The sort field travels with a direction that getOrder renders as text.
 */
package com.melsabex.app.hearfun.domain.http;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.google.gson.annotations.Expose;

/**
 * @desc 分页参数
 */
public class BasePage implements Parcelable, NotConfuseInterface {

    public static final Parcelable.Creator<BasePage> CREATOR = new Parcelable.Creator<BasePage>() {

        public BasePage createBasePage(Parcel parcel) {
            return new BasePage(parcel);
        }

        public BasePage[] newBasePageArray(int size) {
            return new BasePage[size];
        }

        @Override
        public BasePage createFromParcel(Parcel source) {
            return createBasePage(source);
        }

        @Override
        public BasePage[] newArray(int size) {
            return newBasePageArray(size);
        }
    };

    /**
     * Counts from 1; values below 1 make getPageStartIndex return 0.
     */
    @Expose
    protected int mPage = 1;// 当前页码

    @Expose
    protected int mPageCount = 10;// 每页数量

    @Expose
    protected boolean isDesc = false;// true-desc,false-asc

    @Expose
    protected String mSort;// 排序字段

    @Expose
    protected boolean hasNext = true;

    public BasePage() {
        super();
    }

    /**
     * Reads in the same order that writeToParcel writes: page, page size, sort, then the two
     * flags.
     */
    private BasePage(Parcel parcel) {
        this.mPage = parcel.readInt();
        this.mPageCount = parcel.readInt();
        this.mSort = parcel.readString();
        this.isDesc = parcel.readInt() == 1;
        this.hasNext = parcel.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Maps isDesc to the direction word "desc" or "asc".
     */
    public String getOrder() {
        return isDesc ? "desc" : "asc";
    }
    
    /**
     * 第i页（从1开始）的结束位置：i*pc
     */
    public int getPageEndIndex() {
        int endIndex = mPage * mPageCount;
        return endIndex;
    }

    /**
     * 第i页（从1开始）的起始位置：(i-1)*pc
     */
    public int getPageStartIndex() {
        // max keeps page 0 or below from going negative: page 1 gives 0, page 3 with 10 per page
        // gives 20, page 0 gives 0.
        int pageStart = (Math.max(0, mPage - 1)) * mPageCount;
        return pageStart;
    }

    public int getmPage() {
        return this.mPage;
    }

    public int getmPageCount() {
        return this.mPageCount;
    }

    public String getmSort() {
        return this.mSort;
    }

    public boolean isDesc() {
        return this.isDesc;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setDesc(boolean isDesc) {
        this.isDesc = isDesc;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void setmPage(int mPage) {
        this.mPage = mPage;
    }

    public void setmPageCount(int mPageCount) {
        this.mPageCount = mPageCount;
    }

    public void setmSort(String mSort) {
        this.mSort = mSort;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.mPage);
        parcel.writeInt(this.mPageCount);
        parcel.writeString(this.mSort);
        // false is written as -1, and the constructor's == 1 test still reads it back as false.
        parcel.writeInt(this.isDesc ? 1 : -1);
        parcel.writeInt(this.hasNext ? 1 : -1);
    }
}
