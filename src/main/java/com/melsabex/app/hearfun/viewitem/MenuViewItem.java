/*
 * Base for list items that supply a menu title through getMenu.
 */
package com.melsabex.app.hearfun.viewitem;

import com.melsabex.assistant.dadapter.adapter.LegacyItem;

public abstract class MenuViewItem extends LegacyItem{
	/**
	 * 获取菜单标题
	 */
	public abstract String getMenu();
}
