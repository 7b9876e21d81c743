/*
 * Base for the image loaders, which implement loadImage and turn a resource, file, asset, video
 * frame or HTTP(S) URL into a Bitmap or LoadedImage through the helpers here. File, asset and
 * download decodes pass the shared bitmapPool to BitmapDecoder at RGB_565 so an old bitmap can be
 * reused. downloadBitmap builds a new client for each call and follows up to five 301/302
 * redirects by hand. It unwraps gzip and reads the body through readStreamToBytes, which can copy
 * it to a cache file, then decodes it at the request's size. The decode helpers rethrow
 * OutOfMemoryError; downloadBitmap and loadAssetBitmap log other failures and return null.
 */
package com.melsabex.assistant.imageloader.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.TypedValue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import com.melsabex.assistant.imageloader.cache.ImageCacheManager;
import com.melsabex.assistant.imageloader.config.LoaderConfig;

import org.ixrotor.util.FileUtils;
import org.ixrotor.util.LogUtils;
import org.ixrotor.util.StorageConfig;

/**
 * 图片加载的抽象类。
 * <p>
 * 主要为子类提供一些公有资源。
 * @hide
 */
public abstract class AbstractImageLoader {   
    /**
     * Given to the file, asset and download decodes; when null, BitmapDecoder skips inBitmap
     * reuse.
     */
    protected ImageCache bitmapPool;
    /**
     * Singleton reference, so every loader instance shares one cache manager.
     */
    protected ImageCacheManager imageCache = ImageCacheManager.getInstance();

    /**
     * These copy the LoaderConfig values when this class loads, so a later assignment to either
     * field does not change the other.
     */
    public static String videoScheme = LoaderConfig.UrlSchemes.videoScheme;
    public static String assetsScheme = LoaderConfig.UrlSchemes.assetsScheme;
    public static String fileScheme = LoaderConfig.UrlSchemes.fileScheme;
    public static String httpsScheme = LoaderConfig.UrlSchemes.httpsScheme;
    public static String httpScheme = LoaderConfig.UrlSchemes.httpScheme;
    
