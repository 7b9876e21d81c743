/*
 * Lets the user browse directories and pick one as the download save path. Taps move down or up
 * through refreshView, which rebuilds the shared entries list through loadDirectory and
 * refreshList. Off root, row 0 is a back entry, which shifts every directory row by one. A long
 * press stores the row in selectedPosition, and the context menu then selects, creates or deletes
 * a folder against currentPath. Choosing a folder saves it to preferences, sends a client message
 * task and finishes.
 */
package com.melsabex.app.hearfun.activity.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.ExtraKeys;
import com.melsabex.app.hearfun.config.Preferences;
import com.melsabex.app.hearfun.domain.others.FileListing;
import com.melsabex.app.hearfun.util.PathSplitter;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.app.hearfun.viewholder.PathSelectorViewHolder;
import com.melsabex.app.hearfun.viewitem.LabelViewItem;
import com.melsabex.assistant.dadapter.adapter.ListAdapter2;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.dorlerio.android.dialog.EasyDialog;
import org.ixrotor.util.SdkVersion;
import org.ixrotor.util.StorageInfo;

/**
 * @title: 文件路径选择
 */
public class FilePathSelectActivity extends CommonTitleActivity {
    private ListView fileList;
    private LayoutAnimationController listAnimation;

    TextView dirText;
    /**
     * The begin path from the intent; a directory whose path contains this text cannot be deleted.
     */
    private String basePath; //当前根目录

    FileListing fileListing;

    private boolean showHidden;
    /**
     * Row index from the last long press, read by the context menu handlers.
     */
    private int selectedPosition;

    /**
     * The adapter wraps this exact list, so reloads clear and refill it rather than replacing it.
     */
    private List<LabelViewItem> entries = null;
    /**
     * Always ends in "/", so a child name can be appended directly.
     */
    private String currentPath = null;  //当前选择目录
    /**
     * Name of the folder just left by goUp, used to scroll back to it; entering a folder clears
     * it.
     */
    private String highlightName = null;

    private void scrollTo(int position) {
        fileList.setSelection(position);
    }

