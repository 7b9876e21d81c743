/*
 * Runs audio playback of book chapters as a background service, driven by start intents that
 * handleIntent routes by an integer code in the extraWhat extra. A chapter request picks a source
 * in order: a non-empty local file, then a stored online URL, then an asynchronous spider request
 * whose result comes back through onTask. playUrl hands the source to one AudioView shown in a
 * floating window while the service holds a foreground notification, and a player error downloads
 * and decrypts the online URL to the local path for onDecryptDone to replay. A sleep timer loops
 * through PlayHandler, which sends tick intents back to this same service, and a chapter countdown
 * is decremented on each real completion. The current PlayEntity is shared by all paths, and its
 * position is persisted when switching entities, stopping or changing play state.
 */
package com.melsabex.app.hearfun.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RemoteViews;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.broadcastreceiver.MediaButtonReceiver;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.Preferences;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.helper.GsonHolder;
import com.melsabex.app.hearfun.manager.AlarmCommands;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.manager.FavoriteBookManager;
import com.melsabex.app.hearfun.manager.PlayCommands;
import com.melsabex.app.hearfun.task.BookTaskHandler;
import com.melsabex.app.hearfun.task.PlayTask;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.app.hearfun.util.NetworkUtils;
import com.melsabex.assistant.net.StringUtils2;
import com.melsabex.app.hearfun.view.FloatingWindow;
import com.melsabex.app.hearfun.view.mediacontroller.BigMediaController;
import com.melsabex.app.hearfun.view.mediacontroller.SmallMediaController;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.assistant.imageloader.config.LoaderConfig;
import com.melsabex.assistant.imageloader.core.ImageContext;
import com.melsabex.assistant.mvcs.action.ActionManager;
import com.melsabex.assistant.mvcs.action.MVCSManager;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.AppSupport;
import com.melsabex.assistant.mvcs.common.TaskObserver;
import com.melsabex.assistant.net.DecryptCallback;
import com.melsabex.assistant.net.DecryptTask;
import com.melsabex.assistant.net.DownloadManager2;
import com.mfday.but.persist.hearfun.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.AudioView;
import io.vov.vitamio.widget.TAudioController;

import org.ixrotor.util.FileUtils;

import java.io.File;

/**
 * 播放服务
 * 
 */
public class PlayService extends Service implements DecryptCallback, TaskObserver, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, TAudioController.TAudioControllerEventCallBack
{
	/**
	 * Action that handleIntent accepts; PlayHandler and createControlIntent build intents with it
	 * and this app's package so they come back to this service. Intents with any other action are
	 * ignored.
	 */
	public static String serviceAction = "com.mfday.but.persist.hearfun.service.playservice";
	/**
	 * Set as AppConstants.AppInfo.defaultName in onCreate and passed first in the play-message
	 * events for the timer, countdown, window tips and favorites.
	 */
	public static String processKey = "play_process";

	/** 是否正在运行中 */
	private boolean running;
	/** 定时器消息处理 */
	private PlayHandler handler;
	/** 当前播放实体 */
	private PlayEntity playEntity;
	/** 播放视图 */
	private AudioView audioView;
	/** 当前播放控制器 */
	private TAudioController audioController;
	/** 迷你播放控制器 */
	private SmallMediaController miniPlayer;
	/** 全屏播放控制器 */
	private BigMediaController fullPlayer;
	/**
	 * Buffer size last given to the AudioView: 1 << 19 (524288) for http or https paths, 0
	 * otherwise; playUrl recomputes it on every call.
	 */
	private int bufferSize;
	/**
	 * Pending start position taken from a newly selected PlayEntity's stored time; playUrl seeks
	 * to it once and then clears it, so it applies only to the first source played after an entity
	 * change.
	 */
	private long seekPosition;
	/**
	 * Last playing state seen by playStateChanged events, 1 for playing and 0 otherwise; it starts
	 * at 0, so a first not-playing event does not persist the position.
	 */
	private int lastPlayingState;
	/**
	 * Built once by startForegroundNotification and then reused; the update methods do nothing
	 * while it is null.
	 */
	private Notification notification;
	private FloatingWindow windowHelper;
	private ComponentName mediaButtonReceiver;
	private AudioManager audioManager;
	/**
	 * Start id of the most recent onStartCommand, passed to stopSelf when a timer cancel asks to
	 * stop the service.
	 */
	private int startId;
	// 计时
	private boolean timerEnabled = false;
	// 章节计数
	private boolean chapterCountdownEnabled = false;
	/**
	 * Sleep-timer total and elapsed amount; both advance by the tick gap, which PlayHandler also
	 * uses as its delay in milliseconds, so they are effectively milliseconds.
	 */
	private int timerTotal;
	private int timerElapsed;
	/**
	 * Chapters still allowed to finish before playback stops; onCompletion decrements it while
	 * chapterCountdownEnabled is true.
	 */
	private int chapterCountdown;

	/**
	 * 定时退出的计时处理类
	 * 
	 */
	static class PlayHandler extends Handler
	{
		/**
		 * Drives the sleep timer as a message loop: what 1 starts it, what 2 is one tick that
		 * reschedules itself, and what 3 stops it. Each tick becomes a service intent, so the
		 * counting itself lives in handleIntent.
		 */
		Context context;
		/**
		 * Prevents a second tick chain: a repeated what 1 while started is dropped, and ticks
		 * handled after a stop do nothing.
		 */
		boolean started = false;

