/*
 * Builds, and optionally shows, a list dialog anchored at the bottom of the screen over the
 * activity on top of ActivityStack. showBottomList and showBottomListWithIcons both funnel into
 * createBottomListDialog with the bottom slide animation, BOTTOM gravity, zero offsets and show
 * set to true. Each non-blank string becomes an OptionItem, which ListAdapter2 renders through
 * PopWindowItemViewHolder. An optional extra text row sits below the list. Every tap reports to
 * the listener with the caller's data object and then dismisses the dialog.
 */
package com.melsabex.app.hearfun.view.toast;

import android.app.Dialog;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.assistant.net.StringUtils2;
import com.melsabex.app.hearfun.viewholder.PopWindowItemViewHolder;
import com.melsabex.app.hearfun.viewitem.OptionItem;
import com.melsabex.assistant.dadapter.adapter.ListAdapter2;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import org.ixrotor.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class BottomListDialog {
	/**
	 * Receives the tapped row's view, its index and the extraData object given when the dialog was
	 * built. The index is -1 for the extra text row.
	 */
	public interface OnClickItemListener{
		public void onClickItem(View itemView , int index , Object extraData);
	}

	/**
	 * Text-only variant: all four icon arrays are passed as null, so rows carry no icons.
	 */
	public static Dialog showBottomList(String[] items,String lastText,OnClickItemListener l,final Object data ,final int currentPosition){
		return showBottomListWithIcons(items, lastText, null, null, null, null, l,data,currentPosition);
	}

	/**
	 * 底部展开菜单(显示图标)
	 */
	public static Dialog showBottomListWithIcons(String[] items,String lastText,
			int[] leftIcons , int[] rightIcons, int[] topIcons , int[] bottomIcons ,final OnClickItemListener l , final Object data,final int currentPosition){
		return createBottomListDialog(items, lastText,
				leftIcons ,rightIcons ,topIcons ,bottomIcons ,
				R.style.AnimationStyleDialogPopwindow_frombottom,
				Gravity.BOTTOM, 0, 0,true, l,data,currentPosition);
	}
	

	/**
	 * 底部展开菜单
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Dialog createBottomListDialog(String[] items,String lastText,
									int[] leftIcons , int[] rightIcons, int[] topIcons , int[] bottomIcons ,
									int anim ,int gravity ,int x,int y ,boolean show ,
									final OnClickItemListener l,final Object data ,final int currentPosition){
		View view = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.popwindow_common_bottom_up_layout, null);
		// The dialog belongs to the activity currently on top of ActivityStack, while the layout
		// is inflated with the application context.
		final Dialog dialog = new Dialog(ActivityStack.getInstance().top(), R.style.PopwindowIosStyle);
		ListView listview = (ListView) view.findViewById(R.id.listview);
		TextView lastTextView  = (TextView) view.findViewById(R.id.lastTv);
		// A blank lastText hides the extra row entirely. Otherwise tapping it reports index -1 and
		// closes the dialog.
		if(StringUtils2.isNotEmpty(lastText)){
			lastTextView.setVisibility(View.VISIBLE);
			lastTextView.setText(lastText);
			lastTextView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					if(l!=null){
						l.onClickItem(v, -1, data);
					}
					dialog.dismiss();
				}
			});
		}else{
			lastTextView.setVisibility(View.GONE);
		}
		List datas = new ArrayList();
		int selection = -1;
		// Icon arrays are read with the original index i, so each non-null array must be at least
		// as long as items, even where entries are blank.
		for(int i = 0 ; i<items.length ;i++){
			if(StringUtils2.isEmpty(items[i])){
				continue;
			}
			OptionItem.OptionBuilder builder = new OptionItem.OptionBuilder(items[i]);
			if(leftIcons != null){
				builder.setLeftIcon(leftIcons[i]);
			}
			if(rightIcons != null){
				builder.setRightIcon(rightIcons[i]);
			}
			if(topIcons != null ){
				builder.setTopIcon(topIcons[i]);
			}
			if(bottomIcons != null){
				builder.setBottomIcon(bottomIcons[i]);
			}
			// The selected row is counted after blank items were skipped, like click positions.
			if(i==currentPosition){
				selection = datas.size();
			}
			datas.add(builder.build());
		}
		SparseArray holderMap = new SparseArray();
		holderMap.put(0, PopWindowItemViewHolder.class);
		ListAdapter2 adapter = new ListAdapter2(MyApplication.getInstance(), datas, holderMap, null);
		listview.setAdapter(adapter);
		// For example, with items {"A", "", "B"} and currentPosition 2, the blank entry is
		// skipped, "B" is stored at datas index 1, and the list scrolls to row 1.
		listview.setSelection(selection);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(l!=null){
					// position is the adapter position, which counts only non-blank items: with
					// {"A", "", "B"}, a tap on "B" reports 1, not 2.
					l.onClickItem(view, position,data);
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		Window w = dialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// The width is the screen width minus 20 dp. For example, if 20 dp converts to 60 px on a
		// 1080 px screen, the dialog is 1020 px wide.
		lp.width = ScreenUtils.getInstance(MyApplication.getInstance()).screenWidth-ScreenUtils.dpToPx(MyApplication.getInstance(),20.0F);
		lp.gravity = gravity;
		lp.x = x;
		lp.y = y;
		w.setAttributes(lp);
		w.setWindowAnimations(anim);
		dialog.setCanceledOnTouchOutside(true);
		// With show false, the caller gets the configured but hidden dialog and must call show()
		// itself.
		if(show){
			dialog.show();
		}
		return dialog;
	}
}
