/*
 * Runs HTTP requests on background threads through one shared Apache HttpClient and reports
 * results back through an Android Handler. Requests reach executeRequest either through submit,
 * which hands them to an executor, or through enqueue, which feeds a single worker thread that
 * runs them one at a time. executeRequest follows 301/302 responses by hand and may rename the
 * target file from the URL or Content-Disposition extension. It then appends the body to that file
 * or reads it as text, and posts a completion, progress, exception or timeout message. All
 * requests share the client, one HttpContext with one cookie store, and the result handler;
 * fetchText is a blocking variant that returns text directly.
 */
package com.melsabex.assistant.net;

import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.KeyStore;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 异步 Http 客户端，用于数据获取
 */
public class HttpDownloader {
	/**
	 * Created on the first getInstance call; the constructor stays public, so any other instance
	 * gets its own client, context and handler.
	 */
	private static HttpDownloader instance=null;
	/**
	 * Created in the constructor, so it binds to the Looper of the constructing thread and every
	 * callback posted through it runs there; constructing on a thread without a Looper throws.
	 */
	private ResultHandler handler=null;
	private AbstractHttpClient client=null;
	private HttpContext httpContext=null;
	private CookieStore cookieStore = null; 
	private boolean aborted=false;
	/**
	 * Used by submit; if it is null, submit puts a cached thread pool in its place.
	 */
	private ExecutorService executor=ExecutorFactory.create();
	private ExecutorService threadPool=null;
	private int threadCount=0;
	/**
	 * Started on the first enqueue call and kept for the life of this object.
	 */
	private QueueWorker queueThread=null;
	
	public HttpDownloader(){

		//创建一个 HttpParams 对象来配置HTTP 参数.
		HttpParams params = new BasicHttpParams();
		
		//提高浏览器兼容性 
		params.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);

