/*
 * Page listener for the launch guide pager. It moves the dot indicator at once and, 300 ms later,
 * shows the step for the page reached and hides the step for the page left. The delayed work goes
 * through GuideHandler, which reaches this object only through a WeakReference, so queued messages
 * do not keep it reachable. currentPage starts at -1 so that the first scroll callback can show
 * the opening page.
 */
package com.melsabex.app.hearfun.domain.lauchguide;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;

import com.melsabex.app.hearfun.view.DotIndicator;

import java.lang.ref.WeakReference;
import java.util.List;

public class LauchGuideView implements ViewPager.OnPageChangeListener{
	
	private DotIndicator indicator;
	private List<GuideStep> guides;
	/**
	 * -1 until a page has been shown; onPageSelected reads it as the page to hide.
	 */
	private int currentPage = -1;
	private GuideHandler handler;
	
	public LauchGuideView(DotIndicator indicator, List<GuideStep> guides) {
		this.indicator = indicator;
		this.guides = guides;
		handler = new GuideHandler();
		handler.owner = new WeakReference<LauchGuideView>(this);
	}
	
	/**
	 * arg1 is the page to show; what == 1 means arg2 holds the page to hide. Message.obtain leaves
	 * what at 0, so show-only messages need no flag.
	 */
	static class GuideHandler extends Handler{
		 WeakReference<LauchGuideView>  owner;
		 @Override
		public void handleMessage(Message msg) {
				if(owner.get()!=null) {
					owner.get().guides.get(msg.arg1).show();
					if(1==msg.what) {
						owner.get().guides.get(msg.arg2).hide();
					}
				}
			}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
		
		if(-1==currentPage) {
			currentPage = position;
			Message msg = Message.obtain();
			msg.arg1 = position;
			handler.sendMessageDelayed(msg, 300);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

		
	  
	}

	@Override
	public void onPageSelected(int position) {
		indicator.setFocusedIndex(position);
		
		if(currentPage!=position) {
			Message msg = Message.obtain();
			// Set only when a page was shown before: moving from page 0 to page 2 sends arg1=2,
			// arg2=0, what=1.
			if(currentPage>=0){
				msg.what = 1;
				msg.arg2 = currentPage;
			}
			currentPage = position;
			msg.arg1 = position;
			handler.sendMessageDelayed(msg, 300);
		}
		
		
		
	}


}
