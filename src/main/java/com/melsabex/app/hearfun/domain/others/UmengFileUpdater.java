/*
 * Keeps downloaded config files current. loadConfig reads four keys from a config JSON, parses
 * each value with Gson into an UmengConfigFile, and queues it in pendingFiles when its version is
 * above the one stored in Preferences under that key. downloadNext hands the head of the queue to
 * DownloadManager2. The callbacks, which this singleton registers when it is created, then remove
 * that head, record its version on success and start the next file. Because of this, every
 * callback assumes the finished task is pendingFiles[0].
 */
package com.melsabex.app.hearfun.domain.others;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.baidu.PcsClient;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.Preferences;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.helper.GsonHolder;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.assistant.net.StringUtils2;
import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.melsabex.assistant.net.DecryptCallback;
import com.melsabex.assistant.net.DownloadManager2;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengFileUpdater implements DecryptCallback{

	private static UmengFileUpdater instance;
	private List<UmengConfigFile> pendingFiles = new ArrayList<UmengConfigFile>();
	
	private UmengFileUpdater(){
		DownloadManager2.getInstance(MyApplication.getInstance()).registerCallback(this);
	}
	
	public static UmengFileUpdater getInstance(){
		if(instance==null){
			instance = new UmengFileUpdater();
		}
		return instance;
	}
	
	/**
	 * A missing key throws JSONException, which leaves fileContent null and skips the key. Because
	 * the stored default is -1, the first time a key is seen any version of 0 or above is queued.
	 * With 3 stored, version 4 is queued and version 3 is not.
	 */
	private void loadConfigFile(JSONObject jsonObject,String key){
		String fileContent = null;
		try {
			fileContent = jsonObject.getString(key);
		} catch (JSONException e) {
			if(Logger.DEBUG)e.printStackTrace();
		}
		if(StringUtils2.isNotEmpty(fileContent)){
			UmengConfigFile configFile = GsonHolder.getInstance().fromJsonClass(fileContent, UmengConfigFile.class);
			if(configFile!=null){
				configFile.key = key;
				int lastVersion = Preferences.getInt(key, -1);
				if(configFile.version>lastVersion){
					pendingFiles.add(configFile);
				}
			}
		}
	}
	/**
	 * 启动任务下载
	 */
	private void downloadNext(){
		if(pendingFiles.size()>0){
			UmengConfigFile file = pendingFiles.get(0);
			// dir is joined to name without a separator, so dir needs a trailing one: "/a/b" plus
			// "c" gives "/a/bc", which isInsideDir rejects.
			String path = file.dir+file.name;
			File checkFile = new File(path);
			// Names that resolve outside dir are dropped, and the next file is tried.
			if(!isInsideDir(file.dir, checkFile)){
				Logger.log("invalid config file name: "+file.name);
				pendingFiles.remove(0);
				downloadNext();
				return;
			}
			if(checkFile.exists()){
				checkFile.delete();
			}
			DownloadManager2.getInstance(MyApplication.getInstance()).download(file.getFixDownloadUrl(), path, getType());
		}
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. With base
	 * "/data/cfg", "../x" resolves to "/data/x" and fails. The appended separator also rejects a
	 * sibling path such as "/data/cfgx/f". A null dir stands for the working directory, and an
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, File target){
		try {
			String base = new File(dir == null ? "" : dir).getCanonicalPath();
			String dest = target.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return dest.startsWith(prefix);
		} catch (IOException e) {
			if(Logger.DEBUG)e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public int getType() {
		return 9000;
	}

	@Override
	public void onDecryptProgress(int taskId, int total, int current, Object extra) {
	}

	@Override
	public void onDecryptFailed(int taskId, int errorId, String message, Object extra) {
		Logger.log(message);
		// Drops the failed head without recording a version, so the next loadConfig queues that
		// file again.
		pendingFiles.remove(0);
		downloadNext();
	}

	@Override
	public void onDecryptStart(int taskId, Object extra) {
	}

	@Override
	public void onDecryptDone(int taskId, Object result, Object extra) {
		UmengConfigFile file = pendingFiles.remove(0);
		//更新对应的文件版本号
		Preferences.putInt(file.key, file.version);
		downloadNext();
	}
	
	/**
	 * 直接增加一个config文件
	 */
	public void addFile(UmengConfigFile configFile){
		// The caller sets key, because onDecryptDone stores the version under it.
		pendingFiles.add(configFile);
		downloadNext();
	}
	
	/**
	 * 遍历umeng配置文件，添加其中相应的配置文件的更新
	 */
	public void loadConfig(JSONObject jsonObject){
		loadConfigFile(jsonObject,RemoteConfig.ConfigKeys.spiderMethodKey);
		loadConfigFile(jsonObject,RemoteConfig.ConfigKeys.recommendAppKey);
		loadConfigFile(jsonObject,RemoteConfig.ConfigKeys.dynamicJarKey);
		loadConfigFile(jsonObject,RemoteConfig.ConfigKeys.apkKey);
		downloadNext();
	}
	
	/**
	 * 对应于UmengConfig的文件内容
	 */
	public static class UmengConfigFile implements NotConfuseInterface{
		@Expose
		@SerializedName("version")
		public int version;
		@Expose
		@SerializedName("path")
		public String path;
		@Expose
		@SerializedName("name")
		public String name;
		public String dir = AppConstants.DirPaths.internalDir;
		public String key;
		
		/**
		 * 转换为能够下载的url
		 */
		public String getFixDownloadUrl(){
			// A null or empty path is returned unchanged; otherwise PcsClient maps it to a
			// download URL.
			if(StringUtils2.isEmpty(path)){
				return path;
			}
			return PcsClient.getInstance().toDownloadUrl(path);
		}
	}
}
