/*
 * Builds and sends PCS REST requests (quota, mkdir, delete, meta, list, transfer, sync, block
 * merge) and turns each completion into a PcsResult for the listeners. buildRequest picks URL,
 * HTTP method and body from an integer code and attaches a RequestTag, which onComplete reads back
 * to decide how to parse the response. Multi-file transfers go one file at a time: each completion
 * pops the finished pair from the shared path lists and sends the next, marking intermediate steps
 * pending so listeners see only the final result. A sync first flattens a tree into paired lists,
 * reports its total size through the handler, then starts such a chain.
 */
package com.melsabex.app.hearfun.baidu;

import android.os.Handler;
import android.os.Message;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.helper.GsonHolder;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.assistant.net.StringUtils2;
import com.melsabex.assistant.net.DownloadManager2;
import com.melsabex.assistant.net.DownloadRequest;
import com.melsabex.assistant.net.HttpDownloader;
import com.melsabex.assistant.net.ProgressListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 功能：百度网盘客户端工具类
 */
public class PcsClient implements ProgressListener{
	/**
	 * Created lazily by getInstance; the constructor makes an Android Handler, so the first call
	 * must come from a thread that has a Looper.
	 */
	private static PcsClient instance = null;
	private Gson gson;
	
	public static String pcsPrefix = "pcs://";
	public static String httpsPrefix = "https://";
	public static String httpPrefix = "http://";
	
	/**
	 * Keys into the fileParams map that buildRequest fills and then hands to the DownloadRequest.
	 */
	private static String filePathKey = "file_path";
	private static String fileNameKey  = "file_name";
	private static String fileParamsKey= "file_params";
	private static String fileSaveNameKey = "file_save_name";
	
	/**
	 * Copy-on-write set: each loop in the callbacks iterates a snapshot, and a listener can appear
	 * at most once.
	 */
	private Set<TransferListener> listeners ;
	private ProgressHandler handler;
	
	/**
	 * Each base URL ends in "?", so buildRequest appends method=... directly.
	 */
	private static String quotaUrl = "https://pcs.baidu.com/rest/2.0/pcs/quota?";
	private static String mkdirUrl = "https://c.pcs.baidu.com/rest/2.0/pcs/file?";
	private static String deleteUrl = "https://pcs.baidu.com/rest/2.0/pcs/file?";
	private static String listUrl = "https://pcs.baidu.com/rest/2.0/pcs/file?";
	private static String metaUrl = "https://pcs.baidu.com/rest/2.0/pcs/file?";
	private static String uploadUrl = "https://c.pcs.baidu.com/rest/2.0/pcs/file?";
	// The system property hearfun.pcs.download.url points the download host elsewhere.
	private static String downloadUrl = System.getProperty("hearfun.pcs.download.url", "https://d.pcs.baidu.com/rest/2.0/pcs/file?");
	private static String thumbnailUrl = "https://pcs.baidu.com/rest/2.0/pcs/thumbnail?";
	
	/**
	 * Takes the app-wide Gson and binds the progress handler to the calling thread's Looper.
	 */
	private PcsClient(){
		this.gson = GsonHolder.getInstance().getGson();
		listeners = new CopyOnWriteArraySet<TransferListener>();
		
		handler = new ProgressHandler(this);
	}
	
