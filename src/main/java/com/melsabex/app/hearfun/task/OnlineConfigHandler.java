/*
 * Fetches online config through MobclickAgent and applies it when it arrives. The constructor
 * registers the handler as the listener, and runTask with action 1 requests an update.
 * onDataReceived clears RemoteConfig's cache and loads the data into UmengFileUpdater. When a
 * version-update entry parses, it stores the update in VersionUpdateManager and enqueues a status
 * 1 task of action 1.
 */
package com.melsabex.app.hearfun.task;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.domain.others.UmengFileUpdater;
import com.melsabex.app.hearfun.domain.version.VersionUpdate;
import com.melsabex.app.hearfun.helper.GsonHolder;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.assistant.net.StringUtils2;
import com.melsabex.app.hearfun.manager.VersionUpdateManager;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConfigHandler extends BaseTask implements UmengOnlineConfigureListener {

    public OnlineConfigHandler(){
        MobclickAgent.setOnlineConfigureListener(this);
    }

    @Override
    public String getName() {
        return AppConstants.ActionKeys.TaskKeys.updateUmengParamsTask;
    }

    @Override
    public boolean runTask(Task task) {
        if(task != null){
            switch(task.getAction()){
                // Action 1 is the only action handled; runTask returns true for any task,
                // including null.
                case 1:
                    MobclickAgent.updateOnlineConfig(MyApplication.getInstance());
                    break;
            }
        }
        return true;
    }

    @Override
    public void onDataReceived(JSONObject data) {
        if(data != null){
            RemoteConfig.clearCache();

            UmengFileUpdater.getInstance().loadConfig(data);

            String content = null;
            try{
                content = data.getString(RemoteConfig.ConfigKeys.versionUpdateKey);
            }catch(JSONException e){
                if(Logger.isDebug){
                    e.printStackTrace();
                }
            }
            // A missing key only logs the exception and leaves content null, so nothing is stored
            // or enqueued.
            if(StringUtils2.isNotEmpty(content)){
                VersionUpdate versionUpdate = GsonHolder.getInstance().fromJsonClass(content, VersionUpdate.class);
                if (versionUpdate != null) {
                    VersionUpdateManager.getInstance().setVersionUpdate(versionUpdate);

                    // The task carries no params or result; the update itself is held by
                    // VersionUpdateManager.
                    Task task = createTask(1);
                    task.setStatus(1);
                    enqueue(task);
                }
            }
        }
    }
}
