/*
 * Sends tasks through ActionManager.runAction and checks what reaches a registered TaskObserver.
 * The first test expects a round trip whose answer carries code 202 and leaves the favourite
 * inserted beforehand loaded. The second expects a task sent while the connection is down to be
 * held until onServiceConnected. The third expects a single-instance, tracked task to be dropped
 * on repeat until it is cancelled. The worker answers on another thread, so the tests poll with
 * await, and the observer is registered before any task is sent so no answer is missed.
 */
package com.melsabex.assistant.mvcs.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.config.AppConstants.ActionKeys.TaskKeys;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.domain.service.ServiceHolder;
import com.melsabex.app.hearfun.helper.GsonHolder;
import com.melsabex.app.hearfun.manager.FavoriteBookManager;
import com.melsabex.app.hearfun.service.SpiderService;
import com.melsabex.app.hearfun.task.BaseTask;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.AppSupport;
import com.melsabex.assistant.mvcs.common.TaskObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The MVCS route in one process: a task sent with runAction travels MVCSManager → TaskAidl →
 * TaskDispatcher → TaskWorker to the service's handler and back through the service's broadcast
 * to the app's executor and the registered observers.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskRouteTest {

	/**
	 * Records every task it hears as "key:code", for example "playMessageTask:202". The list is
	 * copy-on-write so the polling test thread can read it while answers are still being added.
	 */
	static class Observer implements TaskObserver {
		final List<String> got = new CopyOnWriteArrayList<>();

		@Override
		public void onTask(Task task) {
			got.add(task.getTaskKey() + ":" + task.getCode());
		}

		@Override
		public int getType() {
			return 1;
		}

		@Override
		public String getTag() {
			return "test";
		}
	}

	/** Runs the main looper until the observer holds n tasks or 10 s have passed (the worker runs on its own thread). */
	static void await(Observer o, int n) throws InterruptedException {
		// Each round idles the Robolectric main looper and then sleeps 20 ms. It returns without
		// failing when the rounds run out, so a missing answer is reported by the assertion that
		// follows.
		for (int i = 0; i < 500 && o.got.size() < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void playMessageCrossesToTheServiceAndBack() throws Exception {
		Host.setup();
		Observer observer = new Observer();
		MVCSManager.of(AppSupport.getInstance()).register(observer);
		// Another process stored a favourite; its 202 makes this process reload them.
		Book book = new Book();
		book.setDetailUrl("http://127.0.0.1/book/route.html");
		book.setName("route");
		Map<String, Object> row = new HashMap<>();
		row.put("id", "route");
		row.put("data", GsonHolder.getInstance().getGson().toJson(book));
		ServiceHolder.getService().insert("storeup.insert", row);

		// The 202 passed here is the code the observer must see on the returned task.
		ActionManager.getInstance().runAction(TaskKeys.playMessageTask, "test", 17, 1, 202, "x");
		await(observer, 1);

		assertEquals("[" + TaskKeys.playMessageTask + ":202]", observer.got.toString());
		assertEquals(true, FavoriteBookManager.getInstance().containsBook(book.getDetailUrl()));
	}

	@Test
	public void aTaskSentWhileTheServiceRestartsIsDeliveredOnReconnect() throws Exception {
		Host.setup();
		Observer observer = new Observer();
		MVCSManager manager = MVCSManager.of(AppSupport.getInstance());
		manager.register(observer);
		// Connected first: the app's own bind at start came before the host had the service, so
		// the first task binds again.
		ActionManager.getInstance().runAction(TaskKeys.playMessageTask, "test", 17, 1, 202, "x");
		await(observer, 1);
		// Cleared so that the assertions after the restart see only answers to tasks sent after
		// it.
		observer.got.clear();
		// The service dies (its worker stops) and the app loses the connection.
		Robolectric.buildService(SpiderService.class).create().destroy();
		manager.onServiceDisconnected(null);

		ActionManager.getInstance().runAction(TaskKeys.playMessageTask, "test", 17, 1, 202, "x");
		// A single sleep and one idle, with no polling, because nothing may arrive while the
		// manager is disconnected.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[]", observer.got.toString());

		// Restarted and connected again: the waiting task goes out and comes back.
		manager.onServiceConnected(null, Robolectric.buildService(SpiderService.class).create().get().onBind(null));
		await(observer, 1);
		assertEquals("[" + TaskKeys.playMessageTask + ":202]", observer.got.toString());
	}

	/** A scheduler whose tasks are single-instance and tracked, as TaskScheduler lets a subclass mark them. */
	static class OnceTask extends BaseTask {
		/**
		 * Every task that runTask receives, in order; the test checks its size.
		 */
		final List<Task> runs = new ArrayList<>();

		@Override
		public Task createTask(int code) {
			Task task = super.createTask(code);
			task.setSingleInstance(true);
			task.setTracked(true);
			return task;
		}

		@Override
		public String getName() {
			return "once_task";
		}

		@Override
		public boolean runTask(Task task) {
			runs.add(task);
			return false;
		}
	}

	@Test
	public void aSingleInstanceTaskRunsOnceUntilCancelled() {
		OnceTask once = new OnceTask();
		ActionManager.getInstance().register(once);
		// Two identical runs in a row. With the single-instance mark, runTask is expected to see
		// only the first of them.
		ActionManager.getInstance().runAction("once_task", "test", 17, 1, 7);
		ActionManager.getInstance().runAction("once_task", "test", 17, 1, 7);
		assertEquals(1, once.runs.size());

		// Cancelling the recorded task is expected to free it, so the third identical run reaches
		// runTask again.
		once.cancel(once.runs.get(0));
		ActionManager.getInstance().runAction("once_task", "test", 17, 1, 7);
		assertEquals(2, once.runs.size());
	}
}
