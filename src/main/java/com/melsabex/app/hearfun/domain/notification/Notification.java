/*
 * Gson-mapped notification holding its text, a display type and an optional Condition. getMessage
 * gates the text on the condition, evaluating it again on every call, and returns the shared
 * NO_MESSAGE text when the condition fails.
 */
package com.melsabex.app.hearfun.domain.notification;

import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notification implements NotConfuseInterface{

	public static final int TYPE_NORMAL_SHOW = 1;
	public static final int TYPE_ALERT_SHOW = 2;
	/**
	 * Public and not final, so changing it alters the fallback text for every instance.
	 */
	public static String NO_MESSAGE = "暂无通知";
	
	@SerializedName("message")
	@Expose
	private String message;
	
	@Expose
	@SerializedName("type")
	private int type;
	
	@Expose
	@SerializedName("condition")
	private Condition condition;
	
	public Notification(){};
	
	public Notification(String message){
		this.message = message;
	}

	public Condition getCondition() {
		return condition;
	}

	public String getMessage() {
		if(condition!=null){
			if(condition.isMatch()){
				return message;
			}else{
				return NO_MESSAGE;
			}
		}
		return message;
	}

	public int getType() {
		return type;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setType(int type) {
		this.type = type;
	}
}
