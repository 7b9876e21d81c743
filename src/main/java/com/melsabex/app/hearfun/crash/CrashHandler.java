/*
 * Installs itself as the process-wide handler for uncaught exceptions as soon as it is built,
 * keeping the previous default in a field. On a crash it stamps the error with the current time in
 * milliseconds. When Logger.debugEnabled is set, it logs and writes the stack trace to file, then
 * shows a dialog with that id and the day's log file name. The dialog's first button ends the app.
 * Without debug it finishes all activities and kills the process at once.
 */
package com.melsabex.app.hearfun.crash;

import android.os.Looper;
import android.view.ViewGroup;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.assistant.mvcs.common.ActivityStack;

import org.dorlerio.android.dialog.DialogFactory;
import org.dorlerio.android.dialog.EasyDialog;
import org.ixrotor.util.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler, EasyDialog.DialogCallback{
    private Thread.UncaughtExceptionHandler defaultHandler;  
    public CrashHandler() {  
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();  
        Thread.setDefaultUncaughtExceptionHandler(this);  
    }  
    /**
     * The dialog runs on a new thread with its own Looper. The Looper is prepared before the
     * dialog is created and looped after show, so that thread keeps processing messages. The
     * method always returns true.
     */
    private boolean showErrorDialog(final String errTimeStamp) {
    	new Thread() {
    		public void run() {
    			Looper.prepare();
    			String fstr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    			String logfname = Logger.logDir+fstr+".txt";
    			EasyDialog msgDlg = DialogFactory.createMessageDialog(
    					ActivityStack.getInstance().top(),
    					0, 0, "Error", "异常Id: "+errTimeStamp+"\n异常文件： "+logfname+"\n请测试人员记录“异常Id”和“异常文件”,以便开发人员定位问题并解决~ths~", new String[]{"确定"}, CrashHandler.this, null);
    			msgDlg.setDimensions(ScreenUtils.getInstance(MyApplication.getInstance()).screenWidth-100, ViewGroup.LayoutParams.WRAP_CONTENT);
    			msgDlg.show();
    			Looper.loop();
    		}
    	}.start();
    	return true;
    }
	@Override
	public void onPositiveClick(EasyDialog dialog, Object tag, Object data,
			int position) {
		// The only button given is at position 0. Clicking it quits the calling thread's Looper,
		// if it has one, then finishes every activity and kills the process.
		if(position == 0) {
            if(Looper.myLooper() != null) {
                Looper.myLooper().quit();
            }
            ActivityStack.getInstance().finishAll();  
            android.os.Process.killProcess(android.os.Process.myPid());  
            System.exit(0);
		}
	}
	@Override
	public void onNegativeClick(EasyDialog dialog, Object tag, Object data,
			int position) {
		
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String errTimeStamp = String.valueOf(System.currentTimeMillis());
		String errmsg = errTimeStamp+"\r\n"+Logger.getStackTrace(ex);
    	if(Logger.debugEnabled) {
    		Logger.getInstance().e(errmsg);
    		Logger.writeToFile(errmsg);
    	}
    	if(Logger.debugEnabled) {
    		showErrorDialog(errTimeStamp);
    	} else {
    		ActivityStack.getInstance().finishAll();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
    	}
	}  
}