		PlayHandler(Context context)
		{
			this.context = context;
		}

		/**
		 * Sends code 222 with the total in extraData and the gap in extraData1; case 222 reads
		 * only the gap.
		 */
		void sendTimerTick(Message srcMsg)
		{
			Intent intent = new Intent(serviceAction);
			intent.setPackage(MyApplication.getInstance().getPackageName());
			intent.putExtra(AppConstants.IntentKeys.extraWhat, 222);
			intent.putExtra(AppConstants.IntentKeys.extraData, srcMsg.arg1);
			intent.putExtra(AppConstants.IntentKeys.extraData1, srcMsg.arg2);
			context.startService(intent);
		}

		void scheduleTick(Message srcMsg, long delayMills)
		{
			// Copies arg1 and arg2 into a fresh what 2 message, so every tick carries the same
			// total and gap as the start request.
			Message msg = Message.obtain();
			msg.what = 2;
			msg.arg1 = srcMsg.arg1;
			msg.arg2 = srcMsg.arg2;
			if (delayMills > 0)
			{
				sendMessageDelayed(msg, delayMills);
			} else
			{
				sendMessage(msg);
			}
		}

		@Override
		public void handleMessage(Message msg)
		{
			if (1 == msg.what)
			{
				if (!started)
				{
					started = true;
					scheduleTick(msg, 0);
				}
			} else if (2 == msg.what)
			{
				if (started)
				{
					sendTimerTick(msg);
					// arg2 is both the period and the increment. Example: total 60000 with gap
					// 1000 ticks at 0, 1000, 2000 ms and so on; the first tick already counts
					// 1000, so the tick at 59000 ms reaches 60000 and stops playback.
					scheduleTick(msg, msg.arg2);
				}
			} else if (3 == msg.what)
			{
				// Removes only queued ticks; a tick intent already sent to the service is ignored
				// there because case 221 clears timerEnabled first.
				started = false;
				removeMessages(2);
			}
		}
	};

	/**
	 * arg1 carries the total and arg2 carries the pulse gap. PlayHandler uses arg2 as both the
	 * tick delay and the per-tick increment. Nothing is sent before onCreate has created the
	 * handler.
	 */
	private void sendPlayMessage(int pulseGap, int total)
	{
		if (handler != null)
		{
			Message msg = Message.obtain();
			// A what 1 starts a chain only when none is running, which backs up the timerEnabled
			// check in case 220 against duplicate chains.
			msg.what = 1;
			msg.arg1 = total;
			msg.arg2 = pulseGap;

			handler.sendMessage(msg);
		}
	}

	/**
	 * 处理传来过来的意图
	 * 
	 * @param intent
	 */
	private void handleIntent(Intent intent)
	{
		if (intent == null)
		{
			return;
		}
		String action = intent.getAction();
		if (serviceAction.equals(action))
		{
			// A missing extraWhat gives -1, and unknown codes match no case, so such intents are
			// ignored.
			int keyCode = intent.getIntExtra(AppConstants.IntentKeys.extraWhat, -1);

			switch (keyCode)
			{
			case 152:
				// Needs a Parcelable PlayEntity in extraData; a missing one makes playChapter do
				// nothing.
				playChapter(intent.getParcelableExtra(AppConstants.IntentKeys.extraData));
				break;
			case 151:
				stopPlayback();
				break;
			case 146:
				pausePlayback();
				break;
			case 147:
				resumePlayback();
				break;
			case 148:
				pauseOrResume();
				break;
			case 150:
				playNextChapter();
				break;
			case 149:
				playPreviousChapter();
				break;
			case 220:
				// A start while a timer already runs is ignored; case 223 is how the total changes
				// then. A missing gap defaults to 1.
				if (!timerEnabled)
				{
					timerTotal = intent.getIntExtra(AppConstants.IntentKeys.extraData, 0);
					timerElapsed = 0;
					timerEnabled = true;
					sendPlayMessage(intent.getIntExtra(AppConstants.IntentKeys.extraData1, 1), timerTotal);
				}
				break;
			case 221:
				timerEnabled = false;
				timerTotal = 0;
				timerElapsed = 0;
				// timerEnabled is cleared before the 205 state is sent, so it reports 0 unless a
				// chapter countdown is still active.
				cancelTimerMessage();
				dispatchEvent(AppConstants.ActionKeys.TaskKeys.playMessageTask, 17, 1, 205, processKey,
						chapterCountdownEnabled || timerEnabled ? 1 : 0);
				// With a true extraData the cancel also stops the service, using the start id of
				// this same request.
				if (intent.getBooleanExtra(AppConstants.IntentKeys.extraData, false))
				{
					stopSelf(startId);
				}
				break;
			case 222:
				if (timerEnabled)
				{
					// Adds the gap carried by the tick and reports total minus elapsed with result
					// 203. Example: total 2500 with gap 1000 reports 1500, 500, then -500, and the
					// third tick triggers the stop.
					timerElapsed += intent.getIntExtra(AppConstants.IntentKeys.extraData1, 1);
					dispatchEvent(AppConstants.ActionKeys.TaskKeys.playMessageTask, 17, 1, 203, processKey,
							timerTotal - timerElapsed);

					if (timerTotal <= timerElapsed)
					{
						ToastUtil.showToast("\u5b9a\u65f6\u9000\u51fa\u65f6\u95f4\u5230");
						PlayCommands.stopPlayback();
					}
				}
				break;
			case 223:
				if (timerEnabled)
				{
					// Restarts the count from zero with a new total while the handler keeps its
					// original gap; with no timer running the request is ignored.
					timerTotal = intent.getIntExtra(AppConstants.IntentKeys.extraData, 0);
					timerElapsed = 0;
				}
				break;

			case 224:
				// The first 224 sets the count; later ones while enabled keep the current count
				// and only re-report it with result 204.
				if (!chapterCountdownEnabled)
				{
					chapterCountdownEnabled = true;
					chapterCountdown = intent.getIntExtra(AppConstants.IntentKeys.extraData, 0);
				}
				dispatchEvent(AppConstants.ActionKeys.TaskKeys.playMessageTask, 17, 1, 204, processKey, chapterCountdown);
				break;
			case 225:
				chapterCountdownEnabled = false;
				chapterCountdown = 0;
				// Reports 1 if the sleep timer is still active, else 0.
				dispatchEvent(AppConstants.ActionKeys.TaskKeys.playMessageTask, 17, 1, 205, processKey,
						chapterCountdownEnabled || timerEnabled ? 1 : 0);
				break;
			}
		}
	}

