/*
 * Gson-mapped option pairing a display label with an int value. toString returns the label, which
 * is null when the JSON lacks it.
 */
package com.melsabex.app.hearfun.domain.others;

import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScheduleTask implements NotConfuseInterface{

	
	@SerializedName("display")
	@Expose
	public String display;
	
	@SerializedName("value")
	@Expose
	public int value;

	@Override
	public String toString() {
		return display;
	}
	
	
}
