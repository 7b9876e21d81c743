/*
 * Static helpers for inserting into an ascending list while keeping it sorted, building a
 * pressed/normal color list, formatting byte counts with binary units, and a null test that can
 * report or throw. The methods share no state and can be called in any order.
 */
package org.ixrotor.util;

import android.content.res.ColorStateList;

import java.text.NumberFormat;
import java.util.Comparator;
import java.util.List;

public class CommonUtils {
	/**
	 * 对list的处理封装
	 * 
	 * @param arr
	 *            已按升序排序的集合
	 * @param arrContent
	 *            要添加的内容
	 * @return 插入位置, -1说明当前集合无法满足我们的需求
	 */
	public static <T> int insertSorted(List<T> arr, T arrContent, Comparator<T> comp){
		// Stays -1, with nothing inserted, when the list, the item or the comparator is null.
		int index = -1;
		if(arrContent!= null && arr!= null && comp!= null){
			int listSize = arr.size();
			if (listSize == 0) {
				index = arr.size();
				arr.add(arrContent);
			}
			else{
				T smallItem = arr.get(0); //items内最小Date
				T bigItem = arr.get(listSize - 1);//items内最大Date
		
				// item time比arr中所有item time小或者相等,放到数组最前端,头部插入采用add(0, arrContent)
				if(comp.compare(arrContent, smallItem) <= 0){
					index = 0;
					arr.add(index, arrContent);
				}
				// 如果item time比arr中所有item time大或者相等,插入到数组末端
				else if(comp.compare(arrContent, bigItem) >= 0) {
					index = arr.size();
					arr.add(arrContent);
				}
				else {
					// Index 0 and the last index were already ruled out, so only the interior is
					// searched, and index ends at the first slot whose element is not smaller than
					// the item. For example, with [1, 3, 5, 7] and 4, middle 2 (value 5) sets
					// index 2 and high 1, then middle 1 (value 3) sets index 2 and low 2, so 4
					// goes in at index 2.
					int low = 1;
					int high = listSize - 1;
					while (low <= high) {
						int middle = (low + high)/ 2;
						T middleItem = arr.get(middle);
						// If key less than the middle one look at bottom half, if
						// greater look at top half, otherwise increment the
						// appropriate index.
						int compResult = comp.compare(arrContent, middleItem);
						// An equal element ends the loop at once by crossing low and high, so the
						// new item lands just before that match.
						if (compResult == 0) {
							index = middle;
							high = index - 1;
							low = index + 1;
						}
						else if (compResult < 0) {
							index = middle;
							high = index - 1;
						}
						else {
							index = middle + 1;
							low = index;
						}
					}
					if(-1 != index){
						arr.add(index, arrContent);
					}
				}
			}
		}
		return index;
	}

	/**
	 * realization of selector in android
	 * @param normalColor
	 * @param pressedColor
	 * @return
	 */
	public static ColorStateList createColorStateList(int normalColor, int pressedColor){
		// The first matching state set wins, so the negated set (not pressed) gets normalColor and
		// the pressed set gets pressedColor.
		ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed},
				new int[]{android.R.attr.state_pressed}}, new int[]{normalColor, pressedColor});
		return colorStateList;
	}

	public static String formatFileSize(long fileSize) {// 转换文件大小
		String fileSizeString = "";
		NumberFormat df = NumberFormat.getInstance();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		if (fileSize < 0) {
			fileSize = 0;
		}

		// Below 1024 the raw count is shown with no decimals, e.g. 512B; above that, exactly two
		// decimals come from the default-locale NumberFormat, e.g. 1536 gives 1.50KB.
		if (fileSize < 1024) {
			fileSizeString = fileSize + "B";
		} else if (fileSize / 1024.0f < 1024.0f) {
			fileSizeString = df.format(fileSize / 1024.0) + "KB";
		} else if ((fileSize / 1024.0f / 1024.0f) < 1024.0f) {
			fileSizeString = df.format(fileSize / 1024.0 / 1024.0) + "MB";
		} else if ((fileSize / 1024.0f / 1024.0f / 1024.0f) < 1024.0f) {
			fileSizeString = df.format(fileSize / 1024.0 / 1024.0 / 1024.0) + "GB";
		} else if ((fileSize / 1024.0f / 1024.0f / 1024.0f / 1024.0f) < 1024.0f) {
			fileSizeString = df.format(fileSize / 1024.0 / 1024.0 / 1024.0 / 1024.0) + "TB";
		}
		return fileSizeString;
	}

	/**
	 * Returns true when obj is null, but with throwExcept set a null throws NullPointerException
	 * carrying message instead.
	 */
	public static boolean checkNotNull(Object obj, String message, boolean throwExcept) {
		boolean isNull = (null == obj);
		if(isNull && throwExcept) {
			throw new NullPointerException(message);
		}
		return isNull;
	}
}