	/**
	 * Recursively adds every regular file under localPath to localPathList, pairs it with
	 * remotePrefix + "/" + its name, and returns their total bytes. The tree is flattened:
	 * /sdcard/a/b/c.mp3, collected from /sdcard/a with prefix /apps/x, maps to /apps/x/c.mp3.
	 * Empty or null arguments, a missing path or a directory whose listFiles returns null add
	 * nothing and give 0.
	 */
	private long collectLocalFiles(final List<String> localPathList,final List<String> remotePathList,final String localPath,final String remotePrefix){
		long fileTotalSize = 0;
		if(StringUtils2.isEmpty(localPath) || StringUtils2.isEmpty(remotePrefix) 
				|| localPathList == null || remotePathList == null) return fileTotalSize;
		
		File file = new File(localPath);
		if(!file.exists()) return fileTotalSize;
		if(file.isFile()){
			String sPath = file.getAbsolutePath();
			String sName = file.getName();
			fileTotalSize = file.length();
			localPathList.add(sPath);
			remotePathList.add(remotePrefix + "/" + sName);
		}else if(file.isDirectory()){
			File[] filechildList = file.listFiles();
			if(filechildList == null) return fileTotalSize;
			
			for (File childFile : filechildList) 
				fileTotalSize += collectLocalFiles(localPathList, remotePathList, childFile.getAbsolutePath(), remotePrefix);
		}
		
		return fileTotalSize;
	}
	/**
	 * Encodes a remote path as a query value, so spaces, "&", "#" and non-ASCII names reach the
	 * server whole.
	 */
	private static String encodePath(String path){
		try {
			// URLEncoder also encodes "/" and turns spaces into "+", so "/apps/a b" becomes
			// "%2Fapps%2Fa+b".
			return URLEncoder.encode(path, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this fallback to the raw path is not expected to run.
			return path;
		}
	}
	/**
	 * 功能：获取单例
	 * @return
	 */
	public static PcsClient getInstance(){
		if(instance == null) instance = new PcsClient();
		
		return instance;
	}
	
	/**
	 * Maps a request code to a method name, base URL, query extras, HTTP method and optional POST
	 * or file parameters, then assembles the DownloadRequest. Codes: 100 quota, 101 mkdir, 102
	 * delete, 103 meta, 104 list, 105 upload of the head pair, 106 download of the head pair, 107
	 * sync, 108 block merge. Returns null when params have the wrong type, when no upload file
	 * exists, after starting a sync, or when the request rejects its file or post settings.
	 */
	private DownloadRequest buildRequest(int request_type, Object params){
		DownloadRequest downloadRequest = null;
		Map<String,Object> postParams = null;
		
		String method = "";
		String baseUrl = "";
		String extraUrl = "";
		
		Map<String,Object> fileParams = new HashMap<String, Object>();
		
		// The tag travels with the request; onComplete reads requestType from it, and transfers
		// also attach their parameter array.
		RequestTag mTag = new RequestTag(request_type);
        // Stays GET unless a case below switches it; mkdir, delete, meta, upload and merge use
        // POST.
        DownloadRequest.HttpMethod mHttpMethod = DownloadRequest.HttpMethod.METHOD_GET;
		switch(request_type){
		case 100://配额信息
			method = "info";
			baseUrl = quotaUrl;
			break;
		case 101://创建目录
			if(params == null || !(params instanceof String)) return null;
			
			method = "mkdir";
			baseUrl = mkdirUrl;
			extraUrl = "&path=" + encodePath(params.toString());
			mHttpMethod = DownloadRequest.HttpMethod.METHOD_POST;
			break;
		case 102://删除
		case 103://元信息
			if(params == null || !(params instanceof String[])) return null;
			if(request_type == 103){
				method = "meta";
				baseUrl = metaUrl;
			}else{
				method = "delete";
				baseUrl = deleteUrl;
			}
			mHttpMethod = DownloadRequest.HttpMethod.METHOD_POST;
			String[] path_array = (String[])params;
			
			int path_Len = path_array.length;
			// One path goes in the query. Two or more are sent as a POST field named param holding
			// JSON such as {"list":[{"path":"/a"},{"path":"/b"}]}, so those paths are not
			// URL-encoded; an empty array sends an empty list.
			if(1 == path_Len){
				extraUrl = "&path=" + encodePath(path_array[0]);
			}else{
				Map<String, Object> map = new HashMap<String, Object>();  
	            List<Map<String, String>> maps = new ArrayList<Map<String, String>>();  
	            Map<String, String> pathMap = null;
	            for (String p : path_array) {
	                pathMap = new HashMap<String, String>();  
	                pathMap.put("path", p);  
	                maps.add(pathMap);  
	            }
	            map.put("list", maps);
	            
	            String json = gson.toJson(map);
	            postParams = new HashMap<String, Object>();
	            postParams.put("param", json);
			}
			break;
		case 104://列出目录
			if(params == null || !(params instanceof String)) return null;
			method = "list";
			baseUrl = listUrl;
			extraUrl = "&path=" + encodePath(params.toString());
			
			break;
		case 105://上传
		case 106://下载
		case 107://同步目录
			Object[] paramsArray = (Object[])params;// 0:localPathList 1:remotePathList 2:上传时为是否覆盖，同步时true为上传，false为下载
			// params must be an Object[] whose slots 0 and 1 hold string lists; any other shape
			// throws ClassCastException here.
			List<String> localPathList = (List<String>) paramsArray[0];
			List<String> remotePathList = (List<String>) paramsArray[1];
			
			if(localPathList == null || remotePathList == null) break;
			
			int localPathList_len = localPathList.size();
			int remotePathList_len = remotePathList.size();
			if(107 == request_type){
				boolean overwrite = (Boolean)paramsArray[2];
				// Goes on only when the source list is non-empty and no longer than the
				// destination list: 0 < local <= remote for an upload (flag true), 0 < remote <=
				// local for a download. Example: an upload with 2 local and 1 remote paths leaves
				// the switch.
				if((!overwrite || localPathList_len > remotePathList_len || localPathList_len <= 0) 
						&& (overwrite || remotePathList_len > localPathList_len || remotePathList_len <= 0)) break;
				// Marks the run as a sync; the final successful transfer in onComplete removes the
				// mark and reports request type 107 instead.
				PcsResult.putShared("synDir", true);
				// The walk runs synchronously here; for a download it calls listFiles, which
				// fetches each remote directory over the network before this returns.
				Map<String, Object> resultMap = collectFiles(localPathList, remotePathList, overwrite);
				List<String> localList = (List<String>)resultMap.get("localPathList");// 本地文件的本地路径
				List<String> remoteList = (List<String>)resultMap.get("remotePathList");//本地文件在百度网盘上的路径
				
				long fileTotalSize = (Long)resultMap.get("fileTotalSize");
				// Sending the total through the handler makes onTotalSize run on the handler's
				// Looper thread.
				Message msg = Message.obtain();
			    msg.obj = fileTotalSize;
			    msg.what = 107;
			    handler.sendMessage(msg);
				
				// Sync uploads use overwrite mode and priority -1, and the flattened lists become
				// the chain's working lists.
				if(overwrite){
					uploadFiles(localList, remoteList, true, -1);
				}else{
					downloadFiles(remoteList, localList);
				}
				
				// Null, because the chain has already sent its own first request.
				return null;
			}else if((localPathList_len <= remotePathList_len && localPathList_len > 0 && 105 == request_type) 
					|| (remotePathList_len <= localPathList_len && remotePathList_len > 0 && 106 == request_type)){
				String remotePath = remotePathList.get(0);
				String localPath = localPathList.get(0);
				if(105 == request_type){
					boolean overwrite = (Boolean)paramsArray[2];
					File file = null;
					// Drops leading local paths that do not exist, with their remote paths, but always
					// keeps at least one entry. If none exist, the check below fails on the last one.
					while(true){
						file = new File(localPath);
						// Removing from both lists together keeps them aligned, since onComplete
						// later pops one entry from each after every file.
						if(!file.exists() && localPathList.size() > 1){
							localPathList.remove(0);
							localPath = localPathList.get(0);
							remotePathList.remove(0);
							remotePath = remotePathList.get(0);
						}else{
							break;
						}
					}
					// A missing file is reported straight to the listeners as errno -1, and no
					// request is built.
					if(!file.exists()){
						if(listeners != null){
							PcsResult resultOfTransfer = new PcsResult();
							resultOfTransfer.setErrno(-1);
							resultOfTransfer.setSuccess(false);
							resultOfTransfer.setErrorMsg("文件不存在");
		    				
		    				for (TransferListener listener : listeners) 
		    					listener.onResult(resultOfTransfer);
		    			}
						return null;
					}
					
					fileParams.put(filePathKey,localPath);
					fileParams.put(fileNameKey, "file");
					extraUrl = "&path=" + encodePath(remotePath) + "&ondup=" + (overwrite ? "overwrite" : "newcopy");
					method = "upload";
					baseUrl = uploadUrl;
					mHttpMethod = DownloadRequest.HttpMethod.METHOD_POST;
					
					// The whole array rides on the tag, so onComplete can pop the finished pair
					// and carry on with slots 3 to 5.
					mTag.payload = paramsArray;
				}else if(106 == request_type){
					// Slot 2 records which remote file this request fetches; onComplete reads it
					// after the lists have been popped.
					paramsArray[2] = remotePath;
					method = "download";
					baseUrl = downloadUrl;
					fileParams.put(fileSaveNameKey,localPath);
					extraUrl = "&path=" + encodePath(remotePath);
					mHttpMethod = DownloadRequest.HttpMethod.METHOD_GET;
					
					mTag.payload = paramsArray;
				}
			}
			break;
		case 108://合并分片文件
			// params must be Object[]{block list, target path, overwrite flag}; the list goes into
			// the POST field param as {"block_list":[...]}.
			Object[] spParams = (Object[])params;
			List<String> block_list = (List<String>) spParams[0];
			String path = (String) spParams[1];
			boolean overwrite = (Boolean)spParams[2];
			method = "createsuperfile";
			baseUrl = uploadUrl;
			extraUrl = "&path=" + encodePath(path) + "&ondup=" + (overwrite ? "overwrite" : "newcopy");
			mHttpMethod = DownloadRequest.HttpMethod.METHOD_POST;
			
			Map<String, Object> map = new HashMap<String, Object>();  
			map.put("block_list", block_list);
            String tempJson = gson.toJson(map);
            postParams = new HashMap<String, Object>();
            postParams.put("param", tempJson);
			break;
		}
		
		// Each base URL ends in "?", giving for example
		// ...file?method=list&access_token=T&path=%2Fapps%2Fx.
		StringBuilder url = new StringBuilder(baseUrl);
		url.append("method=");
		url.append(method);
		url.append("&");
		url.append("access_token=");
		url.append(RemoteConfig.getBaiduPcsToken());
		url.append(extraUrl);
		// The logged line leaves out the access token.
		Logger.debug("url="+baseUrl+"method="+method+extraUrl);
		downloadRequest = new DownloadRequest(request_type, url.toString(), mHttpMethod, this,mTag);
		// Any exception while attaching upload, save or post settings discards the request, so the
		// method returns null.
		try {
			downloadRequest.setUploadFile((String)fileParams.get(filePathKey), (String)fileParams.get(fileNameKey), (Hashtable)fileParams.get(fileParamsKey));
			downloadRequest.setSaveFileName((String)fileParams.get(fileSaveNameKey));
			downloadRequest.setPostParams(postParams);
		} catch (Exception e) {
			if(Logger.DEBUG) e.printStackTrace();
			downloadRequest = null;
		}
		
		return downloadRequest;
	}
	
	/**
	 * Expands each source path into files paired by index with destination paths, and returns a
	 * map with the keys localPathList, remotePathList and fileTotalSize. The loop runs over the
	 * source list and reads the other list at the same index, relying on the caller's size check
	 * that the destination list is at least as long.
	 */
	private Map<String, Object> collectFiles(final List<String> localPathList,final List<String> remotePathList,boolean upload){
		Map<String, Object> map = new HashMap<String, Object>();
		List<String> tempLocalList = new ArrayList<String>();
		List<String> tempRemoteList = new ArrayList<String>();
		long fileTotalSize = 0;
		if(upload){
			int localPathListSize = localPathList.size();
			for(int i=0; i<localPathListSize; i++)
				fileTotalSize += collectLocalFiles(tempLocalList, tempRemoteList, localPathList.get(i), remotePathList.get(i));
		}else{
			int remotePathListSize = remotePathList.size();
			for(int i=0; i<remotePathListSize; i++)
				fileTotalSize += collectRemoteFiles(tempLocalList, tempRemoteList, localPathList.get(i), remotePathList.get(i));
		}
		map.put("localPathList", tempLocalList);
		map.put("remotePathList", tempRemoteList);
		map.put("fileTotalSize", fileTotalSize);
		return map;
	}
	
	/**
	 * Sends the next upload from the same parameter array and keeps the priority stored in slot 3;
	 * if every remaining file is missing, buildRequest reports the error and nothing is sent.
	 */
	private void uploadNext(Object[] objs){
		int priority = (Integer)objs[3];
		DownloadRequest request = buildRequest(105,objs);
		if(request!=null){
			request.setPriority(priority);
			HttpDownloader.getInstance().submit(request);
		}
	}
	
	/**
	 * Lists remotePath over the network, recursing into subdirectories, and adds each remote file
	 * with a local path of localPrefix + "/" + its last path segment; returns the summed sizes.
	 * Example: /apps/x/b/c.mp3 under prefix /sdcard/d maps to /sdcard/d/c.mp3, so the local side
	 * is flat. A failed or empty listing adds nothing.
	 */
	private long collectRemoteFiles(final List<String> localPathList,final List<String> remotePathList,final String localPrefix,final String remotePath){
		long fileTotalSize = 0;
		if(StringUtils2.isEmpty(localPrefix) || StringUtils2.isEmpty(remotePath) 
				|| localPathList == null || remotePathList == null) return fileTotalSize;
		
		List<PCSFile> list = listFiles(remotePath);
		if(list == null || list.size() <= 0) return fileTotalSize;
		fileTotalSize = 0;
		PCSFile pcsFile = null;
		int isdir = 0;
		for (Iterator<PCSFile> iterator = list.iterator(); iterator.hasNext();) {
			pcsFile = iterator.next();
			isdir = pcsFile.getIsdir();
			
			if(PCSFile.PCSFILE_TYPE_FILE == isdir){
				String path = pcsFile.getPath();
				remotePathList.add(path);
				fileTotalSize += pcsFile.getSize();
				localPathList.add(localPrefix + "/" + StringUtils2.substringAfterLast(path,'/'));
			}else if(PCSFile.PCSFILE_TYPE_DIR == isdir){
				fileTotalSize += collectRemoteFiles(localPathList, remotePathList, localPrefix, pcsFile.getPath());
			}
		}
		
		return fileTotalSize;
	}
	
	/**
	 * True only for non-empty text that parses to a JSON object; arrays, primitives, empty text
	 * and unparseable text give false.
	 */
	public static boolean isJsonObject(String value) {
        boolean result = false;
        
        if (!StringUtils2.isEmpty(value)) {
            try {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(value);

                result = element.isJsonObject();
            } catch (JsonParseException e) {
                result = false;
            }
        }

        return result;
    }
	
	/**
	 * Reads the "list" member of a response object into PCSFile entries; a response without that
	 * member gives null, and text that is not a JSON object throws.
	 */
	private List<PCSFile> parseFileList(String json){
		JsonParser parser = new JsonParser();
		JsonObject obj = parser.parse(json).getAsJsonObject();
		
		Type listType = new TypeToken<List<PCSFile>>() {}.getType();
		List<PCSFile> pcsList = gson.fromJson(obj.get("list"),listType);
		
		return pcsList;
	}
	/**
	 * 功能：内部类，处理消息
	 */
	private static class ProgressHandler extends Handler{
		/**
		 * Held weakly so a queued message does not keep the client alive; message 107 passes the
		 * sync total to each listener's onTotalSize.
		 */
		private WeakReference<PcsClient> owner;
		
		public ProgressHandler(PcsClient client){
			owner = new WeakReference<PcsClient>(client);
		}
		
		@Override
		public void handleMessage(Message msg) {
			PcsClient client = null;
			switch(msg.what){
			case 107:
				client = owner.get();
				if(client != null){
					for (TransferListener listener : client.listeners) 
	    				listener.onTotalSize((Long)msg.obj);
				}
				break;
			case 108:
				client = owner.get();
				if(client == null || client.listeners == null) return;
				
				break;
			}
		}
	}
	
	/**********************************公共方法***************************************************************/
	/**
	 * 功能：列出百度网盘目录下的文件
	 * @param remoteDir
	 * @return
	 */
	public List<PCSFile> listFiles(String remoteDir){
		// fetchText returns the body directly, so this call waits on the calling thread. Returns
		// null for a non-String request, a failed fetch, or a body without a list.
		DownloadRequest request = buildRequest(104, remoteDir);
		if(request == null) return null;
		
		String result = HttpDownloader.getInstance().fetchText(request);
		if(result == null) return null;
		
		List<PCSFile> list = parseFileList(result);
		return list;
	}
	/**
	 * 功能：上传文件
	 * @param localPathList 本地路径列表
	 * @param remotePathList 远程路径列表
	 * @param overwrite 是否被覆盖
	 * @param priority 请求执行的优先级
	 * @return
	 */
	public DownloadRequest uploadFiles(List<String> localPathList,List<String> remotePathList,boolean overwrite,int priority){
		// Adds up the sizes of the local paths that are regular files, packs the six-slot array
		// and sends the first upload; the rest follow from onComplete. The lists are consumed,
		// since each finished file is removed from both, so callers should not reuse them. Returns
		// the first request, or null if it could not be built.
		long fileTotalSize = 0;
		if(localPathList != null){
			for (String path : localPathList) {
				File file = new File(path);
				if(file.isFile()) fileTotalSize += file.length();
			}
		}
		Object[] paramsArray = new Object[]{
			localPathList,//本地文件的本地路径
			remotePathList,//本地文件在百度网盘上的路径
			overwrite,//该字段用来描述在上传时,如果目标位置已存在此文件或者文件夹是否直接覆盖。
			priority,//任务执行的优先级设定
			fileTotalSize,//本次上传任务的文件总大小
			0L//本次上传任务已上传的文件总大小
		};//总共6个字段
		
		DownloadRequest request = buildRequest(105, paramsArray);
		if(request!=null){
			request.setPriority(priority);
			HttpDownloader.getInstance().submit(request);
		}
		
		return request;
	}
	/**
	 * 功能：下载百度网盘上的文件
	 * @param remotePathList
	 * @param localPathList
	 */
	public void downloadFiles(List<String> remotePathList,List<String> localPathList){
		// Queues the head pair with enqueue rather than submit; slot 2 starts null and
		// buildRequest fills it with the remote path. onComplete calls this again with the same
		// lists, already shortened, until they are empty.
		Object[] paramsArray = new Object[]{
			localPathList,//本地文件路径
			remotePathList,//百度网盘上的文件路径
			null
		};
		
		DownloadRequest request = buildRequest(106, paramsArray);
		if(request != null) HttpDownloader.getInstance().enqueue(request,false);
	}
	/**
	 * 功能：将格式为：pcs://xxxxxx的路径转为百度网盘的下载链接
	 * @param pcsPath
	 * @return
	 */
	public String toDownloadUrl(String pcsPath){
		if(!StringUtils2.isEmpty(pcsPath) && !pcsPath.startsWith(httpPrefix) && !pcsPath.startsWith(httpsPrefix)){
			if(pcsPath.startsWith(pcsPrefix)){
				pcsPath = pcsPath.replace(pcsPrefix, "").trim();
			}
			pcsPath = downloadUrl + "&method=download&access_token=" + RemoteConfig.getBaiduPcsToken() + "&path=" + encodePath(pcsPath);
		}
		return pcsPath;
		
	}
	
	/**************************************接口回调************************************************************/
	@Override
	public void onProgress(int code, int total, int completed, boolean finished) {
		// Forwards only the final report of each request (finished true); intermediate progress
		// from the downloader is dropped, and upload chains report their own byte totals from
		// onComplete.
		if(listeners == null) return;
		
		if(finished){
			for (TransferListener listener : listeners) {
				listener.onProgress(code, total, completed);
			}
		}
	}

	/**
	 * Turns a finished request into one PcsResult. With status 200 or 206 and a body, the body is
	 * parsed by request type; any other status is a failure whose message is the body or, without
	 * one, the status code. Listeners are told unless the result is pending, which is the case for
	 * each intermediate step of a transfer chain.
	 */
	@Override
	public void onComplete(int code, int status, Object aResult, Object tag) {
		Logger.debug("aResult="+aResult);
		RequestTag mTag = (RequestTag)tag;
		int requestType = mTag.requestType;
		PcsResult resultOfTransfer = new PcsResult();
		resultOfTransfer.setRequestType(code);
		String resultString = aResult == null ? "" : aResult.toString();
		boolean isJson = isJsonObject(resultString);
		switch(status){
		case 200:
		case 206:
			if(aResult != null){
				BaiduPCSError error = null;
				if(isJson){
					error = gson.fromJson(resultString, BaiduPCSError.class);
				}else{
					error = new BaiduPCSError("json not format-->"+resultString);
				}
				// A JSON body carrying error_msg marks failure for every type except download,
				// whose body is not checked this way; non-JSON bodies are wrapped in a
				// BaiduPCSError built from the text.
				if(error != null && error.getError_msg() != null && requestType != 106){
					resultOfTransfer.setSuccess(false);
					resultOfTransfer.setErrorMsg(error.getError_msg());
					resultOfTransfer.setData(error);
				}else{
					switch(requestType){
					case 101:
						PCSFile dir = gson.fromJson(resultString, PCSFile.class);
						resultOfTransfer.setSuccess(true);
						resultOfTransfer.setData(dir);
						break;
					case 100:
						BaiduPCSStorage storage = gson.fromJson(resultString, BaiduPCSStorage.class);
						resultOfTransfer.setSuccess(true);
						resultOfTransfer.setData(storage);
						break;
					case 103:
					case 104:
						// Meta and list responses are both read through parseFileList's list
						// member.
						List<PCSFile> fileList = parseFileList(resultString);
						resultOfTransfer.setSuccess(true);
						resultOfTransfer.setData(fileList);
						break;	
					case 102:
						resultOfTransfer.setSuccess(true);
						resultOfTransfer.setResponse(resultString);
						break;
					case 105:
					case 106:
						// The head pair is the one that just finished, so it is popped before the
						// code checks whether more remain.
						if(mTag.payload != null){
							Object[] objs = (Object[])mTag.payload;
							List<String> localList = (List<String>) objs[0];
							List<String> remoteList = (List<String>) objs[1];
							if(localList.size() > 0) localList.remove(0);
							if(remoteList.size() > 0) remoteList.remove(0);
							if(105 == requestType){
								// A cancelled upload stops here: no next file is sent and
								// listeners are not told.
								if(DownloadManager2.getInstance(MyApplication.getInstance()).isCancelled(code)){//已取消上传
									return;
								}
								
								// With files left, the reported size is added to slot 5, the file
								// joins the shared uploadFile list, progress is reported against
								// the total in slot 4, and the next file goes out as a pending
								// step. Example: a total of 300 after a 100-byte file gives
								// onProgress(code, 300, 100).
								if(localList != null && localList.size() > 0){
									PCSFile pcsFile = gson.fromJson(resultString, PCSFile.class);
									objs[5] = (Long)objs[5] + pcsFile.getSize();
									List<PCSFile> uploadFileList = (List<PCSFile>) PcsResult.getShared("uploadFile");
									if(uploadFileList == null) uploadFileList = new ArrayList<PCSFile>();
									uploadFileList.add(pcsFile);
									PcsResult.putShared("uploadFile", uploadFileList);
									resultOfTransfer.setPending(true);
									if(listeners != null){
										for (TransferListener listener : listeners) {
					        				listener.onProgress(code, (Long)objs[4], (Long)objs[5]);
					        			}
									}
									uploadNext(objs);
								}else{
									// Last file: the accumulated list, or this file alone when it
									// was the only one, becomes the result data.
									PCSFile pcsFile = gson.fromJson(resultString, PCSFile.class);
									objs[5] = (Long)objs[5] + pcsFile.getSize();
									List<PCSFile> uploadFileList = (List<PCSFile>) PcsResult.removeShared("uploadFile");
									if(uploadFileList == null){
										resultOfTransfer.setData(pcsFile);
									}else{
										uploadFileList.add(pcsFile);
										resultOfTransfer.setData(uploadFileList);
									}
									
									if(listeners != null){
										for (TransferListener listener : listeners) {
					        				listener.onProgress(code, (Long)objs[4], (Long)objs[5]);
					        			}
									}
									resultOfTransfer.setSuccess(true);
									resultOfTransfer.setPending(false);
								}
							}else if(106 == requestType){
								// Slot 2 names the file just fetched; buildRequest set it before
								// the lists were popped.
								String remoteFile = (String) objs[2];
								if(remoteList != null && remoteList.size() > 0){
									ArrayList<String> downloadFileList = (ArrayList<String>) PcsResult.getShared("downloadFile");
									if(downloadFileList == null) downloadFileList = new ArrayList<String>();
									downloadFileList.add(remoteFile);
									PcsResult.putShared("downloadFile", downloadFileList);
									
									resultOfTransfer.setPending(true);
									// Queues the next pair; the lists are already shortened, so
									// their heads are the next file.
									downloadFiles(remoteList,localList);
									
								}else{
									ArrayList<String> downloadFileList = (ArrayList<String>) PcsResult.removeShared("downloadFile");
									if(downloadFileList == null){
										resultOfTransfer.setData(remoteFile);
									}else{
										downloadFileList.add(remoteFile);
										resultOfTransfer.setData(downloadFileList);
									}
									
									resultOfTransfer.setSuccess(true);
									resultOfTransfer.setPending(false);
								}
							}
							
							if(resultOfTransfer.isSuccess()){
								// A finished sync chain clears its mark and reports as request
								// type 107.
								Object obj = PcsResult.removeShared("synDir");
								if(obj != null) resultOfTransfer.setRequestType(107);
							}
							break;
						}
						// Only transfers built without a payload reach this point; an upload
						// response is parsed as the created PCSFile.
						if(105 == requestType){
							PCSFile pcsFile = gson.fromJson(resultString, PCSFile.class);
							resultOfTransfer.setData(pcsFile);
							resultOfTransfer.setSuccess(true);
			    			resultOfTransfer.setPending(false);
						}else{
							resultOfTransfer.setSuccess(true);
						}
						break;
					default:
						break;
					}
				}
			}
			break;
		default:
			resultOfTransfer.setSuccess(false);
			resultOfTransfer.setErrorMsg(aResult == null ? String.valueOf(status) : aResult.toString());
			BaiduPCSError error = isJson ? gson.fromJson(aResult.toString(), BaiduPCSError.class) : null; 
			resultOfTransfer.setData(error);
			break;
		}
		
		// Pending results, the intermediate steps of a chain, are held back.
		if(listeners != null && !resultOfTransfer.isPending()){
			for (TransferListener listener : listeners) {
				listener.onResult(resultOfTransfer);
			}
		}
	}
	
}
