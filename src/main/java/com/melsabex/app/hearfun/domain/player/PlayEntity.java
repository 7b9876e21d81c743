/*
 * Holds the current playback position (book name, detail URI, chapter and time) so it can be
 * passed between Android components as a Parcelable and saved as JSON in a history store.
 * writeToParcel and the private Parcel constructor must keep the same field order. persist and
 * unPersist both key the stored row by Md5Utils.md5Base36 of the book name, so they address the
 * same row only while curBookName is unchanged.
 */
package com.melsabex.app.hearfun.domain.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.domain.service.ServiceHolder;
import com.melsabex.app.hearfun.helper.GsonHolder;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.melsabex.app.hearfun.viewitem.SlidableViewItem;
import com.melsabex.assistant.sqlmap.ServiceException;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

import org.ixrotor.util.Md5Utils;

public class PlayEntity extends SlidableViewItem implements Parcelable, NotConfuseInterface {

	public static String ID = "id";
	public static String DATA = "data";

	@Expose
	private String curBookName;
	@Expose
	private String curBookDestailUri;
	@Expose
	private Chapter curChapter;
	@Expose
	private long curTime;

	/**
	 * CREATOR is the hook Android uses to rebuild entities from a Parcel; both of its creating
	 * paths end in the private constructor.
	 */
	public static final Creator<PlayEntity> CREATOR = new Creator<PlayEntity>() {
		public PlayEntity readPlayEntity(Parcel in) {
			return new PlayEntity(in);
		}

		public PlayEntity[] newPlayEntityArray(int size) {
			return new PlayEntity[size];
		}

		@Override
		public PlayEntity[] newArray(int size) {
			return newPlayEntityArray(size);
		}

		@Override
		public PlayEntity createFromParcel(Parcel source) {
			return readPlayEntity(source);
		}
	};

	public PlayEntity() {
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them; reordering either side would
	 * misread every later value.
	 */
	private PlayEntity(Parcel in) {
		curBookName = in.readString();
		curBookDestailUri = in.readString();
		curChapter = in.readParcelable(Chapter.class.getClassLoader());
		curTime = in.readLong();
	}

	public static PlayEntity createPlayEntity(final Chapter chapter) {
		PlayEntity curEntity = new PlayEntity();
		curEntity.setCurChapter(chapter);
		return curEntity;
	}

	/**
	 * Copies only the name and detail URL into the existing chapter object rather than replacing
	 * it; a null argument is ignored.
	 */
	public void copyChapterInformation(final Chapter chapter) {
		if (chapter != null) {
			this.curChapter.setName(chapter.getName());
			this.curChapter.setDetailUrl(chapter.getDetailUrl());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCurBookDetailUri() {
		return curBookDestailUri;
	}

	public String getCurBookName() {
		return curBookName;
	}

	public Chapter getCurChapter() {
		return curChapter;
	}

	/**
	 * Returns -1 when no chapter is set, and the two play URL getters below return an empty string
	 * in that case.
	 */
	public int getCurChapterIndex() {
		return curChapter != null ? curChapter.getIndex() : -1;
	}

	public String getCurPlayUrlLocal() {
		return curChapter != null ? curChapter.getLocalPlayUrl() : "";
	}

	public String getCurPlayUrlOnline() {
		return curChapter != null ? curChapter.getOnlinePlayUrl() : "";
	}

	public long getCurTime() {
		return curTime;
	}

	public boolean persist() {
		boolean ret = false;
		Map<String, String> input = new HashMap<String, String>();
		input.put(ID, Md5Utils.md5Base36(curBookName));
		input.put(DATA, GsonHolder.getInstance().getGson().toJson(this));

		try {
			ServiceHolder.getService().insert("listen_history.insert", input);
			ret = true;
		} catch (ServiceException e) {
			if (Logger.debug)
				e.printStackTrace();
		}
		return ret;
	}

	public void setCurBookDetailUri(String curBookDestailUri) {
		this.curBookDestailUri = curBookDestailUri;
	}

	public void setCurBookName(String curBookName) {
		this.curBookName = curBookName;
	}

	public void setCurChapter(Chapter curChapter) {
		this.curChapter = curChapter;
	}

	/**
	 * Like the other chapter setters, this does nothing when no chapter is set.
	 */
	@Deprecated
	public void setCurChapterIndex(int index) {
		if (this.curChapter != null) {
			this.curChapter.setIndex(index);
		}
	}

	public void setCurPlayUrlLocal(String url) {
		if (this.curChapter != null) {
			this.curChapter.setLocalPlayUrl(url);
		}
	}

	public void setCurPlayUrlOnline(String url) {
		if (this.curChapter != null) {
			this.curChapter.setOnlinePlayUrl(url);
		}
	}

	public void setCurTime(long curTime) {
		this.curTime = curTime;
	}

	/**
	 * Deletes by the same hashed id that persist inserts with; a service failure is reported as
	 * false.
	 */
	public boolean unPersist() {
		boolean ret = false;
		String id = Md5Utils.md5Base36(curBookName);
		try {
			ServiceHolder.getService().delete("listen_history.deleteById", id);
			ret = true;
		} catch (ServiceException e) {
			if (Logger.debug)
				e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The order here defines the parcel layout that the private constructor reads back.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.curBookName);
		parcel.writeString(this.curBookDestailUri);
		parcel.writeParcelable(this.curChapter, flags);
		parcel.writeLong(curTime);
	}

}
