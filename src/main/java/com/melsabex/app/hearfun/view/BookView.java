/*
 * Builds a book tile in code. A fixed-size frame holds a center-cropped cover image with a
 * selector mask view stacked on top. The frame is centered horizontally, with a caption below it
 * aligned to the frame's left and right edges. Sizes come from dimension resources unless XML
 * attributes override them. The frame and mask duplicate parent state, so pressing the tile
 * switches the mask's selector, and setDuplicateParentStateEnabled also shows or hides the mask.
 * loadImage passes the cover view to the image helper.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsabex.app.hearfun.helper.ImageLoaderHelper;
import com.melsabex.assistant.imageloader.core.RecycledImageView;
import com.mfday.but.persist.hearfun.R;

public class BookView extends RelativeLayout{
	
	private RecycledImageView bookImg;
	private View maskView;
	private TextView bookInfo;
	private  int imgWidth;
	private  int imgHeight;

	public BookView(Context context) {
		super(context);
		initView(context, null);
	}

	public BookView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
		
	}

	public BookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);

	}
	
	/**
	 * Every constructor calls this; attrs is null only for the code-only constructor, and then
	 * only resource defaults apply. The getters, loadImage and the setters work on the child
	 * references stored here.
	 */
	private void initView(Context context, AttributeSet attrs){

		// Read before the attributes so getDimensionPixelSize can fall back to these values when
		// bookViewWidth or bookViewHeight is not given.
		imgWidth = this.getResources().getDimensionPixelSize(R.dimen.bookcity_book_item_img_width);
		imgHeight = this.getResources().getDimensionPixelSize(R.dimen.bookcity_book_item_img_height);
		
		Drawable layoutBackground = null, maskViewBgDrawable = null, bookImageDrawable = null;
		if(attrs != null){
			// styleable indices: 2 layout background, 1 book image, 4 width, 3 height
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BookView);
			layoutBackground = typedArray.getDrawable(R.styleable.BookView_bookLayoutBackground);
			bookImageDrawable = typedArray.getDrawable(R.styleable.BookView_bookImage);
			imgWidth = typedArray.getDimensionPixelSize(R.styleable.BookView_bookViewWidth, imgWidth);
			imgHeight = typedArray.getDimensionPixelSize(R.styleable.BookView_bookViewHeight, imgHeight);
			// Recycled right after the last read; nothing is read from the array afterwards.
			typedArray.recycle();
		}
		
		// The mask has no attribute of its own; it uses a selector, so it reacts to the pressed
		// state.
		if(maskViewBgDrawable == null){
			maskViewBgDrawable = this.getResources().getDrawable(R.drawable.maskview_clicked_selector);
		}
		
		if(layoutBackground == null){
			layoutBackground = this.getResources().getDrawable(R.drawable.book_bg);
		}

		// book img and maskview
		LayoutParams imgLayoutParam = new LayoutParams(imgWidth, imgHeight);
		FrameLayout imgLayout = new FrameLayout(getContext());
		// The caption's BELOW and ALIGN_LEFT/ALIGN_RIGHT rules refer to this id, so RelativeLayout
		// needs it to place the caption under the frame.
		imgLayout.setId(R.id.id_book_img_layout);
		imgLayout.setBackgroundDrawable(layoutBackground);
		// The frame takes this tile's pressed state, and the mask in turn copies the frame's
		// state, which is what drives the mask selector.
		imgLayout.setDuplicateParentStateEnabled(true);
		
		RecycledImageView imageView = new RecycledImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if(bookImageDrawable != null){
			imageView.setImageDrawable(bookImageDrawable);
		}
		FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(imgWidth, imgHeight);
		imgLayout.addView(imageView, imgParams);
		// Stored so loadImage and getBookImgIv act on the same view that is displayed.
		bookImg = imageView;
		
		View maskView = new View(getContext());
		maskView.setBackgroundDrawable(maskViewBgDrawable);
		maskView.setDuplicateParentStateEnabled(true);
		this.maskView = maskView;
		// Added after the image at the same size, so it is drawn over the cover.
		imgLayout.addView(maskView, new FrameLayout.LayoutParams(imgWidth, imgHeight));
		
		imgLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		addView(imgLayout, imgLayoutParam);
		
		TextView itemTextView = new TextView(getContext());
		itemTextView.setGravity(Gravity.CENTER);
		itemTextView.setTextColor(this.getResources().getColor(R.color.main_text_color_light_black));
		itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.getResources().getDimension(R.dimen.main_text_size_small));
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.BELOW, imgLayout.getId());
		textParams.addRule(RelativeLayout.ALIGN_LEFT,imgLayout.getId());
		textParams.addRule(RelativeLayout.ALIGN_RIGHT,imgLayout.getId());
		addView(itemTextView, textParams);
		bookInfo = itemTextView;
		
	}
	
	
	public void loadImage(String tag, String url, String fileName, boolean needTrim){
		// Does nothing without a cover view; tag, url, fileName and needTrim go unchanged to
		// ImageLoaderHelper.displayImage.
		if(null != bookImg){
		
			ImageLoaderHelper.displayImage(tag, bookImg, url, fileName, needTrim);
		
		}
	}
	
	public RecycledImageView getBookImgIv(){
		
		return bookImg;
		
	}
	
	public TextView getBookInfoTv(){
		
		return bookInfo;
		
	}
	
	public void setBookInfo(String text){
		if(null != bookInfo){
			bookInfo.setText(text);
		}
	}
	
	/**
	 * Takes a View visibility constant such as View.GONE and applies it to the caption.
	 */
	public void setBookInfoTvVisible(int visible){
		if(bookInfo != null){
			bookInfo.setVisibility(visible);
		}
	}
	
	@Override
	public void setDuplicateParentStateEnabled(boolean enabled) {
		
		// maskView is null until initView has built it, so an earlier call only updates the flag.
		// true shows the mask; false hides it with INVISIBLE, so it keeps its layout space.
		if(maskView != null){
			if(enabled == true){
				maskView.setVisibility(View.VISIBLE);
			}else{
				maskView.setVisibility(View.INVISIBLE);
			}
		}
		
		// Still forwarded, so the tile itself also copies its own parent's state when this is
		// enabled.
		super.setDuplicateParentStateEnabled(enabled);
	}
	
}
