/*
 * Carries the outcome of one PCS request to listeners: type code, success flag, error text, raw
 * response and parsed data. A static map shared by all instances lets the steps of a chained
 * upload, download or sync pass lists and flags from one completion to the next.
 */
package com.melsabex.app.hearfun.baidu;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：百度网盘操作的返回结果集
 */
public class PcsResult {
	public static Object getShared(String key){
		return sharedData.get(key);
	}
	
	public static void putShared(String key,Object value){
		sharedData.put(key, value);
	}
	
	public static Object removeShared(String key){
		return sharedData.remove(key);
	}
	
	/**
	 * Keys used by PcsClient: synDir marks a running sync, while uploadFile and downloadFile
	 * collect finished items until the last step removes them.
	 */
	private static Map<String, Object> sharedData = new HashMap<String, Object>();
	private int requestType;
	private boolean success = false;
	private int errno;
	private String response;
	private Object data;
	
	//为true时表示还有后续任务，暂不通知监听者
	private boolean pending = false;
	
	private String errorMsg;
	
	public void setRequestType(int reqType){
		this.requestType = reqType;
	}
	
	public void setSuccess(boolean value){
		this.success = value;
	}
	public void setErrno(int value){
		this.errno = value;
	}
	public void setResponse(String resp){
		this.response = resp;
	}
	public void setErrorMsg(String msg){
		this.errorMsg = msg;
	}
	public void setData(Object data){
		this.data = data;
	}
	
	public void setPending(boolean pending){
		this.pending = pending;
	}
	
	public boolean isSuccess(){
		return success;
	}
	
	public boolean isPending(){
		return pending;
	}
}