    /**
     * Package-private, so only classes in this package can call it.
     */
    AbstractImageLoader(ImageCache bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    /**
     * Rebuilt on each call from StorageConfig's current root directory; the trailing slash lets a
     * file name be appended directly.
     */
    static public String getLdCacheDir() {
        return StorageConfig.getInstance(ImageContext.getContext()).getRootDir() + "/ldcache/";
    }

    /**
     * 解析图片。
     * <p>
     * 不同的子类以不同的方式获得图片资源。
     * @param request 图片的加载请求。
     */
    public abstract void loadImage(final ImageRequest request);
    
	/**
	 * This also works on a plain file: deleteChildren returns at once for a non-directory, and
	 * deleteDir then deletes the file itself.
	 */
	protected void deleteFile(String filePath) {
		deleteDir(filePath);
	}
    
    /**
     * Goes through decodeResourceStream, so the resource's density and any nine-patch chunk are
     * kept; the path string from the TypedValue becomes the image key.
     */
    protected LoadedImage loadResourceBitmap(
    		Context context, int resId, Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;

        InputStream is = context.getResources().openRawResource(resId);
        Resources res = context.getResources();

        TypedValue value = new TypedValue();
        // With resolveRefs true, a reference resource is followed to the final value before its
        // string is read.
        res.getValue(resId, value, true);

        return BitmapDecoder.decodeResource(res, value, is, value.string.toString(), options);
    }
    
    /**
     * Returns null for a null or empty path. Otherwise the file is sampled down to fit maxWidth by
     * maxHeight and the pixel cap maxThresolde.
     */
    protected Bitmap loadFileBitmap(
    		String path, int maxWidth, int maxHeight, int maxThresolde, int mode) {
    	Bitmap bitmap = null;

    	if(!TextUtils.isEmpty(path)) {
    		try {
    			bitmap = BitmapDecoder.decodeFile(path,  
    					maxWidth, maxHeight, maxThresolde, mode, bitmapPool, Config.RGB_565);
    		} catch (OutOfMemoryError e) {
    			throw e;
    		}
    	} 

    	return bitmap;
    }
    
    protected Bitmap loadAssetBitmap(
    		String assetPath, int maxWidth, int maxHeight, int maxThresolde, int mode) {
        Bitmap bitmap = null;
        
        if(!TextUtils.isEmpty(assetPath)) {
	        try {
	        	// Asset paths are relative to the assets root; decodeStream reads the whole stream
	        	// into memory before decoding it.
	        	InputStream is = ImageContext.getContext().getApplicationContext().getResources()
	        	        .getAssets().open(assetPath);
	        	bitmap = BitmapDecoder.decodeStream(is, 
	        			maxWidth, maxHeight, maxThresolde, mode, bitmapPool, Config.RGB_565);
	        } catch (OutOfMemoryError e) {
	        	throw e;
	        } catch (IOException e) {
	            // A missing or unreadable asset is logged and leaves bitmap null.
	            LogUtils.printException(e);
	        } 
        }
        
        return bitmap;
    }
    
	protected Bitmap loadVideoFrame(
			String path, int maxWidth, int maxHeight) {
		Bitmap bitmap = null;
		
		if(!TextUtils.isEmpty(path)) {
		    MediaMetadataRetriever retr = new MediaMetadataRetriever();
		    try {
		        retr.setDataSource(path);
                Bitmap temp = retr.getFrameAtTime();
		        // When no frame is returned, or neither bound is positive, the frame passes
		        // through unscaled.
		        if(temp == null || (maxWidth <= 0 && maxHeight <= 0)) {
                    bitmap = temp;
                } else {
			        int width = temp.getWidth();
			        int height = temp.getHeight();
			        // A bound of zero or less falls back to the frame's own size on that side. The
			        // bounds are targets rather than caps, so a smaller frame is scaled up.
			        int requestedWidth = maxWidth > 0 ? maxWidth : width;
			        int requestedHeight = maxHeight > 0 ? maxHeight : height;
			        float aspectRatio = temp.getWidth() * 1.0f / temp.getHeight();
                    
			        // 按原始宽高比缩放到请求的尺寸内。
		            if( requestedHeight * aspectRatio > requestedWidth) {
		                requestedHeight = (int) (requestedWidth / aspectRatio);
		            } else {
		                requestedWidth = (int) (requestedHeight * aspectRatio);
		            }		            
		            bitmap = Bitmap.createScaledBitmap(temp, requestedWidth, requestedHeight, false);
		            // At the frame's own size the same bitmap comes back, which must stay unrecycled.
		            if (bitmap != temp) temp.recycle();
		        }
		    } catch (OutOfMemoryError e) {
		        throw e;
		    } finally {
		        try {
		            // Runs in finally, so the retriever is released even when decoding throws
		            // OutOfMemoryError.
		            retr.release();
		        } catch (IOException e) {
		            LogUtils.printException(e);
		        }
		    }
		}
		
		return bitmap;
	}
    
	/**
	 * 删除目录及目录下的文件
	 * 
	 * @param filePath 要删除的目录的文件路径
	 */
	protected void deleteDir(String filePath) {

		// Any failure during deletion, including a null path, is printed and swallowed, so callers
		// cannot tell whether the deletion worked.
		try {
			deleteChildren(filePath);
			File f = new File(filePath.toString());
			f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 删除目录下的所有文件，但不删除此目录
	 */
	protected void deleteChildren(String path) {
		File dirFile = new File(path);
		// 如果dirFile表示的目录不存在
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return;
		}
		String[] tempList = dirFile.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Avoids a doubled separator when the path already ends with one.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			// Each subdirectory is emptied and then removed, which deletes the tree depth-first;
			// its child paths are joined with "/".
			if (temp.isDirectory()) {
				deleteChildren(path + "/" + tempList[i]);// 递归删除子文件夹内容
				deleteDir(path + "/" + tempList[i]);// 递归删除子文件夹本身
			}
		}
		return;
	}
	
	/**
	 * Compares the amount FileUtils.getAvailableSpace gives for the path with 2097152 bytes (2 ×
	 * 1024 × 1024). It measures the space reported for that path, not the length of any file.
	 */
	protected boolean isSmallFile(String filePath) {
		// 2MB
		return FileUtils.getAvailableSpace(filePath) < 2097152L;
	}
	
	/**
	 * 支持HTTPS的HTTP客户端。
	 */
	public class SslHttpClient extends DefaultHttpClient {
	    /**
	     * Inner, non-static class, so an instance needs an enclosing loader; params carries the
	     * timeouts set in downloadBitmap.
	     */
	    SslHttpClient (final HttpParams params) {
	        super(params);
	    }

	    /** 创建支持HTTPS的HTTP客户端。 */
	    @Override
	    protected ClientConnectionManager createClientConnectionManager() {
	        // Only http on port 80 and https on port 443 are registered, so a URL with any other
	        // scheme has no socket factory.
	        SchemeRegistry schemeRegistry = new SchemeRegistry();
	        schemeRegistry.register(
	                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
	        schemeRegistry.register(new Scheme("https", createSslSocketFactory(), 443));
	             
	        // SingleClientConnManager holds one connection, which is enough because each response
	        // below is consumed or read before the next execute.
	        return new SingleClientConnManager(getParams(), schemeRegistry);
	    }
	    
	    private SSLSocketFactory createSslSocketFactory() {
	        // 使用系统默认的证书校验和主机名校验。
	        return SSLSocketFactory.getSocketFactory();
	    }
	}
	
	/**
	 * 下载并解码图片。
	 * @param request 图片的加载请求。
	 * @param file 要缓存的图片文件。
	 * @return 最后解码并缩放过的Bitmap图片。
	 */
	protected Bitmap downloadBitmap(ImageRequest request, File file) {
	    Bitmap bitmap = null;
        try {
            // Sets a JVM-wide system property that java.net HTTP connections read; it stays set
            // for the whole process after this method returns.
            System.setProperty("http.keepAlive", "false");

            HttpParams httpParams = new BasicHttpParams();
            // Connect timeout 20 s, socket read timeout 30 s.
            HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
            HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
            DefaultHttpClient httpClient = new SslHttpClient(httpParams);
            
            // 重定向由下面的循环手动处理。
            httpClient.setRedirectHandler(new RedirectHandler() {
				
				@Override
				public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
					// Returning false makes the client hand back 301/302 responses unchanged, so
					// the loop below sees them.
					return false;
				}
				
				@Override
				public URI getLocationURI(HttpResponse response, HttpContext context) {
					return null;
				}
			});
            
            String url = request.url;
            HttpGet httpGet = new HttpGet(url);
            int hostStart = url.indexOf("//") + 2;
            int refererEnd = url.substring(hostStart).lastIndexOf("/");
            refererEnd = refererEnd == -1 ? url.length() : refererEnd + hostStart;
            int hostEnd = url.substring(hostStart).indexOf("/");
            hostEnd = hostEnd == -1 ? url.length() : hostEnd + hostStart;

            // Each derived or fixed value is passed to request.getHeader as the second argument,
            // along with the header name.
            httpGet.setHeader("Referer", request.getHeader("Referer", url.substring(0, refererEnd)));
            httpGet.setHeader("Host", request.getHeader("Host", url.substring(hostStart, hostEnd)));
            httpGet.setHeader("User-Agent", request.getHeader("User-Agent",
                    "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/49.0.2623.87 Safari/537.36"));
            httpGet.setHeader("Accept", request.getHeader("Accept",
                    "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8"));
            httpGet.setHeader("Accept-Charset", request.getHeader("Accept-Charset",
                    "big5,gb2312,gbk,utf-8,ISO-8859-1;q=0.7,*;q=0.7"));
            httpGet.setHeader("Accept-Encoding", request.getHeader("Accept-Encoding", "gzip, deflate, sdch"));

            // count counts only redirects. A 200/206 response or any other status ends the loop at
            // once, and a redirect without a Location header repeats the same request.
            int count = 0;
            while (count < 5) {
                HttpResponse httpResp = httpClient.execute(httpGet);

                int code = httpResp.getStatusLine().getStatusCode();//请求返回状态
                LogUtils.print("ImageLoader_disco", ">>code=" + code);

                if (code == 302 || code == 301) {
                    Header[] locs = httpResp.getHeaders("Location");
                    if (locs != null && locs.length > 0) {
                        // Spaces are encoded because HttpGet parses its string with URI.create,
                        // which rejects a literal space.
                        url = locs[0].getValue().replace(" ", "%20");
                        LogUtils.print("ImageLoader_disco", ">>重定向的URL:" + url);
                        httpGet = new HttpGet(url);
                    }
                    /* 释放资源*/
                    count++;
                    // Reading the body to its end releases the single connection so the next
                    // execute can use it.
                    httpResp.getEntity().consumeContent();
                } else if (code == 200 || code == 206) {
                    HttpEntity entity = httpResp.getEntity();
                    InputStream inputStream = null;
                    // Only a gzip element in Content-Encoding wraps the stream; any other encoding
                    // is read as raw bytes.
                    Header contentEncoding = httpResp.getEntity().getContentEncoding();
                    if (contentEncoding != null) {
                        HeaderElement[] codecs = contentEncoding.getElements();
                        boolean foundEncoding = false;
                        for (HeaderElement codec : codecs) {
                            if (codec.getName().equalsIgnoreCase("gzip")) {
                                inputStream = new GZIPInputStream(entity.getContent());
                                foundEncoding = true;
                                break;
                            }
                        }
                        inputStream = foundEncoding ? inputStream : entity.getContent();
                    } else {
                        inputStream = entity.getContent();
                    }

                    LogUtils.print("ImageLoader_disco", ">>contentEncoding=" + contentEncoding);

                    // Passing a null file skips the disk copy; the in-memory bytes are returned
                    // either way.
                    byte[] bytes = readStreamToBytes(request, inputStream, file);
                    if (null != bytes) {
                        // request.width and request.height become the decode bounds, and
                        // request.maxWidth becomes the total-pixel cap.
                        bitmap = BitmapDecoder.decodeByteArray(bytes, 0, bytes.length, request.width, request.height,
                                request.maxWidth, request.mode, bitmapPool, Config.RGB_565);
                    }

                    inputStream.close();
                    break;
                } else {
                    LogUtils.print("ImageLoader_disco", ">>URL:" + url + "无法加载[code=" + code + "]");

                    /* 释放链接*/
                    httpResp.getEntity().consumeContent();
                    break;
                }
            }

            // Reached only after five redirects in a row, in which case bitmap is still null.
            if (count >= 5) {
                LogUtils.print("ImageLoader_disco", ">>URL:" + url + "无法加载[retryCount >= 5]");
            }
        } catch (MalformedURLException e) {
            LogUtils.printException(e);
        } catch (IOException e) {
            LogUtils.printException(e);
        } catch (OutOfMemoryError e) {
            // Other exceptions are logged and the method returns the bitmap decoded so far, which
            // is null unless decoding finished.
            throw e;
        } catch (Exception e) {
            LogUtils.printException(e);
        }

        return bitmap;
    }

	/**
	 * Reads the stream to its end in 8 KB chunks into memory. When a file is given and
	 * StorageConfig.cacheToDisk is set, each chunk is also written to that file, replacing its old
	 * contents. The input stream is left open for the caller.
	 */
	protected byte[] readStreamToBytes(ImageRequest request,
			InputStream in, File file) throws IOException {
		long t0 = System.currentTimeMillis();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] data = new byte[8192];
		int cnt;
		BufferedOutputStream cos = null;

		if (file != null) {
			StorageConfig config = StorageConfig.getInstance(ImageContext.getContext());
			if (config.cacheToDisk) {
				cos = new BufferedOutputStream(new FileOutputStream(file));
			}
		}
		while ((cnt = in.read(data, 0, data.length)) != -1) {
			os.write(data, 0, cnt);
			if(cos != null) {
				cos.write(data, 0, cnt);
			}			
		}

		// The whole body is kept in memory even when it is also cached, because the decoder needs
		// the byte array.
		byte[] dd = os.toByteArray();
		if (cos != null) {
			cos.flush();
			cos.close();
		}

		os.close();

		LogUtils.print("ImageLoader_disco", "InputStreamToByte time=" + (System.currentTimeMillis()-t0));

		return dd;
	}
}
