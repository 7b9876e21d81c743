/*
 * Groups a list of books under a title, and is created only through two factories. One makes a
 * weekly-recommendation group with a fixed string-resource title, no url and viewType 0. The other
 * makes a category group with viewType 1 that copies its name and url from a Category.
 */
package com.melsabex.app.hearfun.viewitem;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.domain.books.Category;
import com.melsabex.assistant.dadapter.adapter.LegacyItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mfday.but.persist.hearfun.R;

import java.util.List;

public class BookGroupViewItem extends LegacyItem {
	public static int TYPE_RECOMMEND = 1;
	public static int TYPE_CATEGORY = 2;
	public static BookGroupViewItem createRecommendGroup(List<Book> books){
		BookGroupViewItem item = new BookGroupViewItem();
		item.books = books;
		item.type = TYPE_RECOMMEND;
		item.title = MyApplication.getInstance().getResources().getString(R.string.hom_page_book_city_week_recommend_book_label);
		item.url = null;
		item.viewType = 0;
		return item;
	}
	
	public static BookGroupViewItem createCategoryGroup(List<Book> books , Category category){
		BookGroupViewItem item = new BookGroupViewItem();
		item.books = books;
		item.type = TYPE_CATEGORY;
		item.viewType = 1;
		// A null category leaves both title and url null.
		if(category != null){
			item.title = category.getName();
			item.url = category.getUrl();
		}
		return item;
	}
	
	/**
	 * Only books carries Gson annotations; type, title and url carry none.
	 */
	@Expose
	@SerializedName("books")
	public List<Book> books;
	
	public int type;
	
	public String title;
	
	public String url;
	
	public BookGroupViewItem(){
		super();
		// Group rows are marked non-clickable for the adapter.
		isClickable = false;
	}
}
