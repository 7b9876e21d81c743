/*
 * Caches the device's display measurements in one lazily created shared instance. The constructor
 * runs init once, which reads metrics from the application context and derives densityDpi, status
 * bar height, navigation bar height and usableHeight. Later getInstance calls return those same
 * values whatever context they pass. The static helpers convert dp to pixels and compare the
 * app-visible display size with the physical size to detect a navigation bar.
 */
package org.ixrotor.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class ScreenUtils {
	private Context context;
	public int screenWidth = 0; // 屏幕宽度（像素）
	public int screenHeight = 0; // 屏幕高度（像素）
	public float density = 0; // 屏幕密度（0.75 / 1.0 / 1.5）
	public int densityDpi = 0; // 屏幕密度DPI（120 / 160 / 240）
	public int statusBarHeight = 0; // StatusBar height
	public int navigationBarHeight = 0; //NavigationBar height
	public int usableHeight = 0; //usable height of the screen
	private static ScreenUtils instance;

	private ScreenUtils(Context context){
		init(context);
	}

	public static ScreenUtils getInstance(Context context) {
		if(instance == null){
			instance = new ScreenUtils(context);
		}

		return instance;
	}

	private void init(Context context) {
		// Holds the application context rather than the one passed in.
		this.context = context.getApplicationContext();
		DisplayMetrics dm = this.context.getApplicationContext().getResources().getDisplayMetrics();
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
		this.density = dm.density;
		// Derived from density against the 160 dpi baseline, e.g. density 2.0 gives 320, rather
		// than read from dm.densityDpi.
		this.densityDpi = (int) (160 * this.density);
		this.statusBarHeight = getStatusBarHeight();
		this.navigationBarHeight = getNavigationBarHeight(context);
		// screenHeight already leaves out a navigation bar. For example, 1776 − 72 = 1704.
		this.usableHeight = this.screenHeight - this.statusBarHeight;
	}

	//PS：获取状态栏高度
	private int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			// The status bar dimension id is read by reflection from the platform's internal
			// resource class, and any failure leaves the height at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(o).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			LogUtils.printException(e);
		}
		return statusBarHeight;
	}

	/**
	 * Dip转为PX
	 *
	 * @param context
	 * @param dp
	 * @return
	 */
	public static int dpToPx(Context context, float dp) {
		// applyDimension scales by display density and the result is rounded, e.g. 16 dp at
		// density 1.5 gives 24 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}

	/**
	 * whether the device shows a navigation bar
	 * @param context
	 * @return
	 */
	private static boolean hasNavigationBar(Context context) {
		boolean ret = false;
		if(SdkVersion.isApi14OrLater()){
			Point screenSize = getDisplaySize(context);
			Point realSize = getRealDisplaySize(context);
			// A bar is assumed when the height apps get is less than the physical height; below
			// API 14 the answer is false.
			ret = screenSize.y < realSize.y;
		}
		return ret;
	}

	private int getNavigationBarHeight(Context context){
		int height = 0;
		if(hasNavigationBar(context)){
			Resources resources = context.getResources();
			// The height comes from the framework's navigation_bar_height dimension, and a missing
			// id keeps 0.
			int resourceId=resources.getIdentifier("navigation_bar_height","dimen","android");
			//获取 NavigationBar 的高度
			if (resourceId > 0) {
				height = resources.getDimensionPixelSize(resourceId);
			}
		}
		return height;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private static Point getDisplaySize(Context context){
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point pt = new Point();
		display.getSize(pt);
		return pt;
	}

	/**
	 * {@link Display#getRealSize(Point)} and
	 * {@link Display#getRealMetrics(DisplayMetrics)} are supported in API 17+.
	 * This method will use reflections to get raw size to be compatible with
	 * older versions.
	 */
	@SuppressWarnings("rawtypes")
	public static Point getRealDisplaySize(Context context) {
		Display display = ((WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();

		Point p = new Point();
		// API 17 and later use getRealSize, while API 14 to 16 call getRawWidth and getRawHeight
		// by reflection; older releases and reflection failures leave the point at 0,0.
		if (SdkVersion.isApi17OrLater()) {
			display.getRealSize(p);
		} else if (SdkVersion.isApi14OrLater()) {
			try {
				p.x = (Integer)Display.class.getMethod("getRawWidth").invoke(display);
				p.y = (Integer)Display.class.getMethod("getRawHeight").invoke(display);
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			} catch (NoSuchMethodException e) {
			}
		}

		return p;
	}

}
