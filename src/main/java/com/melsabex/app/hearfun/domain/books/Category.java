/*
 * Menu item for one book category, which Gson fills from the JSON keys categoryImg, categoryUrl
 * and categoryName; its name doubles as the menu label.
 */
package com.melsabex.app.hearfun.domain.books;

import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.melsabex.app.hearfun.viewitem.MenuViewItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Category extends MenuViewItem implements NotConfuseInterface{
	@Expose
	@SerializedName("categoryImg")
	private String imgUri;
	@Expose 
	@SerializedName("categoryUrl")
	private String url;
	@Expose
	@SerializedName("categoryName")
	private String name;
	
	public String getImgUri() {
		return imgUri;
	}
	
	/**
	 * Supplies MenuViewItem's label, so setName also changes the menu text shown.
	 */
	@Override
    public String getMenu() {
        return name;
    }
	
	public String getName() {
		return name;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setImgUri(String imgUri) {
		this.imgUri = imgUri;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
}