		// Set the parameters
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params,  HTTP.UTF_8);
		HttpProtocolParams.setHttpElementCharset(params, HTTP.UTF_8);
		// With Expect: 100-continue off, request bodies are sent without waiting for an interim
		// response.
		HttpProtocolParams.setUseExpectContinue(params, false);
		
		//超时设置     
		//超时连接10秒钟    
		ConnManagerParams.setTimeout(params, 10000);
		//最大连接数
		ConnManagerParams.setMaxTotalConnections(params, 100);
		//设置每个路由上的最大连接个数	
		ConnPerRouteBean connPerRouteBean = new ConnPerRouteBean(100);
		// The per-route limit equals the total limit of 100, so a single host may use the whole
		// pool.
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRouteBean);
        
		//设置连接超时和读取超时
		HttpConnectionParams.setConnectionTimeout(params, 60*1000);
		// Connect and read timeouts are 60 seconds each; the handler's 30-second timer is separate
		// from these.
		HttpConnectionParams.setSoTimeout(params, 60*1000);
		
		// 支持 HTTP，HTTPS 
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		// Falls back to the library's default SSL factory if building the custom one throws.
		schemeRegistry.register(new Scheme("https", createSslSocketFactory(), 443));

		// The thread-safe manager lets executor threads and the queue worker share the client at
		// the same time.
		ClientConnectionManager connMgr = new ThreadSafeClientConnManager(params, schemeRegistry);
		/** 关闭超时链接 */  
		connMgr.closeIdleConnections(30, TimeUnit.SECONDS);   
		client=new DefaultHttpClient(connMgr,params);
		
		// isRedirectRequested always returns false, so 301/302 responses come back to
		// executeRequest and fetchText, which follow them by hand.
		client.setRedirectHandler(new RedirectHandler() {
			@Override
			public URI getLocationURI(org.apache.http.HttpResponse response,
					HttpContext context) {
				return null;
			}
			@Override
			public boolean isRedirectRequested(
					org.apache.http.HttpResponse response, HttpContext context) {
				return false;
			}
		});
		// 设置异常重试处理器
		client.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
			@Override
			public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
				AppFlags.log("exception");
				// executionCount starts at 1, so a failing request gets at most three attempts in
				// total.
				return (executionCount<3);
			}
		});

		handler=new ResultHandler();
	}

	/**
	 * Free bytes on the file system holding path, as available blocks times block size: 1000
	 * blocks of 4096 bytes give 4,096,000. A null or empty path gives -1.
	 */
	public static long getAvailableSpace(String path) {
		long availableSpace = -1L;
		StatFs stat = null;
		if (StringUtils2.isEmpty(path)) return -1L;
		
		stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both factors are long, so the product does not overflow int on large volumes.
		availableSpace = availableBlocks * blockSize;

		return availableSpace;
	}
	
	public static HttpDownloader getInstance(){
		if (instance==null) {
			instance=new HttpDownloader();
		}
		return instance;
	}

	/** 获取内容流 */
	private InputStream getContentStream(HttpEntity httpEntity)
			throws IOException {

		// If any Content-Encoding element is named gzip, in any case, the raw stream is wrapped in
		// a GZIPInputStream; otherwise it is returned unchanged.
		Header header = httpEntity.getContentEncoding();
		// 判断是否压缩了
		if (header != null) {
			for (HeaderElement element : header.getElements()) {
				// 返回解压后的结果
				if (element.getName().equalsIgnoreCase("gzip")) {
					return new GZIPInputStream(httpEntity.getContent());
				}
			}
		}
		return httpEntity.getContent();
	}

	/** 开启超时计时器 */
	private void scheduleTimeout(Object request) {
		// 清除之前调度的超时事件
		handler.removeMessages(HANDLER_TIME_OUT);
		// removeMessages above drops every pending timeout message, whichever request it carries.
		// The request rides in msg.obj so that after 30 seconds the handler can check whether it
		// has responded or been cancelled.
		Message msg = handler.obtainMessage(HANDLER_TIME_OUT,request);
		handler.sendMessageDelayed(msg, 30000);
	}
	
	private SSLSocketFactory createSslSocketFactory() {
		SSLSocketFactory sf;
		try {
			// An empty key store of the default type is loaded and passed to
			// KeyStoreSocketFactory; any exception here falls back to the default factory.
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			KeyStoreSocketFactory sslFactory = new KeyStoreSocketFactory(trustStore);
			sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			sf = sslFactory;
		} catch (Exception e) {
			e.printStackTrace();
			sf = SSLSocketFactory.getSocketFactory();
		}
		return sf;
	}

	/** 获取HttpContext */
	private HttpContext getHttpContext() {
		// Built once and reused for every request, so cookies set by one response are sent on
		// later requests through this downloader.
		if (httpContext==null) {
			cookieStore=getCookieStore();
			httpContext = new BasicHttpContext();
			httpContext.setAttribute(ClientContext.COOKIE_STORE,cookieStore);
		}
		return httpContext;
	}

	private static final int HANDLER_PROGRESS=1;
	private static final int HANDLER_COMPLETE=0;
	private static final int HANDLER_EXCEPTION=-1;
	private static final int HANDLER_TIME_OUT=2;
	/**
	 * handler通知实现
	 *
	 */
	private static class ResultHandler extends Handler {

		/**
		 * Runs on the handler's Looper thread and turns each message into at most one listener
		 * call. A cancelled request gets no callback, except that progress is still delivered when
		 * the request is also completed.
		 */
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case HANDLER_COMPLETE :
					DownloadRequest request=(DownloadRequest) msg.obj;
					ProgressListener listener=request.getListener();
					if (request.isCancelled()){//如果该请求已经被取消，则不触发回调
						
					} else if (listener!=null) {
						// A file download reports its file path as the result; a request with no
						// path reports the text stored in data.
						Object data=request.getFilePath();
						if (data==null) data=request.getData();
						listener.onComplete(request.getId(), request.getCode(), data,request.tag);
					}
					break;
				case HANDLER_PROGRESS :
					request=(DownloadRequest)msg.obj;
					
					listener=request.getListener(); 
					if (request.isCancelled()&&!request.isCompleted()){//如果该请求已经被取消，则不触发回调
						
					} else if (listener!=null) {
						listener.onProgress(request.getId(),request.getTotalSize(),request.getDownloadedSize(), true);
					}
					break;
				case HANDLER_EXCEPTION :
					request=(DownloadRequest)msg.obj;
					
					listener=request.getListener();
					if (request.isCancelled()){//如果该请求已经被取消，则不触发回调
						
					} else if (listener!=null) {
						// Exceptions arrive with code -1000 and the exception as data. One whose
						// text contains Request already aborted is only logged, so cancelling a
						// request does not reach the listener as an error.
						int code=request.getCode();
						Object data=request.getData();
						int id=request.getId();
						//当取消httpget时抛出的异常过滤
						if (-1000==code
								&&data.toString().contains("Request already aborted")) {
							//用于显示该种错误
							Log.d("pr", "ERROR_EXCEPTION,cancel");
							break;
						}
						
						// Other failures also reach onComplete. Listeners tell them apart by code:
						// the HTTP status, -1000 for exceptions, -1001 for size mismatch, -1002
						// for low storage.
						listener.onComplete(id, code, request.getData(),request.tag);
					}
					break;
				case HANDLER_TIME_OUT :
					request=(DownloadRequest)msg.obj;
					//如果该请求已经收到响应、或者取消，则不触发回调
					listener=request.getListener();
					// Fires only if no response arrived within 30 seconds of the last
					// scheduleTimeout; the request is then marked timed out and onComplete gets
					// -1009.
					if (request.isCancelled()||request.responded){
						
					} else if (listener!=null){
						request.markTimedOut();
						Object data="time out";
						listener.onComplete(request.getId(), -1009, data,request.tag); 
					}
			}
		}
	}

	/**
	 * 执行请求
	 * @param request 请求对象
	 */
	private void executeRequest(DownloadRequest request) {
		try {
				AppFlags.log("execute http request...");
				// responded is cleared before the timer starts and set right after execute
				// returns, and the timeout case in ResultHandler checks it.
				request.responded=false;
				//开启超时计时器
			    scheduleTimeout(request);
				HttpResponse res = client.execute(request.toHttpRequest(),getHttpContext());
				int code = res.getStatusLine().getStatusCode();
				AppFlags.log("execute http request over,code=" + code);
				request.responded = true;

				// Checked once the first response arrives; a cancelled request sends no message at
				// all.
				if (request.isCancelled()) {//如果该请求已经被取消，不进行下载操作
					return;
				}
				//302:重定向
				while (code == HttpStatus.SC_MOVED_TEMPORARILY
						|| code == HttpStatus.SC_MOVED_PERMANENTLY) {
					// Follows 301/302 with no hop limit. A missing Location header throws and is
					// reported as -1000. The redirect's body is consumed to free its connection.
					res.getEntity().consumeContent();
					String url = res.getFirstHeader("Location").getValue();
					request.setUrl(url);
					AppFlags.log("execute http request...");
					//重定位后重新开启超时计时器
					request.responded = false;
					scheduleTimeout(request);
					res = client.execute(request.toHttpRequest(),getHttpContext());
					code = res.getStatusLine().getStatusCode();
					AppFlags.log("execute http request over,code=" + code);
					request.responded = true;
					
					// The file is renamed from the URL only when the redirect target answers 200
					// or 206 and the request is resumable. Otherwise the loop tests the code again
					// and ends unless it is another 301 or 302.
					if (HttpStatus.SC_OK != code && HttpStatus.SC_PARTIAL_CONTENT != code || !request.isResumable()) continue;

					String filePath = request.getFilePath();
					if (StringUtils2.isNotBlank(filePath)) {
						// Expects paths like "/sd/a.apk.tmp": baseName is "/sd/a.apk" and extension is
						// ".apk". A URL ending ".zip" makes the path "/sd/a.zip.tmp". Fewer than
						// two dots throws, giving -1000.
						String baseName = filePath.substring(0, filePath.lastIndexOf('.'));
						String extension = baseName.substring(baseName.lastIndexOf('.'));
						String realName = url.toLowerCase(Locale.getDefault());
						// Renaming is skipped when the URL already ends with the current extension
						// or has no dot; the new extension is the URL text from its last dot.
						if (!realName.endsWith(extension) && realName.lastIndexOf('.') >= 0) {
							realName = realName.substring(realName.lastIndexOf('.'));
							if (isPlainExtension(realName)) {
								// The old extension inside baseName is swapped and .tmp is added
								// back, so the file being written keeps its .tmp suffix.
								filePath = baseName.replace(extension, realName);
								filePath = filePath + ".tmp";
								request.setFileName(filePath);
							}
						}
					}
				}
				// Runs after the redirect loop, so an extension from Content-Disposition overrides
				// one taken from a redirect URL; it works on the current path, which may already
				// have been renamed.
				if ((HttpStatus.SC_OK == code || HttpStatus.SC_PARTIAL_CONTENT == code) && request.isResumable()) {
					String filePath = request.getFilePath();
					if (filePath != null && filePath.length() > 0) {
						String baseName = filePath.substring(0, filePath.lastIndexOf('.'));
						String extension = baseName.substring(baseName.lastIndexOf('.'));
						Header header = res.getFirstHeader("Content-Disposition");
						if (null != header) {
							// The whole header value is lowercased and its text after the last dot
							// is taken as the extension; a value without a dot keeps the name.
							String realName = header.getValue().toLowerCase(Locale.getDefault());
							if (!realName.endsWith(extension) && realName.lastIndexOf('.') >= 0) {
								realName = realName.substring(realName.lastIndexOf('.'));
								if (isPlainExtension(realName)) {
									filePath = baseName.replace(extension, realName);
									filePath = filePath + ".tmp";
									request.setFileName(filePath);
								}
							}
						}
					}
				}
				// The final HTTP status is stored before the body is handled; later failures
				// overwrite it with -1001 or -1002.
				request.setCode(code);
				HttpEntity entity=res.getEntity();
				if (HttpStatus.SC_OK==code||HttpStatus.SC_PARTIAL_CONTENT==code){
					// 获取路径
					String path = request.getFilePath();
					InputStream is = getContentStream(entity);
					if (path != null && path.length() > 0) {
						// 下载文件
						long length=entity.getContentLength();
						int downloaded=request.getDownloadedSize();
						// Content length covers only the bytes this response sends, so the total
						// adds what is already on disk: 4000 saved bytes and a 6000-byte 206 body
						// give 10000.
						request.setTotalSize((int)length + downloaded);
						File file = new File(path);
						// Appending needs the partial file to hold exactly the bytes the request
						// counts as downloaded; on a mismatch the file is deleted and -1001 is
						// reported.
						if (file.exists() && file.length() != downloaded){
							file.delete();
							request.setCode(-1001);
							request.setData("file lenth dosen't match!");
							sendMessage(HANDLER_EXCEPTION, request);
							return;
						} else if (!file.exists()) {
							// Parent directories are created for a fresh download before the empty
							// file.
							file.getParentFile().mkdirs();
							file.createNewFile();
						}
						// Free space is compared with the remaining length only, not with the
						// total; if space is short, the file is deleted.
						if (getAvailableSpace(path) < length) {
							// 数据大小不够
							file.delete();
							request.setCode(-1002);
							request.setData("no more storage!");
							sendMessage(HANDLER_EXCEPTION, request);
							return;
						}
						
						// Append mode makes new bytes follow those saved by an earlier partial
						// download.
						FileOutputStream fos = new FileOutputStream(path, true);
						int size=16*1024,k=0;
				        byte[] buf;
				        // A body shorter than 16 KB gets a buffer of exactly its length; an
				        // unknown (-1) or larger length uses 16 KB.
				        if (length>0&&length<size) buf = new byte[(int)length];
				        else buf = new byte[size]; 
				    	int received = 0, offset=0,reported=0;
				        // The read happens before the cancel check, so on cancel the last chunk
				        // read is not written and the file keeps only the earlier bytes.
				        while((k=is.read(buf))!=-1&&!request.isCancelled()){
				        	//分块写文件
			        		fos.write(buf, offset, k);
			        		downloaded+=k;
			        		//通知回调、处理进度通知
			        		request.setProgress(downloaded,false);
			        		ProgressListener listener=request.getListener();
			        		if (listener!=null)
			        			listener.onProgress(request.getId(), request.getTotalSize(), downloaded, false);
			        		//累计达到分块比例时发送进度消息
			        		received+=k;
			        		// Throttles handler messages to one per total times chunk ratio bytes:
			        		// with a total of 10000 and a ratio of 0.1, a progress message is
			        		// posted after each 1000 or more received bytes.
			        		if (received-reported>=request.getTotalSize()*request.getChunkRatio()){
			        			reported=received;
								sendMessage(HANDLER_PROGRESS, request);
			        		}
				        }
			    		// Closed before the checks below, so the partial file is complete on disk
			    		// before it is kept or deleted.
			    		fos.close();

			    		// A cancelled download keeps its partial file and sends no message.
			    		if (request.isCancelled()) {//如果该请求已经被取消，不触发回调
							return;
						}
			    		// A stream that ends early leaves fewer bytes than the total; the file is
			    		// deleted and -1001 is reported.
			    		if (downloaded<request.getTotalSize()) {
							file.delete();
							request.setCode(-1001);
							request.setData("the download file size not equal total file size!");
							sendMessage(HANDLER_EXCEPTION, request);
							return;
			    		}
					} else {
						// Without a file path, the whole body is read into memory as text in the
						// request's charset.
						request.setData(readString(is,getCharset(request)));
					}
					sendMessage(HANDLER_COMPLETE, request);
				} else {
					// Any other status has its body read as text and reported through the
					// exception path, keeping the HTTP status as the code.
					request.setData(EntityUtils.toString(entity,getCharset(request)));
					sendMessage(HANDLER_EXCEPTION, request);
				}
			
		} catch (Exception e) {
			// 开启异常通知
			request.setCode(-1000);
			// The exception itself becomes the data, and ResultHandler inspects its text to filter
			// out aborted requests.
			request.setData(e);
			sendMessage(HANDLER_EXCEPTION, request);
			AppFlags.logError(e);
		}
	} 

	private String getCharset(DownloadRequest request) {
		return request.getCharset() == null ? "UTF-8" : request.getCharset();
	}

	/** 扩展名中不得包含路径分隔符 */
	private static boolean isPlainExtension(String ext) {
		// NUL is rejected too, so an extension taken from a URL or header changes only the name
		// and adds no directory part.
		return ext.indexOf('/') < 0 && ext.indexOf('\\') < 0 && ext.indexOf('\0') < 0;
	}

	private CookieStore getCookieStore() {
		if (cookieStore == null)
			cookieStore = new BasicCookieStore();
		return cookieStore;
	}

	private void logThreadCount(){
		AppFlags.log(">>ThreadCount="+((ThreadPoolExecutor)executor).getPoolSize());
	}
	
	/**
	 * 同步 http 请求
	 */
	public String fetchText(DownloadRequest request){
		// Blocks the calling thread and follows 301/302 like executeRequest, but with no timeout
		// timer or cancel checks. It returns null for any status other than 200/206 and for any
		// exception.
		try {
			HttpResponse response = client.execute(request.toHttpRequest(),getHttpContext());
			int code = response.getStatusLine().getStatusCode();
			while (code == HttpStatus.SC_MOVED_TEMPORARILY
					|| code == HttpStatus.SC_MOVED_PERMANENTLY) {
				response.getEntity().consumeContent();
				String url = response.getFirstHeader("Location").getValue();
				request.setUrl(url);
				response = client.execute(request.toHttpRequest(),getHttpContext());
				code=response.getStatusLine().getStatusCode();
			}
			if (HttpStatus.SC_OK==code||HttpStatus.SC_PARTIAL_CONTENT==code){
				String mime=response.getEntity().getContentType().getValue();
				// A zip content type is buffered in full, passed through Unzipper and decoded with
				// the request charset; any other type is read as text directly.
				if (mime!=null&&mime.trim().length()>0&&mime.trim().equals("application/x-zip-compressed")) {
					ByteArrayOutputStream output=new ByteArrayOutputStream();
					byte[] bytes = new byte[2048];
					InputStream mInputStream = response.getEntity().getContent();
					int length;
					while ((length = mInputStream.read(bytes)) != -1) {
						output.write(bytes, 0, length);
					}
					mInputStream.close();
					output=Unzipper.getInstance().unzip(output);
					return output.toString(getCharset(request));
				} else {
					return EntityUtils.toString(response.getEntity(),getCharset(request));
				}
			} else {
				// Consuming the body lets the pooled connection be reused.
				response.getEntity().consumeContent();
			}
		} catch (Exception e) {
			AppFlags.logError(e);
		}
		return null;
	}
	
	/**
	 * Reads is to its end into memory, closes it and decodes the bytes in charset; a null stream
	 * gives null.
	 */
	public String readString(InputStream is,String charset) throws IOException{
		if (is!=null){
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        int len;
	        byte[] buf = new byte[8192];
	        while ((len = is.read(buf)) != -1) {
	            baos.write(buf, 0, len);
	        }
	        buf = baos.toByteArray();
	        baos.close();
	        is.close();
	        return new String(buf,charset);
		}
        return null;
	}

	/**
	 * 发送消息
	 */
	public void sendMessage(int messageType,Object obj)
	{
		// Posts to the shared handler, so the message is handled later on its Looper thread, in
		// order with other messages.
		Message msg = handler.obtainMessage(messageType, obj);
		handler.sendMessage(msg);
	}
	
	/**
	 * The worker thread is created and started on the first call, and every enqueued request then
	 * runs one after another on it.
	 */
	public void enqueue(DownloadRequest request, boolean queuejump) {
		if (queueThread == null) {
			queueThread=new QueueWorker();
			queueThread.start();
		}
		queueThread.enqueue(request,queuejump);
	}
	public void submit(final DownloadRequest request){
		// A request that is already cancelled is dropped with no callback; otherwise each
		// submitted request runs in parallel with others on the executor.
		if (!request.isCancelled()){
			if (executor==null)
				executor=Executors.newCachedThreadPool();
			executor.execute(new Runnable(){

				@Override
				public void run() {
					executeRequest(request);
				}
				
			});
			logThreadCount();
		}
	}
	
	class QueueWorker extends Thread{
		private DownloadRequest current=null;
		private LinkedBlockingQueue<DownloadRequest> queue=null;
		private boolean running=true; 
		QueueWorker(){
			queue=new LinkedBlockingQueue<DownloadRequest>();
		}
		public void enqueue(DownloadRequest request, boolean queuejump){
			if (queuejump){//立即处理该请求，队列中的其它请求均取消
				// Waiting requests are dropped with no callbacks, and the running one is
				// cancelled, so its download loop stops at its next cancel check.
				queue.clear();
				if (current!=null) current.cancel();
			}
			try {
				// put on this unbounded queue does not block.
				queue.put(request);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			while(true) {
				if (running){
					try {
						current=queue.take();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (current!=null){
						// A request with id Integer.MAX_VALUE is a stop signal: the loop ends and
						// the thread exits without running it.
						if (current.getId()==Integer.MAX_VALUE) break;
						executeRequest(current);
					}
					// Cleared so that a later queuejump does not cancel a request that has already
					// finished.
					current=null;
				}
				
			}						
		}
	}
}
