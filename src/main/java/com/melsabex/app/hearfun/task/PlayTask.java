/*
 * Handles playback messages sent as broadcast tasks. isBlocked runs first, moves the raw args into
 * the task's extra, data and a Bundle, then defers to the base class. executeRemote later reads
 * those fields to update the current play record in DataCache, reload favorites or set the alarm
 * flag, and decides whether to pass the task on. For codes 203 to 206 with a bundle, a task whose
 * source is AppInfo.defaultName is not enqueued.
 */
package com.melsabex.app.hearfun.task;

import android.os.Bundle;

import com.melsabex.app.hearfun.config.AppConstants.AppInfo;
import com.melsabex.app.hearfun.config.AppConstants.ActionKeys;
import com.melsabex.app.hearfun.config.AppConstants.IntentKeys;
import com.melsabex.app.hearfun.config.AppConstants.PlaybackSettings;
import com.melsabex.app.hearfun.domain.player.PlayRecord;
import com.melsabex.app.hearfun.manager.DataCache;
import com.melsabex.app.hearfun.manager.FavoriteBookManager;
import com.melsabex.app.hearfun.service.PlayService;
import com.melsabex.assistant.mvcs.aidl.Task;

/**
 * Tasks are broadcast. Args are unpacked in isBlocked and acted on in executeRemote. runTask does
 * nothing.
 */
public class PlayTask extends BaseTask {
    @Override
    public Task createTask(int action) {
        Task task = super.createTask(action);
        // Every task this scheduler creates is flagged as broadcast before it is handed out.
        task.setBroadcast(true);
        return task;
    }

    @Override
    public String getName() {
        return ActionKeys.TaskKeys.playMessageTask;
    }

    @Override
    public boolean runTask(Task task) {
        return false;
    }

    @Override
    protected boolean isBlocked(Task task) {
        int state = task.getCode();
        Object[] args = task.getArgs();
        Bundle bundle = null;
        // A bundle exists only when args is non-null, and the source is taken from args[0] only if
        // that is a String. So for code 200, whose args[0] is an Integer, no source is recorded.
        if (null != args) {
            bundle = new Bundle();
            if (args.length > 0 && args[0] instanceof String) {
                bundle.putString(IntentKeys.extraComeFrom, (String) args[0]);
            }
        }
        switch (state) {
            case 200:
                // Code 200 expects an Integer and then a String; for example, args {3, "Book"}
                // give extra 3 and data "Book".
                task.setExtra(((Integer)args[0]));
                task.setData((String) args[1]);
            break;
            case 203:
                task.setExtra(((Integer)args[1]));
                break;
            case 204:
                task.setExtra(((Integer)args[1]));
            break;
            case 205:{
                // Code 205 may arrive with only the source argument, and the extra is then left
                // unset here.
                if(args.length >=2) {
                    task.setExtra(((Integer) args[1]));
                }
            }
            break;
            case 206:{
                // Code 206 expects four args: the source, then id, tips and an Integer times.
                bundle.putString("id",(String) args[1]);
                bundle.putString("tips",(String) args[2]);
                bundle.putInt("times",(Integer) args[3]);
            }
            break;
            default:break;
        }
        // The bundle is attached to the task, and it is null when the task had no args.
        task.setBundle(bundle);
        return super.isBlocked(task);
    }

    @Override
    public void executeRemote(Task task) {
        int state = task.getCode();
        boolean enqueue = true;
        Bundle bundle = task.getBundle();
        switch (state) {
            case 200:{
                String name = task.getData();
                int extra = task.getExtra();
                // A negative extra clears the stored record. For example, extra -1 removes
                // cur_play_info, while extra 3 with data "Book" stores PlayRecord("Book", 3).
                if(extra<0){
                    DataCache.getInstance().remove("cur_play_info");
                }else {
                    PlayRecord playRecord = new PlayRecord(name, extra);
                    DataCache.getInstance().put("cur_play_info", playRecord);
                }
                break;
            }
            case 202:
                // Code 202 is always enqueued. Favorites reload whenever the source differs from
                // defaultName, including when no source was set.
                if (null != bundle) {
                    String source = bundle.getString(IntentKeys.extraComeFrom);
                    if (!AppInfo.defaultName.equals(source)) {
                        FavoriteBookManager.getInstance().reload();
                    }
                }
            break;
            case 203:
            case 204:
                // Without a bundle, codes 203 and 204 stay enqueued.
                if(null!= bundle) {
                    String source = bundle.getString(IntentKeys.extraComeFrom);
                    if (AppInfo.defaultName.equals(source)) {
                        enqueue = false;
                    }
                }
            break;
            case 205: {
                if(null!= bundle) {
                    // From processKey, an extra of 1 sets alarmActive. In every case the
                    // task is enqueued only when its source is not defaultName.
                    boolean isAllow = !AppInfo.defaultName.equals(bundle.getString(IntentKeys.extraComeFrom));
                    if (PlayService.processKey.equals(bundle.getString(IntentKeys.extraComeFrom))){
                        PlaybackSettings.alarmActive =task.getExtra() == 1;
                        enqueue = isAllow;
                        break;
                    }
                 enqueue = isAllow;
                }
            }
            break;
            case 206:{
                    // Code 206 is dropped when its source is defaultName and enqueued otherwise.
                    String source = bundle.getString(IntentKeys.extraComeFrom);
                    if(AppInfo.defaultName.equals(source)){
                        enqueue = false;
                    }
                }
            break;
        }
        // Codes not handled in the switch keep enqueue true and are passed on unchanged.
        if (enqueue) {
            enqueue(task);
        }
    }

}
