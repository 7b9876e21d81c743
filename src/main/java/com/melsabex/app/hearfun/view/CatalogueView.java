/*
 * Shows a vertical column of single-line, end-ellipsized text items inside a book-sized box with
 * the book background, centered horizontally. setItemCount creates the item views. setItemData
 * fills one item by index and stores its data object as the view's tag. A click on an item reports
 * that view and its tag to the registered ItemClickListener. Items must exist before data is set,
 * because setItemData does nothing while none have been created.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mfday.but.persist.hearfun.R;

public class CatalogueView extends RelativeLayout implements View.OnClickListener{
	
	private TextView[] items;
	
	private int itemWidth;
	private int itemHeight;
	
	private LinearLayout container;
	
	public CatalogueView(Context context) {
		super(context);
		
		initView();
	}

	public CatalogueView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}
	
	/**
	 * The box reuses the book tile image dimensions, so it has the same size as a BookView cover.
	 */
	private void initView(){
		
		itemWidth = this.getResources().getDimensionPixelSize(R.dimen.bookcity_book_item_img_width);
		itemHeight = this.getResources().getDimensionPixelSize(R.dimen.bookcity_book_item_img_height);
		
		LinearLayout container = new LinearLayout(getContext());
		LayoutParams containerLp = new LayoutParams(itemWidth, itemHeight);
		containerLp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundResource(R.drawable.book_bg);
		
		this.addView(container, containerLp);
		
		this.container = container;
	}

	/**
	 * Each item is appended to the container in creation order, so its array index equals its
	 * vertical position; this view receives its clicks.
	 */
	private TextView createItemView() {

		TextView itemTextView = new TextView(getContext());
		itemTextView.setSingleLine(true);

		itemTextView.setEllipsize(TextUtils.TruncateAt.END);
		itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.getResources().getDimension(R.dimen.main_text_size_small));
		itemTextView.setTextColor(this.getResources().getColorStateList(R.color.text_color_light_black_selector));
		
		itemTextView.setOnClickListener(this);

		LayoutParams itemTextLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		itemTextLp.setMargins(5, 5, 5, 5);

		container.addView(itemTextView, itemTextLp);
		
		return itemTextView;
	}
	
	/**
	 * Only a positive count creates views; zero or a negative count leaves the existing items
	 * untouched.
	 */
	public void setItemCount(int count){
		
		if(count > 0){
			items = new TextView[count];
			for(int i = 0;i < count;i++){
				items[i] = createItemView();
			}
		}
		
	}
	
	public void setItemData(int index, Object itemData, String itemShowData){
		if(items != null){
			// Indexes past the end are ignored and negative ones are clamped to 0, so index -3
			// fills the first item.
			if(index > items.length -1){
				return;
			}
			index = Math.max(0, index);
			TextView itemTextView = items[index];
			itemTextView.setText(itemShowData);
			// This tag is what onClick later hands back as itemData.
			itemTextView.setTag(itemData);
			
		}
	}

	@Override
	public void onClick(View v) {
		
		// v is always one of the item views, since createItemView is the only place this listener
		// is attached.
		if(itemClickCallback != null){
			itemClickCallback.onItemClick(v, v.getTag());
		}
	}

	private ItemClickListener itemClickCallback;
	
	public void setItemClickListener(ItemClickListener itemClickCallback){
		this.itemClickCallback = itemClickCallback;
	}
	
	public static interface ItemClickListener{
		void onItemClick(View itemView, Object itemData);
	}
	
}
