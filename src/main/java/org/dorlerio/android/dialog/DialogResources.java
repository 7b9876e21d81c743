/*
 * Fixed integer identifiers for the library's layouts, views, drawables, dimensions, styles and
 * attributes, grouped by resource kind into nested constant classes. DialogController uses these
 * constants, such as the default ed_alert_dialog layout and the panel view ids, in place of
 * resource lookups by name. Each value must match the id of the same resource in the built app. If
 * it does not, findViewById returns null and getDimension throws Resources.NotFoundException.
 */
package org.dorlerio.android.dialog;

/**
 * 资源标识符
 */
public final class DialogResources {

	/**
	 * Style ids for the plain, progress and edit dialog themes.
	 */
	public static final class StyleIds {
		public static final int easy_dialog_style1 = 2131689865;
		public static final int easy_dialog_style_progress = 2131689866;
		public static final int easy_edit_dialog_style1 = 2131689867;
	}

	public static final class MipmapIds {
		public static final int ed_ic_title_def = 2131492864;
	}

	/**
	 * Attribute arrays paired with index constants. Each index is a position in the array declared
	 * above it, so the two must stay in the same order.
	 */
	public static final class StyleableIds {

		/**
		 * Three attributes; ExpandEditText_maxCharCount is 2, which selects the third entry.
		 */
		public static final int[] ExpandEditText = new int[] { 2130968740, 2130968741, 2130968785 };
		public static final int ExpandEditText_isShowClearButton = 0;
		public static final int ExpandEditText_isShowEmptyAnimation = 1;
		public static final int ExpandEditText_maxCharCount = 2;

		/**
		 * Ten attributes, with the indices below running from 0 to 9 in this order.
		 */
		public static final int[] ProgressWheel = new int[] { 2130968773, 2130968774, 2130968775, 2130968776,
				2130968777, 2130968778, 2130968779, 2130968780, 2130968781, 2130968782 };
		public static final int ProgressWheel_matProg_barColor = 0;
		public static final int ProgressWheel_matProg_barSpinCycleTime = 1;
		public static final int ProgressWheel_matProg_barWidth = 2;
		public static final int ProgressWheel_matProg_circleRadius = 3;
		public static final int ProgressWheel_matProg_fillRadius = 4;
		public static final int ProgressWheel_matProg_linearProgress = 5;
		public static final int ProgressWheel_matProg_progressIndeterminate = 6;
		public static final int ProgressWheel_matProg_rimColor = 7;
		public static final int ProgressWheel_matProg_rimWidth = 8;
		public static final int ProgressWheel_matProg_spinSpeed = 9;

	}

	/**
	 * ed_alert_dialog is the default layout, and ed_select_dialog_singlechoice is the row layout
	 * for single-choice lists.
	 */
	public static final class LayoutIds {
		public static final int ed_alert_dialog = 2131427399;
		public static final int ed_easy_calendar_gridview_item = 2131427400;
		public static final int ed_easy_progress_dialog = 2131427401;
		public static final int ed_edit_dialog = 2131427402;
		public static final int ed_list_dialog = 2131427403;
		public static final int ed_list_dialog_nobutton = 2131427404;
		public static final int ed_select_dialog_multichoice = 2131427405;
		public static final int ed_select_dialog_singlechoice = 2131427406;
	}

	/**
	 * Ids of views that DialogController finds inside the loaded layout. A layout lacking
	 * topPanel, buttonPanel, line or contentPanel makes the matching step skip or hide that part.
	 */
	public static final class ViewIds {

		public static final int buttonPanel = 2131296340;
		public static final int chiness_date_tv = 2131296354;
		public static final int contentPanel = 2131296360;
		public static final int date_tv = 2131296371;
		public static final int iconImageView = 2131296439;
		public static final int line = 2131296460;
		public static final int listView = 2131296464;
		public static final int messageTextView = 2131296484;
		public static final int progressBar = 2131296514;
		public static final int rootLayout = 2131296529;
		public static final int titleTextView = 2131296609;
		public static final int topPanel = 2131296617;

	}

	/**
	 * Backgrounds and selectors. The left, middle, right and single button selectors are chosen by
	 * a button's position in the row.
	 */
	public static final class DrawableIds {
		public static final int ed_alert_bg = 2131230843;
		public static final int ed_alert_btn_left_nor = 2131230844;
		public static final int ed_alert_btn_left_sel = 2131230845;
		public static final int ed_alert_btn_mid_nor = 2131230846;
		public static final int ed_alert_btn_mid_sel = 2131230847;
		public static final int ed_alert_btn_right_nor = 2131230848;
		public static final int ed_alert_btn_right_sel = 2131230849;
		public static final int ed_alert_btn_single_nor = 2131230850;
		public static final int ed_alert_btn_single_sel = 2131230851;
		public static final int ed_delete_selector = 2131230852;
		public static final int ed_dialog_edittext_bg = 2131230853;
		public static final int ed_left_btn_selector = 2131230854;
		public static final int ed_middle_btn_selector = 2131230855;
		public static final int ed_poplist_selector = 2131230856;
		public static final int ed_radio_normal = 2131230857;

		public static final int ed_radio_selected = 2131230858;
		public static final int ed_right_btn_selector = 2131230859;
		public static final int ed_search_clear_normal = 2131230860;

		public static final int ed_search_clear_pressed = 2131230861;
		public static final int ed_selector_radio = 2131230862;
		public static final int ed_single_btn_selector = 2131230863;
		public static final int ed_translate_selector = 2131230864;

	}

	/**
	 * ed_button_text_size and ed_widget_text_height are read as pixel sizes for button and input
	 * text.
	 */
	public static final class DimenIds {

		public static final int ed_btn_pannel_height = 2131165311;
		public static final int ed_button_text_size = 2131165312;
		public static final int ed_menuitem_height = 2131165313;
		public static final int ed_message_text_size = 2131165314;
		public static final int ed_message_text_size_small = 2131165315;
		public static final int ed_title_text_size = 2131165316;
		public static final int ed_top_pannel_height = 2131165317;
		public static final int ed_widget_text_height = 2131165318;

	}

}