	private void playChapter(PlayEntity playEntity)
	{
		if (playEntity != null)
		{

			if (this.playEntity != playEntity)
			{
				// Only a different entity object counts as a switch: its stored time becomes the
				// pending seek, and the outgoing entity's position is saved and announced with
				// result 201. playNextChapter and playPreviousChapter pass the same object after
				// setCurChapter, so they skip this block.
				seekPosition = playEntity.getCurTime();
				// 存储播放进度
				if (this.playEntity != null)
				{
					this.playEntity.setCurTime(audioView.getCurrentPosition());
					this.playEntity.persist();
					dispatchEvent(AppConstants.ActionKeys.TaskKeys.playMessageTask, 17, 1, 201);
				}
				this.playEntity = playEntity;
			}

			// The window and foreground notification are set up before a source is chosen, so they
			// also show while a URL is still being fetched.
			showPlayerView();
			startForegroundNotification();
			// 加载本地音频
			String localUrl = this.playEntity.getCurPlayUrlLocal();
			boolean restoreLocalUrl = false;
			// A stored local path is used as is; otherwise the path is derived from book name,
			// chapter name and chapter URL, and stored on the entity only if that file turns out
			// to be playable.
			if (TextUtils.isEmpty(localUrl))
			{
				// 本地播放路径
				localUrl = Chapter.getLocalSavePath(this.playEntity.getCurBookName(),
						this.playEntity.getCurChapter().getName(), this.playEntity.getCurChapter().getDetailUrl());
				restoreLocalUrl = true;
			}
			File localFile = new File(localUrl);
			// An existing zero-length file is deleted and treated as absent, so playback falls
			// back to the online URL or a fetch.
			if (localFile.exists())
			{
				if (localFile.length() > 0)
				{
					if (restoreLocalUrl)
					{
						this.playEntity.setCurPlayUrlLocal(localUrl);
					}

					playUrl(localUrl);
					return;
				} else
				{
					FileUtils.deletePath(localUrl);
				}
			}
			// Without an online URL the controller is disabled with a status text and a spider
			// request with result 102 is sent; onTask later passes the returned URL to playUrl.
			if (StringUtils2.isNotEmpty(playEntity.getCurPlayUrlOnline()))
			{
				playUrl(playEntity.getCurPlayUrlOnline());
			} else
			{
				updatePlayInfo();
				audioController.setEnabled(false);
				audioController.setPlayInfo(null, "(\u6b63\u5728\u83b7\u53d6\u64ad\u653e\u5730\u5740...)");
				dispatchEvent(AppConstants.ActionKeys.TaskKeys.spiderTask, 17, 1, 102,
						playEntity.getCurChapter().getDetailUrl(),
						AppConstants.ApiConstants.ApiMethods.getChapterDownloadUrlMethod);
			}
		}
	}

