/*
 * Row model for option lists: a text plus an icon id for each side, filled by copying from an
 * OptionBuilder in build().
 */
package com.melsabex.app.hearfun.viewitem;

import com.melsabex.assistant.dadapter.adapter.LegacyItem;

public class OptionItem extends LegacyItem {
	public int topIcon;
	public int rightIcon;
	public int bottomIcon;
	public int leftIcon;
	public String text;
	
	public OptionItem(){
	}
	
	public OptionItem applyBuilder(OptionBuilder builder){
		text = builder.text;
		leftIcon = builder.leftIcon;
		rightIcon = builder.rightIcon;
		topIcon = builder.topIcon;
		bottomIcon = builder.bottomIcon;
		return this;
	}
	
	/**
	 * Builder模式：使赋值顺序随意
	 */
	public static class OptionBuilder {
		/**
		 * Icons stay -1 unless a setter is called, and build copies the values unchanged. So new
		 * OptionBuilder("Save").build() has text "Save" and all four icons -1.
		 */
		private int topIcon = -1;
		private int rightIcon = -1;
		private int bottomIcon = -1;
		private int leftIcon = -1;
		/**
		 * The only constructor always replaces this default.
		 */
		private String text  = "";
		
		public OptionBuilder(String text ){
			this.text = text;
		}
		
		public OptionBuilder setTopIcon(int topIcon){
			this.topIcon = topIcon;
			return this;
		}
		
		public OptionBuilder setRightIcon(int rightIcon){
			this.rightIcon = rightIcon;
			return this;
		}
		
		public OptionBuilder setBottomIcon(int bottomIcon){
			this.bottomIcon = bottomIcon;
			return this;
		}
		
		public OptionBuilder setLeftIcon(int leftIcon){
			this.leftIcon = leftIcon;
			return this;
		}
		
		public OptionItem build(){
			return new OptionItem().applyBuilder(this);
		}
	}
}
