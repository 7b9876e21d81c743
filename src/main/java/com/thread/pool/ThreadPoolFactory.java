/*
 * Builds thread pools whose queue orders waiting tasks by PriorityThread priority and age.
 * newExecutor passes equal core and max sizes, so it gets the priority pool: its tasks are wrapped
 * in PriorityFutureTask on submit so the comparator can unwrap them, and its finished futures are
 * checked so task failures reach Log2.
 */
package com.thread.pool;

import org.ixrotor.device.util.DeviceInfo;

import java.util.Comparator;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolFactory {

	private ThreadPoolExecutor executor = null;
	/**
	 * Cached pool size; 0 means not yet computed.
	 */
	private static volatile int defaultSize;
	private Comparator<Runnable> taskComparator;
	
	/**
	 * Rejected tasks are only logged with the calling thread, never run or retried.
	 */
	private RejectedExecutionHandler rejectionHandler = new RejectedExecutionHandler() {
		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			Log2.log(">>Thread_r:" + Thread.currentThread());
		}
	};

	private ThreadPoolFactory(int coreSize, int maxSize, long timeoutMillis) {
		if (coreSize == maxSize) {
			initPriorityPool(maxSize, timeoutMillis);
		} else {
			initFixedPool(coreSize, maxSize, timeoutMillis);
		}
		
		// Only a positive timeout lets idle core threads exit; newExecutor passes 0, so its
		// threads stay alive.
		if (timeoutMillis > 0) {
			executor.allowCoreThreadTimeOut(true);
		}
		taskComparator = new TaskComparator();
	}

	public static int getDefaultSize() {
		// Capped at 4, e.g. 8 CPUs give 4 and 2 CPUs give 2.
		if (defaultSize == 0) defaultSize = Math.min(4, DeviceInfo.getCpuCount());
		return defaultSize;
	}
	
	public static ExecutorService newExecutor(int size) {
		ThreadPoolFactory executorFactory = new ThreadPoolFactory(size, size, 0L);
		
		return executorFactory.executor;
	}
	
	private void initFixedPool(int coreSize, int maxSize, long timeoutM) {
		executor = new ThreadPoolExecutor(coreSize, coreSize, timeoutM, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	}
	
	private void initPriorityPool(int maxSize, long timeoutM) {
		executor = new ThreadPoolExecutor(maxSize, maxSize, timeoutM, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(100, new TaskComparator()), rejectionHandler) {
			@Override
			protected void afterExecute(Runnable r, Throwable t) {
				super.afterExecute(r, t);
				// A submitted task stores its exception in the future instead of throwing, so t is
				// null here; get() on the finished future returns at once and rethrows it wrapped.
				if (t == null && r instanceof Future<?>) {
					try {
						Future<?> future = (Future<?>) r;
						future.get();
					} catch (CancellationException ce) {
						t = ce;
					} catch (ExecutionException ee) {
						t = ee.getCause();
					} catch (InterruptedException ie) {
						// Restores the interrupt flag instead of losing it.
						Thread.currentThread().interrupt(); // ignore/reset
					}
				}
				if (t != null) {
					Log2.log("Thread Exception-->" + t.getMessage());
				}
			}
			
			@Override
			protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
				// Only submit goes through here; a task passed to execute reaches the queue
				// unwrapped, which the comparator also handles.
				return new PriorityFutureTask<T>(runnable, value);
			}
		};
	}
	
	private class TaskComparator implements Comparator<Runnable> {
		@Override
		public int compare(Runnable lhs, Runnable rhs) {
			return compareTasks(lhs, rhs);
		}
		
		int compareTasks(Runnable lhs, Runnable rhs) {
            Runnable r1, r2;

            if (lhs instanceof PriorityFutureTask) r1 = ((PriorityFutureTask)lhs).getRunnable();
            else r1 = lhs;

            if (rhs instanceof PriorityFutureTask) r2 = ((PriorityFutureTask)rhs).getRunnable();
            else r2 = rhs;

            int priority = 0;

            if(r1 instanceof PriorityThread && r2 instanceof PriorityThread) {
                PriorityThread t1 = (PriorityThread) r1;
                PriorityThread t2 = (PriorityThread) r2;

                if(t2.getPriority() == t1.getPriority()) {
                    // Same priority: the earlier-created one sorts first, e.g. created at 100 and
                    // 250 gives -150.
                    priority = (int) (t1.getCreatedTime() - t2.getCreatedTime());
                } else {
                    // Higher priority sorts first: priorities 5 and 1 give 1 - 5 = -4, so t1
                    // leads.
                    priority = t2.getPriority() - t1.getPriority();
                }
            } else if(r1 instanceof PriorityThread) {
                // A PriorityThread sorts ahead of any other task; two plain tasks compare equal.
                priority = -1;
            } else if(r2 instanceof PriorityThread) {
                priority = 1;
            }

            return priority;
		}
    }
}