    private void refreshList(String path, String highlight) {
        // The adapter is created once; after that the refilled entries list only needs a change
        // notification.
        int scrollPosition = loadDirectory(path, highlight);
        BaseAdapter adapter = (BaseAdapter) fileList.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            SparseArray<Class> codeLookup = new SparseArray<Class>();
            codeLookup.put(0, PathSelectorViewHolder.class);
            ListAdapter2 pathAdapter = new ListAdapter2(this, entries, codeLookup, null);
            fileList.setAdapter(pathAdapter);
        }
        // Scrolls to two rows above the highlighted row so it is not pinned to the top: 4 scrolls
        // to 2, while 1 and 0 stay as they are.
        scrollTo(scrollPosition >= 2 ? scrollPosition - 2 : scrollPosition);
        fileList.setLayoutAnimation(listAnimation);
    }

    /**
     * The path travels as the "begin_path" extra, which readArguments reads back.
     */
    public static void start(boolean finishOldTop, String currentPath) {
        Bundle args = new Bundle();
        args.putString("begin_path", currentPath);
        ActivityStack.getInstance().startWithExtras(FilePathSelectActivity.class, finishOldTop, args);
    }

    /**
     * Returns the list index of the directory named highlight, compared without case, or -1 if
     * none matches. Off root, a back row is put in front and the index moves up by one, so a match
     * at 3 becomes 4 and no match becomes 0.
     */
    private int loadDirectory(String path, String highlight) {
        int highlightAt = -1;
        if (entries == null) {
            entries = new ArrayList<LabelViewItem>();
        }
        entries.clear();

        if (fileListing == null) {
            fileListing = new FileListing(path, true);
        } else {
            fileListing.loadDirectory(path);
        }
        // An unreadable directory gives an empty list: just the back row, scrolled to 0, or
        // nothing at all at root.
        if (fileListing.files == null) {
            if (!isAtRoot()) {
                addBackEntry();
                return 0;
            }
            return highlightAt;
        }
        fileListing.sort(0, 2, showHidden);
        Vector<File> files = fileListing.files;
        int index = 0;
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            // Only directories become rows; plain files are skipped, so index counts directory
            // rows only.
            if (file.isDirectory()) {
                LabelViewItem item = new LabelViewItem();
                item.icon = R.drawable.ic_folder;
                item.text = file.getName();
                if (highlight != null && highlightAt == -1) {
                    if (highlight.equalsIgnoreCase(file.getName())) {
                        highlightAt = index;
                    }
                }
                entries.add(item);
                index++;
            }
        }
        if (!isAtRoot()) {
            addBackEntry();
            highlightAt++;
        }
        return highlightAt;
    }

    /**
     * Offers the current directory to any app that handles GET_CONTENT for any type.
     */
    private void openWithChooser(String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(Uri.fromFile(file), "*/*");

        startActivity(Intent.createChooser(intent, "选择文件浏览器打开"));
    }

    private void enterDirectory(int position) {
        // At root the rows have no back entry, so position maps straight to a directory. For
        // "/sdcard/" and row "Music", the new path is "/sdcard/Music/".
        String selectedItem = currentPath + entries.get(position).text;
        highlightName = null;
        // 进入下个目录
        currentPath = selectedItem + "/";
        // Normal order on the way down and reverse order in goUp give the list animation a
        // direction.
        listAnimation.setOrder(LayoutAnimationController.ORDER_NORMAL);
        refreshView();
    }

    private boolean checkWritable(String dir) {
        try {
            // Writability is tested by creating and deleting a probe file; an IOException during
            // creation means the folder is reported as not writable.
            File f = new File(dir, "permission_check_file.pcf");
            f.createNewFile();
            f.delete();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    private void selectCurrentDir(int position) {
        // A row appends its name, except the back row (0 off root). -1 keeps currentPath.
        if (position > 0 || position == 0 && isAtRoot()) {
            currentPath = currentPath + entries.get(position).text + "/";
        }
        //检查目标路径是否可以写，如果不可以写就报错
        if (!currentPath.startsWith(StorageInfo.getInstance(MyApplication.getInstance()).getStoragePath(0))) {
            if (SdkVersion.needsStorageCheck() && !checkWritable(currentPath)) {
                ToastUtil.showLongToast("当前目录[" + currentPath + "]没有操作权限，外部SD卡请设置目录到[/Android/data/" + getPackageName() + "]下");
                return;
            }
        }
        // The path is saved before the client task is sent and the screen finishes.
        Preferences.putString(ExtraKeys.DownloadKeys.downloadSavePath, currentPath);
        sendTask(AppConstants.ActionKeys.TaskKeys.clientMessageTask, 17,
                1,
                260, new Object[]{});
        finish();
    }

    private void deleteDirectory(int position) {
        // The back row (0 off root) is never deleted.
        if (position > 0 || isAtRoot()) {
            String selectedItem = currentPath + entries.get(position).text + "/";
            // The check is a substring test, so the begin path and any path that contains the
            // selected folder's path are both refused.
            if (basePath != null && basePath.contains(selectedItem)) {
                ToastUtil.showToast("当前目录不能删除");
            } else {
                File file = new File(selectedItem);
                // File.delete removes a directory only when it is empty; the list is reloaded
                // either way.
                file.delete();
                refreshView();
            }
        }
    }

    private void initAnimation() {
        // Each row fades in and slides down from one row height above over 100 ms, and each row
        // starts half a row's delay after the one before it.
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(100);
        set.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(100);
        set.addAnimation(animation);

        listAnimation = new LayoutAnimationController(set, 0.5f);
    }

    private void readArguments() {
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            basePath = arguments.getString("begin_path");
            currentPath = basePath;//检查参数合法性
        }
        // With no begin path, the default storage path is used when external storage is available,
        // and "/" otherwise; a begin path that does not exist falls back to the default storage
        // path.
        if (currentPath == null) {
            if (StorageInfo.getInstance(MyApplication.getInstance()).externalAvailable) {
                currentPath = StorageInfo.getInstance(MyApplication.getInstance()).getDefaultStoragePath() + "/";
            } else {
                currentPath = "/";
            }
        } else { //合法性检验
            File fileFullPath = new File(currentPath);
            if (!fileFullPath.exists()) { //路径不合法
                currentPath = StorageInfo.getInstance(MyApplication.getInstance()).getDefaultStoragePath() + "/";
            }
        }
    }

    private void refreshView() {
        // On the first call the list is looked up and its listeners are attached, so later
        // refreshes do not register them again.
        if (fileList == null) {
            fileList = (ListView) findViewById(R.id.filemanListView);
            fileList.setLongClickable(true);
            setupListeners();
        }
        updatePathText();
        refreshList(currentPath, highlightName);
    }

    private void updatePathText() {
        // The path is underlined because tapping it opens it in a file chooser through onClick.
        dirText.setText(Html.fromHtml("<u>" + currentPath + "</u>"));
    }

    private void setupListeners() {
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Off root, row 0 is the back entry added by loadDirectory.
                if (position == 0 && !isAtRoot()) {
                    // 返回上一级
                    goUp();
                } else {
                    // 进入下个目录
                    enterDirectory(position);
                }
            }
        });
        registerForContextMenu(fileList);
    }

    /**
     * 返回上一级目录
     */
    private void goUp() {
        // A null split means the path cannot go up, and then nothing changes. Otherwise the parent
        // becomes current and the folder just left is highlighted.
        String[] split = PathSplitter.split(currentPath);
        if (split != null) {
            currentPath = split[0];
            highlightName = split[1];
            listAnimation.setOrder(LayoutAnimationController.ORDER_REVERSE);
            refreshView();
        }
    }


    private boolean isAtRoot() {
        // Only the literal "/" counts as root, so a storage path such as "/sdcard/" still gets a
        // back row.
        return currentPath.equals("/");
    }

    private void addBackEntry() {
        LabelViewItem item = new LabelViewItem();
        item.icon = R.drawable.ic_backwards;
        item.text = "返回上一级";
        // Inserted at index 0, which shifts every directory row down by one.
        entries.add(0, item);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_path_selector;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleText("下载目录选择");
        setLeftIcon(R.drawable.back_btn_bg, View.VISIBLE);
        // The path must be read and dirText found before refreshView, which writes to dirText, and
        // the animation must exist before refreshList applies it.
        readArguments();
        dirText = (TextView) findViewById(R.id.fileman_dir);
        dirText.setOnClickListener(this);
        initAnimation();
        refreshView();
    }

    @Override
    public void onPositiveClick(EasyDialog dialog, Object tag, Object data, int which) {
        super.onPositiveClick(dialog, tag, data, which);
        if ("make_dir".equals(tag)) {
            // Button 1 is the second button; the "f_n" key matches the field key given to
            // showItemDialog.
            if (1 == which) { //确定
                Map<String, String> params = (Map<String, String>) data;
                String dirName = params.get("f_n");
                // The pattern needs at least one character and rejects any name containing \ / : *
                // ? " | or angle brackets; an empty name also fails it.
                if (dirName.matches("[^\\\\/:*?\"|<>]+")) {
                    File newDir = new File(currentPath + dirName + "/");
                    newDir.mkdirs();
                    refreshView();
                } else {
                    ToastUtil.showToast("文件夹名不能包含\\/:*?\"|<>");
                }
            }
        }
        if ("jump_dialog".equals(tag)) {
            if (2 == which) {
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (R.id.fileman_dir == id) {
            openWithChooser(currentPath);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The ids match the menu items added in onCreateContextMenu. Case 1 passes -1, which saves
        // currentPath itself without appending a row name.
        switch (item.getItemId()) {
            case 0:
                selectCurrentDir(selectedPosition);
                break;
            case 1:
                selectCurrentDir(-1);
                break;
            case 2:
                showItemDialog("新建文件夹",
                        new String[]{"取消", "确定"}, "f_n", "请输入文件名", 1, "新建文件夹", "make_dir");
                break;
            case 3:
                deleteDirectory(selectedPosition);
                break;
        }
        // Super still runs after each case, and any other id falls through to it unchanged.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v == fileList) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The position is stored even for the back row, but the menu is filled only for
            // directory rows, so the back row gets no items.
            selectedPosition = info.position;
            if (info.position > 0 || isAtRoot()) {
                menu.add(0, 0, 0, "选择此文件夹");
                menu.add(0, 1, 1, "选择当前文件夹");
                menu.add(0, 2, 2, "新建文件夹");
                menu.add(0, 3, 3, "删除此文件夹");
            }
        }
    }
}
