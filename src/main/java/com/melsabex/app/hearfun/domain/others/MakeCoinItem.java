/*
 * Holds the fixed text, id and action type of one earn-coins row for the list adapter.
 */
package com.melsabex.app.hearfun.domain.others;

import com.melsabex.assistant.dadapter.core.AdapterItem;

/**
 * A row of the earn-coins list. type 1 opens offer wall id, 2 shares (id 1 QQ, 2 WeChat), 3 is the
 * lucky reward (id 5).
 */
public class MakeCoinItem extends AdapterItem {
	private String title;
	private String subTitle;
	private int id;
	private int type;

	public MakeCoinItem(String title, String subTitle, int id) {
		// Without a type the row defaults to 1, so this constructor makes offer-wall rows.
		this(title, subTitle, id, 1);
	}

	public MakeCoinItem(String title, String subTitle, int id, int type) {
		this.title = title;
		this.subTitle = subTitle;
		this.id = id;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}
}
