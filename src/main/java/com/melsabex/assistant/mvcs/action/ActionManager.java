package com.melsabex.assistant.mvcs.action;

import java.util.HashMap;
import java.util.Map;

import com.melsabex.assistant.mvcs.log.Logger;

public class ActionManager {
    private Map<String, IAction> actions = new HashMap<>();
    /**
     * Created on the first call, with no locking.
     */
    private static ActionManager instance;
    private ActionManager(){
    }

    public static ActionManager getInstance(){
        if (instance == null){
            instance = new ActionManager();
        }
        return instance;
    }

    public void runAction(String actionName, String tag, int callerId, int requestCode, int taskId, long delay, Object... args){
        IAction controller = getInstance().getAction(actionName);
        if (controller == null){
            Logger.error(actionName + " not found");
            return;
        }
        // selectTask must come first because the following setters act on the task it creates. The
        // delay is set before start so submit sees it.
        controller.selectTask(taskId);
        controller.setCallerId(callerId);
        controller.setRequestCode(requestCode);
        controller.setTag(tag);
        controller.setArgs(args);
        controller.setDelay(delay);
        controller.start();
    }

    @Deprecated
    public void runAction(String action, String tag, int requesterId, int requestCode, int taskId, Object... args){
        this.runAction(action, tag, requesterId, requestCode, taskId, 0L, args);
    }

    /**
     * The first action registered under a name wins. A duplicate name returns false and leaves the
     * map unchanged.
     */
    public boolean register(IAction action){
        if (actions.containsKey(action.getName()))
            return false;

        actions.put(action.getName(), action);
        return true;
    }

    public IAction getAction(String actionName){
        return actions.get(actionName);
    }
}
