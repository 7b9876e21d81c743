/*
 * Rides on each request so onComplete knows its type and, for transfers, the parameter array to
 * continue from.
 */
package com.melsabex.app.hearfun.baidu;

/**
 * 功能：请求标识，记录请求类型及附带参数
 */
public class RequestTag {
	public int requestType;
	public Object payload;

	public RequestTag(int requestType) {
		this.requestType = requestType;
	}
}