	/**
	 * 更新通知文字
	 * 
	 * @param text
	 */
	private void updateNotificationText(String text)
	{
		// Also rebuilds the content intent, because createJumpIntent reads the current chapter
		// index and book; FLAG_UPDATE_CURRENT replaces the extras of the existing pending intent.
		// Id 1988 matches startForeground, so the same notification is replaced.
		if (notification != null)
		{
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			RemoteViews contentView = notification.contentView;
			contentView.setTextViewText(R.id.notification_content, text);
			PendingIntent pendingIntent = PendingIntent.getService(PlayService.this, 0, createJumpIntent(),
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;
			notificationManager.notify(1988, notification);
		}
	}

	/**
	 * 发送播放窗口提示消息
	 * 
	 * @param title
	 * @param text
	 * @param backgroundRes
	 */
	private void sendAudioViewMessage(String title, String text, int backgroundRes)
	{
		// Sends a window tip as result 206, with title and text first and the background value
		// last.
		dispatchEvent(AppConstants.ActionKeys.TaskKeys.playMessageTask, 17, 1, 206, processKey, title, text,
				backgroundRes);
	}

	/**
	 * 更新通知状态
	 * 
	 * @param isPlaying
	 */
	private void updateNotificationButton(boolean isPlaying)
	{
		// Only the button image changes; the content intent is rebuilt for the same reason as in
		// updateNotificationText.
		if (notification != null)
		{
			if (isPlaying)
			{
				notification.contentView.setImageViewResource(R.id.notification_control_btn,
						io.vov.vitamio.R.drawable.mediacontroller_pause);
			} else
			{
				notification.contentView.setImageViewResource(R.id.notification_control_btn,
						io.vov.vitamio.R.drawable.mediacontroller_play);
			}
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getService(PlayService.this, 0, createJumpIntent(),
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;
			notificationManager.notify(1988, notification);

		}
	}

	/**
	 * 播放地址
	 * 
	 * @param path
	 */
	private void playUrl(String path)
	{
		// Null or empty paths return before any player or entity state changes.
		if (!StringUtils2.isNotEmpty(path))
		{
			return;
		}
		// Absolute file paths get the file URL prefix; http and https URLs pass through unchanged.
		if (path.startsWith("/"))
		{
			// 本地路径
			path = AppConstants.UrlPrefixes.filePrefix + path;
		}
		updatePlayInfo();
		// Example: an https URL gets 1 << 19 = 524288, and a prefixed file path gets 0.
		bufferSize = path.startsWith("http:") || path.startsWith("https:") ? 1 << 19 : 0;
		audioView.setBufferSize(bufferSize);
		audioView.setAudioPath(path);
		// The seek is consumed here so it applies to this one source only.
		if (seekPosition > 0)
		{
			audioView.seekTo(seekPosition);
			seekPosition = 0L;
		}
		audioController.setCurPlayBookDetailUrl(playEntity.getCurBookDetailUri());
		if ((TextUtils.isEmpty(playEntity.getCurPlayUrlOnline()) && path.startsWith("http:"))
				|| path.startsWith("https:"))
		{
			playEntity.setCurPlayUrlOnline(path);
		}
		// Persists the entity each time a source starts, then reports result 200 with the chapter
		// index and book URI; stopPlayback reports 200 with index -1.
		playEntity.persist();
		dispatchEvent(AppConstants.ActionKeys.TaskKeys.playMessageTask, 17, 1, 200, playEntity.getCurChapterIndex(),
				playEntity.getCurBookDetailUri());
	}

	/**
	 * 停止播放
	 */
	private void stopPlayback()
	{
		if (playEntity != null)
		{
			dispatchEvent(AppConstants.ActionKeys.TaskKeys.playMessageTask, 17, 1, 200, -1,
					playEntity.getCurBookDetailUri());
		}
		// 删除通知
		stopForegroundNotification();
		// Saves the position before releasePlayer destroys the AudioView.
		if (playEntity != null)
		{
			if (audioView != null)
			{
				playEntity.setCurTime(audioView.getCurrentPosition());
			}
			playEntity.persist();
		}
		// 销毁播放器
		releasePlayer();
		AlarmCommands.stopAlarm(true);
	}

	/**
	 * 将服务置为前台服务
	 */
	private void startForegroundNotification()
	{
		// The notification is built only once, with a control button that sends code 148; later
		// calls only refresh its content intent and re-enter the foreground with the same id.
		if (notification == null)
		{
			RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notifaction_text_layout);
			contentView.setTextViewText(R.id.notification_title, getString(R.string.app_name));
			// 通知栏图标
			contentView.setImageViewResource(R.id.notification_icon, R.mipmap.ic_launcher);
			// 通知栏控制按钮
			contentView.setOnClickPendingIntent(R.id.notification_control_btn,
					PendingIntent.getService(PlayService.this, 0, createControlIntent(),
							PendingIntent.FLAG_UPDATE_CURRENT));

			notification = new Notification();
			notification.icon = R.mipmap.ic_launcher;
			notification.tickerText = getString(R.string.app_name);
			notification.when = System.currentTimeMillis();
			notification.contentView = contentView;
			notification.contentIntent = PendingIntent.getService(PlayService.this, 0, createJumpIntent(),
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else
		{
			notification.contentIntent = PendingIntent.getService(PlayService.this, 0, createJumpIntent(),
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// 将Service置为前台状态
		startForeground(1988, notification);
	}

	/**
	 * 将服务取消前台显示
	 */
	private void stopForegroundNotification()
	{
		stopForeground(true);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1988);
	}

	/**
	 * 取消定时器消息
	 */
	private void cancelTimerMessage()
	{
		if (handler != null)
		{
			// Sends what 3 through the queue instead of removing messages directly, so the stop is
			// handled after any start already queued.
			Message msg = Message.obtain();
			msg.what = 3;

			handler.sendMessage(msg);
		}
	}

	private void playNextChapter()
	{
		if (playEntity != null)
		{
			// A local hit sets the chapter on the same entity and replays it; otherwise a spider
			// request with result 103 carries the book URI and current index, and onTask plays the
			// returned chapter. Example: index 4 looks up index 5.
			audioController.setPlayInfo(null, "(\u6b63\u5728\u83b7\u53d6\u4e0b\u4e00\u7ae0\u5730\u5740...)");
			int curChapterIndex = playEntity.getCurChapterIndex();
			Chapter nextChapter = ChapterDownloadManager.getInstance().findChapter(playEntity.getCurBookDetailUri(),
					curChapterIndex + 1);
			if (nextChapter != null)
			{
				playEntity.setCurChapter(nextChapter);
				playChapter(playEntity);
			} else
			{
				dispatchEvent(AppConstants.ActionKeys.TaskKeys.spiderTask, 17, 1, 103, playEntity.getCurBookDetailUri(),
						playEntity.getCurChapterIndex());
			}
		}
	}

	private void playPreviousChapter()
	{
		if (playEntity != null)
		{
			// Same flow as playNextChapter but one chapter back with result 104. Example: index 4
			// looks up index 3.
			audioController.setPlayInfo(null, "(\u6b63\u5728\u83b7\u53d6\u4e0a\u4e00\u7ae0\u5730\u5740...)");
			int curChapterIndex = playEntity.getCurChapterIndex();
			Chapter preChapter = ChapterDownloadManager.getInstance().findChapter(playEntity.getCurBookDetailUri(),
					curChapterIndex - 1);
			if (preChapter != null)
			{
				playEntity.setCurChapter(preChapter);
				playChapter(playEntity);
			} else
			{
				dispatchEvent(AppConstants.ActionKeys.TaskKeys.spiderTask, 17, 1, 104, playEntity.getCurBookDetailUri(),
						playEntity.getCurChapterIndex());
			}
		}
	}

	/**
	 * 更新播放信息
	 */
	private void updatePlayInfo()
	{
		if (playEntity != null)
		{
			// Example: book A with chapter B gives the title A[B]; a null chapter puts a fixed
			// placeholder inside the brackets. The notification shows the same title after a fixed
			// prefix.
			StringBuilder title = new StringBuilder();
			title.append(playEntity.getCurBookName());
			title.append("[");
			title.append(playEntity.getCurChapter() != null ? playEntity.getCurChapter().getName() : "\u672a\u77e5\u7ae0\u8282");
			title.append("]");
			audioController.setPlayInfo(title.toString(), null);
			updateNotificationText("\u6b63\u5728\u64ad\u653e:" + title.toString());
		}
	}

	/**
	 * 显示窗口
	 */
	private void showPlayerView()
	{
		// Relies on onCreate having built audioView, both controllers and windowHelper.
		audioView.requestFocus();
		if (audioController == miniPlayer)
		{
			miniPlayer.loadCover(getClass().getName(), null, playEntity.getCurBookDetailUri());
		}

		// The full controller spans the screen width and the mini one wraps its content; the
		// height always wraps.
		windowHelper.showWithSize(audioView, audioController == fullPlayer ? LayoutParams.MATCH_PARENT
				: LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Results -1 and 0 post the same tip text with background values -1 and 3; any other
		// result posts nothing.
		int result = NetworkUtils.checkFloatPermission(this);
		if (-1 == result)
		{
			sendAudioViewMessage(
					"show_audio_view",
					"\u8bf7\u5148\u5141\u8bb8\u5e94\u7528\u83b7\u53d6\u6d6e\u7a97\u6743\u9650\u3002\u5982\u679c\u60a8\u7684\u624b\u673a\u4e3a\u5c0f\u7c73\u624b\u673a\uff1a\u8bbe\u7f6e->\u5e94\u7528\u7ba1\u7406->" + getString(R.string.app_name)
								+ "->\u6743\u9650\u7ba1\u7406->\u5141\u8bb8\u201c\u663e\u793a\u60ac\u6d6e\u7a97\u201d\uff1b\u534e\u4e3a\u7cfb\u5217\u624b\u673a\uff08EMUI\u7cfb\u7edf\uff09\uff1a\u624b\u673a\u7ba1\u5bb6\u2014>\u60ac\u6d6e\u7a97\u7ba1\u7406\u2014>" + getString(R.string.app_name)
								+ "\uff0c\u9009\u62e9\u5141\u8bb8\u5373\u53ef",
					-1);
		} else if (0 == result)
		{
			sendAudioViewMessage("show_audio_view",
					"\u8bf7\u5148\u5141\u8bb8\u5e94\u7528\u83b7\u53d6\u6d6e\u7a97\u6743\u9650\u3002\u5982\u679c\u60a8\u7684\u624b\u673a\u4e3a\u5c0f\u7c73\u624b\u673a\uff1a\u8bbe\u7f6e->\u5e94\u7528\u7ba1\u7406->" + getString(R.string.app_name)
							+ "->\u6743\u9650\u7ba1\u7406->\u5141\u8bb8\u201c\u663e\u793a\u60ac\u6d6e\u7a97\u201d\uff1b\u534e\u4e3a\u7cfb\u5217\u624b\u673a\uff08EMUI\u7cfb\u7edf\uff09\uff1a\u624b\u673a\u7ba1\u5bb6\u2014>\u60ac\u6d6e\u7a97\u7ba1\u7406\u2014>" + getString(R.string.app_name)
							+ "\uff0c\u9009\u62e9\u5141\u8bb8\u5373\u53ef", 3);
		}
	}

	/**
	 * 释放播放器
	 */
	private void releasePlayer()
	{
		// Guarded by audioView alone, and the field is kept after destroy, so stopPlayback
		// followed by onDestroy runs this twice.
		if (audioView != null)
		{
			if (windowHelper != null)
			{
				windowHelper.hide();
			}
			fullPlayer.stop();
			miniPlayer.stop();
			audioView.destroy();
		}
	}

	/**
	 * 暂停或继续播放
	 */
	private void pauseOrResume()
	{
		// Pause, resume and toggle all go to whichever controller is active, full or mini.
		if (audioController != null)
		{
			audioController.doPauseResume();
		}
	}

	/**
	 * 暂停播放
	 */
	private void pausePlayback()
	{
		if (audioController != null)
		{
			audioController.doPause();
		}
	}

	/**
	 * 继续播放
	 */
	private void resumePlayback()
	{
		if (audioController != null)
		{
			audioController.doResume();
		}
	}

	/**
	 * 解码原始url
	 */
	private void decryptOnlineUrl()
	{
		// Reached from onError. Only an http or https online URL can be fetched again; anything
		// else sets a status text and returns.
		String onlineUrl = playEntity.getCurPlayUrlOnline();
		if (!StringUtils2.isNotEmpty(onlineUrl) || !(onlineUrl.startsWith(AppConstants.UrlPrefixes.httpPrefix)
				|| onlineUrl.startsWith(AppConstants.UrlPrefixes.httpsPrefix)))
		{
			audioController.setPlayInfo(null, "(\u89e3\u7801\u5668\u62bd\u98ce\u4e86\uff0c\u8bf7\u91cd\u65b0\u70b9\u51fb\u6b64\u7ae0\u8282\u64ad\u653e)");
			return;
		}
		audioController.setPlayInfo(null, "(\u6b63\u5728\u6df1\u5ea6\u89e3\u7801...)");
		// 开始解码下载
		DecryptTask decryptTask = new DecryptTask(DecryptTask.DEFAULT_TYPE, playEntity.getCurChapter().getDetailUrl(), true);
		String localPath = Chapter.getLocalSavePath(playEntity.getCurBookName(), playEntity.getCurChapter().getName(),
				playEntity.getCurChapter().getDetailUrl());
		// The local path is stored before the download starts so onDecryptDone can play it from
		// the entity.
		playEntity.setCurPlayUrlLocal(localPath);
		// The task is filed under getType(), and its progress and results come back through the
		// DecryptCallback registered in onCreate.
		DownloadManager2.getInstance(MyApplication.getInstance()).addTask(onlineUrl, localPath, getType(),
				new DecryptTask[] { decryptTask });
	}

	/**
	 * 完成跳转Intent
	 * 
	 * @return
	 */
	private Intent createJumpIntent()
	{
		// Carries the current chapter index, book URI and name, and is rebuilt each time the
		// notification or chapter list is opened so the extras follow the current entity. Needs a
		// non-null playEntity.
		String detailUrl = playEntity.getCurBookDetailUri();
		String bookName = playEntity.getCurBookName();
		int currentChapterPosition = playEntity.getCurChapterIndex();
		Intent intent = new Intent(JumpService.action);
		intent.setPackage(MyApplication.getInstance().getPackageName());
		intent.putExtra(AppConstants.IntentKeys.extraWhat, AppConstants.IntentKeys.fromNotification);
		intent.putExtra(AppConstants.IntentKeys.extraData, currentChapterPosition);
		intent.putExtra(AppConstants.IntentKeys.extraData1, detailUrl);
		intent.putExtra(AppConstants.IntentKeys.extraData2, bookName);
		return intent;
	}

	/**
	 * 控制播放暂停或播放的Intent
	 * 
	 * @return
	 */
	private Intent createControlIntent()
	{
		Intent intent = new Intent(serviceAction);
		intent.setPackage(MyApplication.getInstance().getPackageName());
		// Code 148 toggles pause and resume through pauseOrResume.
		intent.putExtra(AppConstants.IntentKeys.extraWhat, 148);
		return intent;
	}

	@Override
	public void onDecryptProgress(int taskID, int max, int current, Object tag)
	{
		// Integer percentage. Example: current 3 of max 8 gives 300 / 8 = 37%.
		String decryptText = "(\u6b63\u5728\u6df1\u5ea6\u89e3\u7801..." + (current * 100) / max + "%)";
		audioController.setPlayInfo(null, decryptText);
	}

	@Override
	public void onDecryptFailed(int taskID, int errno, String msg, Object tag)
	{
		// Clearing the local path makes the next playChapter derive it again and check that file
		// first.
		playEntity.setCurPlayUrlLocal(null);
		audioController.setPlayInfo(null, "(\u89e3\u7801\u5931\u8d25\uff01)");
	}

	@Override
	public void onDecryptStart(int taskID, Object tag)
	{

	}

	@Override
	public void onDecryptDone(int taskID, Object value, Object tag)
	{
		playUrl(playEntity.getCurPlayUrlLocal());
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported; the service is driven only through start intents.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		AppConstants.AppInfo.defaultName = processKey;
		// running marks a finished onCreate; onDestroy tears down only while it is set.
		running = true;
		// 系统初始化
		ImageContext.setContext(this);
		ImageContext.setPcsToken(RemoteConfig.getBaiduPcsToken());
		LoaderConfig.cacheDir = AppConstants.DirPaths.imageDir;
		// Registers as a task observer so onTask receives spider and play-message results, and
		// registers PlayTask and BookTaskHandler with the ActionManager that dispatchEvent runs
		// through.
		MVCSManager.getInstance(AppSupport.getInstance()).register(this);
		ActionManager.getInstance().register(new PlayTask());
		ActionManager.getInstance().register(new BookTaskHandler());
		DownloadManager2.getInstance(MyApplication.getInstance()).registerCallback((DecryptCallback) this);

		// Both controllers share one AudioView and this event listener; the full one starts active
		// and the mini one hidden, and later switches happen in onEventHanppend.
		miniPlayer = new SmallMediaController(this);
		fullPlayer = new BigMediaController(this);
		fullPlayer.setEventListener(this);
		miniPlayer.setEventListener(this);
		// 播放视图
		audioView = new AudioView(this);
		// 设置控制器对应的播放视图
		fullPlayer.setParentView(audioView);
		miniPlayer.setParentView(audioView);
		// 设置迷你视图不可见
		miniPlayer.getPlayView().setVisibility(View.GONE);
		// 初始化控制器
		audioController = fullPlayer;
		// 设置播放视图的控制器
		audioView.setAudioController(audioController);
		// 设置播放异常监听
		audioView.setOnErrorListener(this);
		// 设置播放完成监听
		audioView.setOnCompletionListener(this);
		// 悬浮窗工具类
		windowHelper = new FloatingWindow(this);
		// 设置缓存大小
		bufferSize = 0;
		seekPosition = 0L;
		Logger.debug("register");
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
		// Unregistered again in onDestroy. The handler is created after this, and the timer
		// methods check it for null.
		audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
		// 初始化定时处理类
		handler = new PlayHandler(this);
	}

	@Override
	public void onDestroy()
	{
		Logger.debug("onDestroy");
		// A second onDestroy, or one without onCreate, only calls super.
		if (!isRunning())
		{
			super.onDestroy();
			return;
		}
		// 取消观察
		MVCSManager.getInstance(AppSupport.getInstance()).unregister(this);
		MVCSManager.getInstance(AppSupport.getInstance()).release();
		DownloadManager2.getInstance(MyApplication.getInstance()).unregisterCallback(this);
		audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
		// 停止定时器，收起悬浮窗并释放播放器
		handler.removeCallbacksAndMessages(null);
		releasePlayer();
		running = false;
		super.onDestroy();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Any player error starts the download-and-decrypt path for the online URL, which plays
		// the local file once decryption finishes.
		decryptOnlineUrl();
		return false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Stored before handling, so a cancel with stop in this intent stops with its own id.
		this.startId = startId;
		handleIntent(intent);
		// The system redelivers the last intent if the service is killed before finishing it, so
		// the same command may run again after restart.
		return START_REDELIVER_INTENT;
	}

	@Override
	public int getType()
	{
		// Also used as the download type in decryptOnlineUrl.
		return AppConstants.Codes.SubCodes.playerDownload;
	}

	@Override
	public String getTag()
	{
		return getClass().getName();
	}

	@Override
	public void onTask(Task task)
	{
		if (AppConstants.ActionKeys.TaskKeys.spiderTask.equals(task.getTaskKey()))
		{
			// Result 102 carries the play URL requested in playChapter; on failure the controller
			// stays disabled with a status text.
			if (102 == task.getActionId())
			{
				if (1 == task.getResultCode())
				{
					playUrl(task.getResult());
				} else
				{
					audioController.setPlayInfo(null, "(\u8d44\u6e90\u83b7\u53d6\u5931\u8d25\uff01)");
					audioController.setEnabled(false);
				}
			} else if (104 == task.getActionId() || 103 == task.getActionId())
			{
				// 103 and 104 carry a chapter as JSON; a null parse result leaves playback
				// unchanged.
				if (1 == task.getResultCode())
				{
					Chapter newChapter = GsonHolder.getInstance().fromJsonClass(task.getResult(), Chapter.class);
					if (newChapter != null)
					{
						playEntity.setCurChapter(newChapter);
						playChapter(playEntity);
					}
				} else
				{
					audioController.setPlayInfo(null, "(\u8d44\u6e90\u83b7\u53d6\u5931\u8d25\uff01)");
				}
			}
		}

		if (AppConstants.ActionKeys.TaskKeys.playMessageTask.equals(task.getTaskKey()))
		{
			if (202 == task.getActionId())
			{
				// 202 is sent after a favorite change in onEventHanppend; only the full controller
				// is given the book URI again.
				if (audioController == fullPlayer)
				{
					audioController.setCurPlayBookDetailUrl(playEntity.getCurBookDetailUri());
				}
			} else if (205 == task.getActionId())
			{
				// Answers with the current state: 1 when either the sleep timer or the chapter
				// countdown is active, else 0.
				dispatchEvent(AppConstants.ActionKeys.TaskKeys.playMessageTask, 17, 1, 205, processKey,
						chapterCountdownEnabled || timerEnabled ? 1 : 0);
			}
		}
	}

	public void dispatchEvent(String key, int eventID, int actionID, int resultID, Object... params)
	{
		// Every call in this class passes event 17 and action 1; the class name serves as the
		// sender tag.
		ActionManager.getInstance().runAction(key, getClass().getName(), eventID, actionID, resultID, params);
	}

	public boolean isRunning()
	{
		return running;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// The auto-play preference is read on every completion.
		boolean enablePlayNextChapter = Preferences.getBoolean(AppConstants.PlaybackSettings.autoPlayKey,
				AppConstants.PlaybackSettings.autoPlayEnabled);
		// Only completions that AudioView reports as real count; any other completion call does
		// nothing.
		if (audioView.isRealComplete())
		{
			// Each real completion uses up one chapter. Example: count 2 plays on after the first
			// chapter, and after the second it reaches 0, which suppresses auto-next and calls
			// PlayCommands.stopPlayback().
			if (chapterCountdownEnabled)
			{
				chapterCountdown--;
				if (chapterCountdown <= 0)
				{
					enablePlayNextChapter = false;
					PlayCommands.stopPlayback();
				}
				// The new count is reported with result 204 after every decrement, including the
				// one that stops playback.
				dispatchEvent(AppConstants.ActionKeys.TaskKeys.playMessageTask, 17, 1, 204, processKey, chapterCountdown);
			}
			if (enablePlayNextChapter)
			{
				playNextChapter();
			}
		}
	}

	@Override
	public void onEventHanppend(int eventType, Object... args)
	{
		if (AppConstants.IntCodes.toSmallPlayer == eventType)
		{
			// 切换为小播放器
			sendAudioViewMessage("small", "\u60a8\u53ef\u4ee5\u901a\u8fc7\u957f\u6309\u64ad\u653e\u5668\u62d6\u52a8\uff0c\u62d6\u52a8\u5230\u5c4f\u5e55\u4e2d\u5fc3\u4f4d\u7f6e\u5373\u53ef\u5c55\u5f00\u54e6~", 1);
			// A switch stops the old controller, hides its view, shows the new one and binds
			// audioView to it, then moves the window to 0, 0 and resizes it.
			audioController.stop();
			audioController.getPlayView().setVisibility(View.GONE);
			miniPlayer.loadCover(getClass().getName(), null, playEntity.getCurBookDetailUri());
			audioController = miniPlayer;
			audioController.getPlayView().setVisibility(View.VISIBLE);
			audioView.setAudioController(audioController);
			windowHelper.moveTo(0, 0, false, true);
			windowHelper.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else if (AppConstants.IntCodes.toBigPlayer == eventType)
		{
			// 切换为大播放器
			sendAudioViewMessage("big", "\u60a8\u53ef\u4ee5\u6309\u4f4f\u5de6\u4e0b\u89d2\u62d6\u52a8\u64ad\u653e\u5668\uff0c\u5982\u679c\u60f3\u6536\u7f29\u4e3a\u5c0f\u64ad\u653e\u5668\u6309\u53f3\u8fb9\u7684\u6309\u94ae\uff1b\u5982\u679c\u60f3\u9000\u51fa\u64ad\u653e\u6309\u5de6\u8fb9\u7684\u6309\u94ae\u54e6~", 1);
			audioController.stop();
			audioController.getPlayView().setVisibility(View.GONE);
			audioController = fullPlayer;
			// Unlike the mini switch, the full controller also gets the book URI and the title is
			// refreshed.
			audioController.setCurPlayBookDetailUrl(playEntity.getCurBookDetailUri());
			audioController.getPlayView().setVisibility(View.VISIBLE);
			audioView.setAudioController(audioController);
			updatePlayInfo();
			windowHelper.moveTo(0, 0, false, true);
			windowHelper.setSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} else if (AppConstants.IntCodes.moveWindow == eventType)
		{
			// 移动悬浮窗
			int x = (Integer) args[0];
			int y = (Integer) args[1];
			Logger.debug("===x=" + x + "==y=" + y);
			// The y offset is negated before the window moves.
			windowHelper.moveTo(x, -y, true, true);
		} else if (AppConstants.IntCodes.nextChapter == eventType)
		{
			// 下一章
			playNextChapter();
		} else if (AppConstants.IntCodes.previousChapter == eventType)
		{
			// 上一章
			playPreviousChapter();
		} else if (AppConstants.IntCodes.openChapterList == eventType)
		{
			// 跳转章节列表
			startService(createJumpIntent());
		} else if (AppConstants.IntCodes.playStateChanged == eventType)
		{
			// 更新通知按钮
			boolean isPlaying = (Boolean) args[0];
			int curPlayingState = isPlaying ? 1 : 0;
			// Saves the position only on a real change while running; for example, two playing
			// events in a row persist once. The notification button is updated every time.
			if (lastPlayingState != curPlayingState && isRunning())
			{
				playEntity.setCurTime(audioView.getCurrentPosition());
				playEntity.persist();
				lastPlayingState = curPlayingState;
			}
			updateNotificationButton(isPlaying);
		} else if (AppConstants.IntCodes.addFavorite == eventType)
		{
			// 加入收藏
			FavoriteBookManager.getInstance().addBookByUrl(playEntity.getCurBookDetailUri(),
					playEntity.getCurBookName());
			ToastUtil.showToast("\u60a8\u5df2\u7ecf\u6536\u85cf\u300a" + playEntity.getCurBookName() + "\u300b");
			// Result 202 is handled in onTask to refresh the full controller.
			dispatchEvent(AppConstants.ActionKeys.TaskKeys.playMessageTask, 17, 1, 202, processKey);
		} else if (AppConstants.IntCodes.removeFavorite == eventType)
		{
			// 取消收藏
			FavoriteBookManager.getInstance().removeBook(playEntity.getCurBookDetailUri());
			ToastUtil.showToast("\u60a8\u5df2\u7ecf\u53d6\u6d88\u6536\u85cf\u300a" + playEntity.getCurBookName() + "\u300b");
			dispatchEvent(AppConstants.ActionKeys.TaskKeys.playMessageTask, 17, 1, 202, processKey);
		}
	}
}
