/*
 * Answers code 250 either by reading the user's total coin-wall money or by replying at once,
 * depending on a way argument. For ways 0 and 1 the query is asynchronous. The listener stores the
 * total in CoinManager on success, and on either outcome it sets the result and enqueues the task
 * as the reply. runTask returns false in every case, and other codes and other ways get no reply.
 */
package com.melsabex.app.hearfun.task;

import com.biaoqingk.DevInit;
import com.biaoqingk.GetTotalMoneyListener;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.ads.CoinManager;
import com.melsabex.app.hearfun.config.AppConstants.ActionKeys;
import com.melsabex.assistant.mvcs.aidl.Task;

public class TotalMoneyTask extends BaseTask {
    @Override
    public String getName() {
        return ActionKeys.TaskKeys.coinWallTask;
    }
    @Override
    public boolean runTask(final Task task) {
        if (null == task) return false;
        switch (task.getCode()) {
            case 250: {
                // args[0] must be a non-null Integer, because it is unboxed to int here.
                int way = (Integer) task.getArgs()[0];
                // ways 1 and 0 query the coin wall, way 3 replies at once
                if (1 == way || 0 == way) {
                    DevInit.getTotalMoney(MyApplication.getInstance(), new GetTotalMoneyListener() {
                        @Override
                        public void getTotalMoneySuccessed(String id, long totalMoney) {

                            // The long total is narrowed to int with a plain cast before it is
                            // stored.
                            CoinManager.getInstance().setTotalMoney((int) totalMoney);
                            task.setResult(1);
                            enqueue(task);

                        }

                        @Override
                        public void getTotalMoneyFailed(String reason) {

                            // Result 2 marks failure, and the reason string is not kept.
                            task.setResult(2);
                            enqueue(task);
                        }
                    });
                } else if (3 == way) {
                    task.setResult(1);
                    enqueue(task);
                }
                break;
            }
            default:
                break;
        }
        return false;
    }
}
