/*
 * List item identified by a key string, with an index and a selected flag.
 */
package com.melsabex.app.hearfun.viewitem;

import com.melsabex.assistant.dadapter.adapter.LegacyItem;

public class KeyedViewItem extends LegacyItem {
	public String key;
	public int index;
	public boolean selected;// 是否被选中
	
	public KeyedViewItem(){
		super();
	}
	public KeyedViewItem(String key, int index,boolean selected){
		this.key = key;
		this.index = index;
		this.selected = selected;
	}
	@Override
	public boolean equals(Object obj) {
		boolean rtn = false;
		// Equality compares keys only: two items with the same key, or both with null keys, are
		// equal whatever their index or selected flag.
		if (obj != null && obj instanceof KeyedViewItem) {
			KeyedViewItem o = (KeyedViewItem) obj;
			if (o.key != null) {
				rtn = o.key.equals(key);
			} else if (o.key == key) {
				rtn = true;
			}
		}
		return rtn;
	}
	@Override
	public int hashCode() {
		if (key != null) {
			return key.hashCode();
		} else {
			return super.hashCode();
		}
	}
}
