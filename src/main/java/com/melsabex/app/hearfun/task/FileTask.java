/*
 * Handles file jobs chosen by task code: code 2 measures a path and replies with its size as a
 * formatted string, and code 3 deletes a file tree. Each job runs on the "cache" executor, sets a
 * result on the same task and enqueues it back as the reply. runTask returns false when a job was
 * scheduled and true for any other code.
 */
package com.melsabex.app.hearfun.task;

import com.melsabex.app.hearfun.config.AppConstants.ActionKeys;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.thread.pool.ExecutorManager;

import org.ixrotor.util.CommonUtils;
import org.ixrotor.util.FileUtils;

import java.io.File;

public class FileTask extends BaseTask {
    @Override
    public String getName() {
        return ActionKeys.TaskKeys.fileOperatorTask;
    }

    @Override
    public boolean runTask(final Task task) {
        // The args are read once and captured, since the runnables below use them after runTask
        // has returned.
        final Object[] args = task.getArgs();
        if (null == task) return true;
        switch (task.getCode()) {
            // 2: compute the size of a path
            case 2:
                ExecutorManager.getInstance().getExecutor("cache").execute(new Runnable() {
                    @Override
                    public void run() {
                        String path = (String) args[0];
                        task.setData(CommonUtils.formatFileSize(FileUtils.getPathSize(path)));
                        // Result 1 marks success, and the size string travels in the task's data.
                        task.setResult(1);
                        enqueue(task);
                    }
                });
                break;
            // 3: delete a file tree
            case 3:

                ExecutorManager.getInstance().getExecutor("cache").execute(new Runnable() {
                    @Override
                    public void run() {
                        String path = (String) args[0];
                        // args[1] must be a Boolean, which is unboxed and passed as
                        // deleteFileTree's second parameter.
                        boolean clearWhenExit = (boolean) args[1];
                        if (FileUtils.deleteFileTree(new File(path), clearWhenExit)) {
                            task.setResult(1);
                        } else {
                            // Result 2 reports that deleteFileTree returned false, using the same
                            // 1/2 result scheme as code 2.
                            task.setResult(2);
                        }
                        enqueue(task);
                    }
                });
                break;
            default:
                return true;
        }
        return false;
    }

}
