/*
 * Holds the error code and message of a failed cloud-drive reply. The constructor builds one from
 * a message alone and leaves the code at 0.
 */
package com.melsabex.app.hearfun.baidu;

import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.google.gson.annotations.Expose;

/**
 * 功能：百度网盘接口返回的错误信息 {"error_code":int,"error_msg":"..."}
 */
public class BaiduPCSError implements NotConfuseInterface {
	@Expose
	private int error_code;
	@Expose
	private String error_msg;

	public BaiduPCSError(String error_msg) {
		this.error_msg = error_msg;
	}

	public String getError_msg() {
		return error_msg;
	}
}
