/*
 * Holds one audiobook's listing data, which Gson fills from the JSON keys named in each
 * @SerializedName, plus a chapter list that has no @Expose. detailUrl is the book's identity:
 * equals compares it and getBookUIID returns it. addChapter creates the list on first use, inserts
 * through CommonUtils.insertSorted with an index comparator, then sends an action through
 * ActionManager carrying that id.
 */
package com.melsabex.app.hearfun.domain.books;

import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.melsabex.app.hearfun.viewitem.SlidableViewItem;
import com.melsabex.assistant.mvcs.action.ActionManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.ixrotor.util.CommonUtils;

/**
 * @desc 书籍算是个大部头，可能包含多个章节
 */
public class Book extends SlidableViewItem implements NotConfuseInterface{
	
	@Expose @SerializedName("detailUrl")
	private String detailUrl;//图书详情页url地址，用于标识唯一图书
	@Expose @SerializedName("rank")
	private int rank;//排名
	@Expose @SerializedName("name")
	private String name;//图书名称
	@Expose @SerializedName("category")
	private String category;//图书分类
	@Expose @SerializedName("imgUrl")
	private String imgUrl;//图书封面
	@Expose @SerializedName("date")
	private String date;//最近更新时间
	@Expose @SerializedName("status")
	private String status;//状态
	@Expose @SerializedName("speaker")
	private String speaker;//主播
	@Expose @SerializedName("hot")
	private String hot;//热播数
	@Expose @SerializedName("profile")
	private String profile;//介绍
	@Expose @SerializedName("author")
	private String author;//原著作者
	
	/**
	 * Stays null until the first addChapter or setChapterList, which getChapterCount reports as 0;
	 * setChapterList stores the caller's list as given, without sorting.
	 */
	private List<Chapter> chapterList;

	public String section;
	
	/**
	 * Built on the first call to getChapterComparator and reused for every later insert.
	 */
	private Comparator<Chapter> mChapterComparator;

    /**
     * Orders chapters by ascending index through subtraction: indexes 3 and 5 give -2, so index 3
     * goes first; equal indexes give 0.
     */
    private Comparator getChapterComparator() {
        if (this.mChapterComparator == null) {
            this.mChapterComparator = new Comparator<Chapter>() {
                public int compareByIndex(Chapter chapter1, Chapter chapter2) {
                    return chapter1.getIndex() - chapter2.getIndex();
                }

				@Override
				public int compare(Chapter o1, Chapter o2) {
					return compareByIndex(o1, o2);
				}
            };
        }
        return this.mChapterComparator;
    }

    /**
     * The list must exist before inserting, hence the lazy creation; the action is sent after each
     * insert, with the book's detailUrl as its only argument object.
     */
    public void addChapter(Chapter chapter) {
        if(chapterList == null) {
            chapterList = new ArrayList<Chapter>();
        }
        CommonUtils.insertSorted(chapterList, chapter, getChapterComparator());
        ActionManager.getInstance().runAction(AppConstants.ActionKeys.TaskKeys.clientMessageTask, null, 17, 1, 211, new Object[]{getBookUIID()});
    }
	
	@Override
	public boolean equals(Object o) {
		boolean flag = false;
		if(detailUrl != null && o != null && o instanceof Book) {
			Book curOne = (Book)o;
			flag = detailUrl.equals(curOne.getDetailUrl());
		}
		return flag;
	}

	public String getAuthor() {
		return author;
	}
	
	/**
	 * Same value as getDetailUrl; it is the id that addChapter's action carries.
	 */
	public String getBookUIID() {
	    return detailUrl;
	}

	public String getCategory() {
		return category;
	}

	public int getChapterCount(){
		return chapterList == null ? 0 : chapterList.size();
	}
    public List<Chapter> getChapterList() {
        return chapterList;
    }

    public String getDate() {
		return date;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public String getHot() {
		return hot;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getName() {
		return name;
	}

	public String getProfile() {
		return profile;
	}

	public void persist() {}

	public int getRank() {
		return rank;
	}

	public String getSpeaker() {
		return speaker;
	}

	public String getStatus() {
		return status;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setCategory(String category) {
		this.category = category;
	}

    public void setChapterList(List<Chapter> chapterList) {
        this.chapterList = chapterList;
    }

    public void setDate(String date) {
		this.date = date;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setSpeaker(String speaker) {
		this.speaker = speaker;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void unPersist() {}
}
