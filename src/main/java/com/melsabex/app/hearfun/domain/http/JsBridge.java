/*
 * Runs JavaScript in a WebView and routes results back to Java. The constructor creates the
 * WebView on the application context, enables JavaScript and registers a JsInterface as
 * androidDelegate. Scripts built by the static helpers run through loadScript, and the page
 * reports back by calling onJsExecuteResult, which forwards to the callback.
 */
package com.melsabex.app.hearfun.domain.http;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.util.Logger;

import java.util.LinkedList;
import java.util.List;

/**
 * @desc 接收前端的js调用
 *		1.设置WebView的JavaScriptEnabled为true
 *		2.通过addJavascriptInterface(Object,String)注册名为androidDelegate的Java接口
 *		3.Java调用Js
 *			buildCallScript/buildJsCall 创建调用脚本
 *			buildScript 将多个脚本组合为javascript:url
 *		4.Js回调Java
 *			window.androidDelegate.onJsExecuteResult(param, resultJson);
 */
public class JsBridge {

	private WebView webView;
	
	public JsBridge(JsResultCallback callback) {
		this(MyApplication.getInstance(), callback);
	}
	
	private JsBridge(Context context, JsResultCallback callback) {
		webView = new WebView(context);
		//开启JavaScript支持
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsInterface(callback), "androidDelegate");
	}
	
	public static String buildCallScript(String msg, String result, boolean addSemicolon) {
		return buildJsCall("window.androidDelegate.onJsExecuteResult", addSemicolon, msg, result);
	}
	
	/**
	 * Arguments go in as their toString text, unquoted, so string literals must arrive already
	 * quoted: ("f", true, 1, "'x'") gives a newline then "f(1,'x');". A null params array yields
	 * "f()", and a null element prints null.
	 */
	public static String buildJsCall(String funcName, boolean addSemicolon, Object...params) {
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append(funcName);//function name
		sb.append("(");
		//参数
		if (params != null) {
			boolean isFirstPara = true;
			for (Object para : params) {
				if (!isFirstPara) {
					sb.append(",");
				}
				sb.append(para);
				isFirstPara = false;
			}
		}
		//end
		if (addSemicolon) {
			sb.append(");");//多脚本
		} else {
			sb.append(")");//单脚本
		}
		return sb.toString();
	}
	
	/**
	 * @title 生成脚本
	 * @param jsList
	 * @return
	 */
	public static String buildScript(List<String> jsList) {
		// Wraps all scripts in one immediately invoked function as a javascript: URL, so ["a()",
		// "b()"] becomes "javascript:(function(){a();b();})()"; a null list gives an empty string.
		String script = "";
		if (jsList != null) {
			StringBuffer bufferJs = new StringBuffer();
			bufferJs.append("javascript:(function(){");
			for (String js : jsList) {
				bufferJs.append(js).append(";");//用分号隔开多个脚本
			}
			bufferJs.append("})()");
			script = bufferJs.toString();
		}
		return script;
	}
	
	public static List<String> splitScript(String jsScript) {
		List<String> list = null;
		if (!TextUtils.isEmpty(jsScript)) {
			// Splits on every semicolon, including any inside string literals; String.split drops
			// trailing empty pieces, and empty or null input returns null rather than an empty
			// list.
			String[] split = jsScript.split(";");
			if (split != null && split.length > 0) {
				list = new LinkedList<String>();
				for (String string : split) {
					list.add(string);
				}
			}
		}
		return list;
	}
	
	/**
	 * @title 加载js脚本
	 */
	public void loadScript(String script) {
		webView.loadUrl(script);
	}
	
    /**
     * @desc Js执行接口调用
     *
     */
    private class JsInterface {
    	JsResultCallback callback;
    	
    	JsInterface(JsResultCallback callback) {
    		this.callback = callback;
    	}
    	
        /**
         * @param param 执行结果
         * @param resultJson 业务返回结果
         * @desc 获取Js的返回结果接口
         */
        @JavascriptInterface
        public void onJsExecuteResult(String param, String resultJson) {
        	if (callback != null) {
        		callback.onResult(param, resultJson);
        	}
        	Logger.log("js返回结果:" + param + "param=" + resultJson);
        }
    }

    
    public interface JsResultCallback {
    	void onResult(String param, String resultJson);
    }
}
