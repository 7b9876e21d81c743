/*
 * Represents one chapter, which Gson fills from JSON keys and which Android passes between
 * components as a Parcelable. Its identity is detailUrl: equals and hashCode both rest on it, and
 * getLocalSavePath hashes it into the saved file name. state, isSelected and isCurPlaying carry no
 * @Expose and serve as in-memory UI flags; only isCurPlaying travels through a Parcel.
 */
package com.melsabex.app.hearfun.domain.books;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.ExtraKeys;
import com.melsabex.app.hearfun.config.Preferences;
import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.melsabex.app.hearfun.viewitem.SlidableViewItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * @desc 章节，实体类
 */
public class Chapter extends SlidableViewItem implements Parcelable, NotConfuseInterface{

	/**
	 * Values held in state; a new chapter starts at STATE_NORMAL.
	 */
	public static int STATE_NORMAL = 1;
	public static int STATE_EDIT = 2;
	
    /**
     * Lets Android rebuild chapters from a Parcel by delegating to the private Parcel constructor.
     */
    public static final Parcelable.Creator<Chapter> CREATOR = new Parcelable.Creator<Chapter>()
    {
        public Chapter createChapter(Parcel parcel)
        {
            return new Chapter(parcel);
        }

        public Chapter[] newChapterArray(int size)
        {
            return new Chapter[size];
        }

		@Override
		public Chapter createFromParcel(Parcel source) {
			return createChapter(source);
		}

		@Override
		public Chapter[] newArray(int size) {
			return newChapterArray(size);
		}
    };
	
	@Expose @SerializedName("chapter_name")
	private String name;//章节名称
	
	@Expose @SerializedName("chapter_play_url")
	private String onlinePlayUrl;//在线播放url
	
	@Expose @SerializedName("chapter_play_url_local")
	private String localPlayUrl;//本地章节文件url

    @Expose @SerializedName("chapter_index")
    private int index;//章节顺序

	@Expose @SerializedName("chapter_detail_url")
	private String detailUrl;//章节详情url，用于标识唯一章节
	
	private int state = STATE_NORMAL;
	private boolean isSelected = false;

    private boolean isCurPlaying = false;//章节是否正在播放

    public Chapter(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one side without
     * the other shifts every later value. state and isSelected are not read, so they return to
     * their defaults.
     */
    private Chapter(Parcel parcel)
    {
        name = parcel.readString();
        detailUrl = parcel.readString();
        onlinePlayUrl = parcel.readString();
        localPlayUrl = parcel.readString();
        index = parcel.readInt();
        isCurPlaying = parcel.readInt() == 1;
    }
    
    /**
     * 保存路径：[下载目录][bookName]_[chapterName][playUrl的hash].el
     */
    public static String getLocalSavePath(String bookName, String chapterName, String detailUrl) {
		// Example: a download path P, book "A/B" and chapter "C" give P + "A_B_C[h].el", where h
		// is detailUrl's hash; with no detailUrl the bracket is left out. A null name appends the
		// text "null".
		StringBuilder sb = new StringBuilder();
		sb.append(Preferences.getString(ExtraKeys.DownloadKeys.downloadSavePath, AppConstants.DirPaths.downloadDir));
		sb.append(toFileNamePart(bookName));
		sb.append("_");
		sb.append(toFileNamePart(chapterName));
		// The hash of the detail URL keeps files apart when names collide. It may be negative,
		// giving a bracket such as "[-123]".
		if(detailUrl != null) {
		    sb.append("[");
		    sb.append(detailUrl.hashCode());
		    sb.append("]");
		}
        sb.append(".el");
        return sb.toString();
    }

    /**
     * Swaps both slash kinds for underscores so a name cannot add directory levels to the path;
     * null passes through unchanged.
     */
    private static String toFileNamePart(String part) {
        return part == null ? null : part.replace('/', '_').replace('\\', '_');
    }
    
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean flag = false;
		if(detailUrl != null && o != null && o instanceof Chapter) {
			Chapter curOne = (Chapter)o;
			flag = detailUrl.equals(curOne.getDetailUrl());
		}
		return flag;
	}
	public String getDetailUrl() {
		return detailUrl;
	}

    public int getIndex() {
		return index;
	}
    public String getLocalPlayUrl() {
		return localPlayUrl;
	}
	public String getName() {
		return name;
	}
	public String getOnlinePlayUrl() {
		return onlinePlayUrl;
	}

	public int getState() {
		return state;
	}

	@Override
	public int hashCode() {
		return !TextUtils.isEmpty(detailUrl) ? detailUrl.hashCode() : super.hashCode();
	}

	public boolean isCurPlaying() {
        return isCurPlaying;
    }

    @Override
	public boolean isSelected() {
		return isSelected;
	}
    
    public void setCurPlaying(boolean isCurPlaying) {
        this.isCurPlaying = isCurPlaying;
    }

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setLocalPlayUrl(String localPlayUrl) {
		this.localPlayUrl = localPlayUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOnlinePlayUrl(String onlinePlayUrl) {
		this.onlinePlayUrl = onlinePlayUrl;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(name);
        parcel.writeString(detailUrl);
        parcel.writeString(onlinePlayUrl);
        parcel.writeString(localPlayUrl);
        parcel.writeInt(index);
        parcel.writeInt(isCurPlaying ? 1 : 0);
    }
}
