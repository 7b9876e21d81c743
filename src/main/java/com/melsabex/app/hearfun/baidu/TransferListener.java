package com.melsabex.app.hearfun.baidu;

/**
 * 功能：百度网盘事件监听
 */
public interface TransferListener {
	/**
	 * 功能：操作结果回调
	 * @param result
	 */
	public void onResult(PcsResult result);
	/**
	 * 功能：上传或下载的进度
	 * @param taskType 任务类型
	 * @param totalSize 一次上传文件的总大小
	 * @param transferredSize 已上传的大小
	 */
	public void onProgress(int taskType,long totalSize,long transferredSize);
	/**
	 * 功能：上传或下载任务的总大小
	 * @param totalSize
	 */
	public void onTotalSize(long totalSize);
}
