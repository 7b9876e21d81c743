/*
 * Describes one remote file or directory as it comes back from the list, meta, mkdir and upload
 * responses; Gson fills the @Expose fields. PcsClient compares isdir with the two type constants
 * to decide whether to recurse during a remote sync, and reads path and size to build local paths
 * and add up transfer totals.
 */
package com.melsabex.app.hearfun.baidu;

import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 功能：用来描述一个在百度网盘上的文件或文件夹 
 */
public class PCSFile implements NotConfuseInterface {
	/**
	 * Compared with getIsdir(); an isdir value other than 0 or 1 matches neither constant, so
	 * remote collection skips that entry.
	 */
	public static int PCSFILE_TYPE_FILE = 0;//普通文件
	public static int PCSFILE_TYPE_DIR = 1;//文件夹
	@Expose
	private long fs_id;//文件或目录在PCS的标识ID
	@Expose
	private String path;//文件的绝对路径
	@Expose
	private String md5;//文件的md5值
	@Expose
	private long ctime;//文件或目录的创建时间
	@Expose
	private long mtime;//文件或目录的最后修改时间
	@Expose
	private int isdir;//是否为目录，0为文件，1为目录
	@Expose
	private long size;//文件或目录的大小
	@Expose
	private int ifhassubdir;//是否有子目录
	@Expose
	private int filenum;//该目录下文件子目录的总个数
	/**
	 * Filled from the JSON key block_list, whose name differs from the field's.
	 */
	@Expose
    @SerializedName("block_list")
	private String blockList;
	
	public String getBlockList() {
		return blockList;
	}
	public long getCtime() {
		return ctime;
	}
	public int getFilenum() {
		return filenum;
	}
	public long getFs_id() {
		return fs_id;
	}
	
	public int getIfhassubdir() {
		return ifhassubdir;
	}
	public int getIsdir() {
		return isdir;
	}
	public String getMd5() {
		return md5;
	}
	public long getMtime() {
		return mtime;
	}
	public String getPath() {
		return path;
	}
	public long getSize() {
		return size;
	}
	public void setBlockList(String blockList) {
		this.blockList = blockList;
	}
	public void setCtime(long ctime) {
		this.ctime = ctime;
	}
	public void setFilenum(int filenum) {
		this.filenum = filenum;
	}
	public void setFs_id(long fs_id) {
		this.fs_id = fs_id;
	}
	public void setIfhassubdir(int ifhassubdir) {
		this.ifhassubdir = ifhassubdir;
	}
	public void setIsdir(int isdir) {
		this.isdir = isdir;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public void setMtime(long mtime) {
		this.mtime = mtime;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setSize(long size) {
		this.size = size;
	}	
	
}
