package com.melsabex.app.hearfun.nads;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.assistant.dadapter.adapter.ListAdapter2;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The install-task offer list (AdsLauncher id 4): the items come from AdHandler, and a tap hands
 * the item to NadsDownloadHelper, which downloads the app and pays the reward once installed.
 */
public class NadsListActivity extends CommonTitleActivity {

    private ListView listView;
    private EmptyView emptyView;
    private ListAdapter2 adapter;
    private List<NadsItem> items;

    public static void start(boolean finishOldTop) {
        ActivityStack.getInstance().startActivityOnTop(NadsListActivity.class, finishOldTop, null);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_guangdiantong_ads;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleText("安装应用获取积分");
        setLeftIcon(R.drawable.back_btn_bg, 0);
        TextView descriptionView = findView(null, R.id.ads_des_tv);
        descriptionView.setText("下载并安装下面的应用，即可获得对应的积分奖励~");
        listView = findView(listView, R.id.ads_lv);
        items = new ArrayList<NadsItem>();
        SparseArray holders = new SparseArray();
        holders.put(0, NadsViewHolder.class);
        adapter = new ListAdapter2(MyApplication.getInstance(), items, holders, null);
        listView.setAdapter(adapter);
        emptyView = new EmptyView(this);
        emptyView.attachTo(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NadsDownloadHelper.handleItemClick(items.get(position));
            }
        });
        runAction(AdHandler.taskName, 17, 1, 1);
    }

    @Override
    public void onTask(Task task) {
        if (AdHandler.taskName.equals(task.getTaskKey())) {
            if (1 == task.getResultCode() && task.result != null) {
                items.clear();
                items.addAll((Collection<NadsItem>) task.result);
                adapter.notifyDataSetChanged();
            }
            if (items.isEmpty()) {
                emptyView.showEmpty();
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
