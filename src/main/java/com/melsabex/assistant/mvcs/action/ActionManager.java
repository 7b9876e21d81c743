package com.melsabex.assistant.mvcs.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.melsabex.assistant.mvcs.log.Logger;

public class ActionManager {
    private Map<String, IAction> actions = new HashMap<>();
    /**
     * Every action registered under each name, one per class. The service's handlers and the app's
     * schedulers share names; they meet in one process only when the service runs in the app's own
     * process, and the typed getAction tells them apart.
     */
    private Map<String, List<IAction>> registered = new HashMap<>();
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
     * map unchanged; the duplicate is kept only for the typed getAction.
     */
    public boolean register(IAction action){
        List<IAction> named = registered.get(action.getName());
        if (named == null) {
            named = new ArrayList<>();
            registered.put(action.getName(), named);
        }
        if (find(named, action.getClass()) == null)
            named.add(action);
        if (actions.containsKey(action.getName()))
            return false;

        actions.put(action.getName(), action);
        return true;
    }

    public IAction getAction(String actionName){
        return actions.get(actionName);
    }

    /**
     * The first action registered under this name that is of the given kind, or null.
     */
    public <T> T getAction(String actionName, Class<T> kind){
        List<IAction> named = registered.get(actionName);
        return named == null ? null : find(named, kind);
    }

    private static <T> T find(List<IAction> named, Class<T> kind){
        for (IAction action : named) {
            if (kind.isInstance(action))
                return kind.cast(action);
        }
        return null;
    }
}
