/*
 * Holds a storage quota and the space already used, both in bytes, which PcsClient fills by
 * parsing the quota response with Gson; toString prints both for logging.
 */
package com.melsabex.app.hearfun.baidu;

import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.melsabex.assistant.sqlmap.Column;

/**
 * 功能：百度网盘存储空间信息
 */
public class BaiduPCSStorage implements NotConfuseInterface {
	@Column
	private long quota = 0; //配额空间，单位为byte
	@Column
	private long used = 0;//已使用空间，单位为byte
	
	/**
	 * 获取配额空间大小
	 * @return
	 */
	public long getQuota(){
		return quota;
	}
	
	/**
	 * 获取已使用空间大小
	 * @return
	 */
	public long getUsed(){
		return used;
	}

	/**
	 * 功能：设置配额空间大小 
	 * @param quota
	 */
	public void setQuota(long quota) {
		this.quota = quota;
	}

	/**
	 * 功能：设置已使用空间大小
	 * @param used
	 */
	public void setUsed(long used) {
		this.used = used;
	}

	@Override
	public String toString() {
		// Example: quota 2048 and used 512 give "quota=2048,used=512".
		return "quota=" + quota + ",used=" + used;
	}
	
}
