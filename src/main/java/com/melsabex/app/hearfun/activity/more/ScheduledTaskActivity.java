/*
 * Offers a fixed menu of sleep-timer choices, turns the tapped one into alarm commands and then
 * closes. The option list built in initData is both the adapter's data and the lookup used by
 * onItemClick, so list positions and indices into tasks always match. While the screen is open,
 * onTask rewrites the status line from the service's replies. initData sends the first query, so
 * the line shows the off text until a reply arrives.
 */
package com.melsabex.app.hearfun.activity.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.others.ScheduleTask;
import com.melsabex.app.hearfun.manager.AlarmCommands;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

import io.vov.vitamio.utils.StringUtils;

/**
 * The sleep timer, opened from the full-size player. A choice is sent to PlayService through
 * AlarmCommands: a time (codes 220/223, the chapter countdown cancelled with 225) or a number of
 * chapters (225 then 224, the timer stopped with 221). The service reports back with play
 * messages 203 (time left), 204 (chapters left) and 205 (whether any timer is on).
 */
public class ScheduledTaskActivity extends CommonTitleActivity implements AdapterView.OnItemClickListener {

    // The service's timer tick, in ms; the time left is counted down by it.
    private static final int PULSE_GAP = 1000;

    private TextView statusText;
    private ListView listView;
    private List<ScheduleTask> tasks;

    /**
     * Called with the play service's context, so the screen opens in a new task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ScheduledTaskActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_scheduled_task_layout;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleText("定时关闭");
        setLeftIcon(R.drawable.back_btn_bg, View.VISIBLE);
        statusText = findView(statusText, R.id.schedule_status_tv);
        listView = findView(listView, R.id.schedule_lv);
        statusText.setText("定时关闭未开启");
        // value: minutes when positive, a number of chapters when negative, 0 switches off.
        tasks = new ArrayList<ScheduleTask>();
        addTask("不开启", 0);
        addTask("播完当前章节", -1);
        addTask("播完2章", -2);
        addTask("播完3章", -3);
        addTask("15分钟后", 15);
        addTask("30分钟后", 30);
        addTask("60分钟后", 60);
        addTask("90分钟后", 90);
        // ArrayAdapter shows each ScheduleTask through its toString(), so that method decides the
        // row text.
        listView.setAdapter(new ArrayAdapter<ScheduleTask>(this, android.R.layout.simple_list_item_1, tasks));
        listView.setOnItemClickListener(this);
        // Asks the service which timer is on; it answers with a 205 play message.
        runAction(AppConstants.ActionKeys.TaskKeys.playMessageTask, 17, 1, 205, MyApplication.sAppName);
    }

    private void addTask(String display, int value) {
        ScheduleTask task = new ScheduleTask();
        task.display = display;
        task.value = value;
        tasks.add(task);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ScheduleTask task = tasks.get(position);
        if (task.value > 0) {
            // Converts minutes to ms: 15 gives 15 * 60 * 1000 = 900000, and the largest option,
            // 90, gives 5400000, well within int.
            int totalTime = task.value * 60 * 1000;
            // Cancelling the chapter countdown first leaves the time limit as the only running
            // timer.
            AlarmCommands.cancelChapterCountdown();
            // 220 starts a stopped timer; 223 gives a running one the new total.
            AlarmCommands.startAlarm(PULSE_GAP, totalTime);
            AlarmCommands.resetAlarm(totalTime);
        } else if (task.value < 0) {
            // The time-based alarm is stopped before the chapter count starts, and the value is
            // negated, so -2 restarts the countdown with 2 chapters.
            AlarmCommands.stopAlarm(false);
            AlarmCommands.restartChapterCountdown(-task.value);
        } else {
            // Choice 0 turns both kinds of timer off.
            AlarmCommands.stopAlarm(false);
            AlarmCommands.cancelChapterCountdown();
        }
        ToastUtil.showToast("定时关闭：" + task.display);
        // Because the screen closes right after sending, later status replies are only seen when
        // it is opened again.
        finish();
    }

    @Override
    public void onTask(Task task) {
        if (AppConstants.ActionKeys.TaskKeys.playMessageTask.equals(task.getTaskKey())) {
            if (203 == task.getActionId()) {
                statusText.setText(StringUtils.generateTime(task.getIntValue()) + "后停止播放");
            } else if (204 == task.getActionId()) {
                statusText.setText("再播放" + task.getIntValue() + "章后停止");
            } else if (205 == task.getActionId() && 0 == task.getIntValue()) {
                statusText.setText("定时关闭未开启");
            }
        }
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
    }
}
