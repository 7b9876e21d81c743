/*
 * Tests two parts of Settings: the cache size and its clearing, and choosing a download folder in
 * FilePathSelectActivity. A 3 MiB file and a music folder containing old are created before the
 * screen starts. The menu and tap helpers act on dialogs by their visible text and drain the
 * looper after. The folder steps run in order: delete old, create a new one, choose it, then read
 * the result on Settings.
 */
package com.melsabex.app.hearfun.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.ExtraKeys;
import com.melsabex.app.hearfun.config.Preferences;
import com.mfday.but.persist.hearfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * Settings: the cache size computed by FileTask through the route, cleared on confirm; the
 * download folder row opens FilePathSelectActivity, whose context menu deletes, creates and
 * chooses a folder, and the choice is saved and shown back on Settings (260).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/** A long press on row pos opens the list's context menu; the entry named item is tapped. */
	static void menu(ListView list, int pos, String item) {
		// Opens the context menu for the row's drawn child, so pos indexes drawn children, not
		// adapter positions.
		list.showContextMenuForChild(list.getChildAt(pos));
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getChildCount(); i++) {
			// Every entry whose text matches is clicked, passing its index as both position and
			// id.
			if (Host.findText(items.getChildAt(i), item) != null) items.performItemClick(items.getChildAt(i), i, i);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(Dialog dialog, String text) {
		// Clicks every touchable TextView whose text equals text; contentEquals compares the
		// CharSequence without converting it first.
		for (View v : dialog.getWindow().getDecorView().getTouchables()) {
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) v.performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theCacheIsShownAndClearedAndAChosenFolderComesBackToSettings() throws Exception {
		Host.setup();
		File cached = new File(AppConstants.DirPaths.cacheDir, "page.cache");
		cached.getParentFile().mkdirs();
		// 3 × 1024 × 1024 zero bytes, shown as 3.00MB below.
		Files.write(cached.toPath(), new byte[3 * 1024 * 1024]);
		File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "music");
		new File(root, "old").mkdirs();
		// The stored path ends with a slash, matching the form Settings later saves.
		Preferences.putString(ExtraKeys.DownloadKeys.downloadSavePath, root.getPath() + "/");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView size = setting.findViewById(R.id.cache_size_value_tv);
		// The size is computed away from the main thread, so the label starts empty and is
		// awaited.
		Host.await(() -> size.getText().length() > 0);
		assertEquals("缓存文件:3.00MB", size.getText().toString());

		setting.findViewById(R.id.cache_layout).performClick();
		tap(ShadowDialog.getLatestDialog(), setting.getString(R.string.common_alert_dialog_confirm_tip));
		// After clearing, the label uses a different form ending in :0M, so the wait keys on that
		// ending.
		Host.await(() -> size.getText().toString().endsWith(":0M"));
		assertEquals("缓存文件:0M", size.getText().toString());
		assertFalse(cached.exists());

		setting.findViewById(R.id.download_path_layout).performClick();
		FilePathSelectActivity select = Robolectric.buildActivity(FilePathSelectActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = select.findViewById(R.id.filemanListView);
		// Two rows: row 1 is the old folder, and the other row remains after it is deleted.
		assertEquals(2, list.getAdapter().getCount());
		menu(list, 1, "删除此文件夹");
		assertFalse(new File(root, "old").exists());
		assertEquals(1, list.getAdapter().getCount());

		menu(list, 0, "新建文件夹");
		Dialog input = ShadowDialog.getLatestDialog();
		for (View v : input.getWindow().getDecorView().getTouchables()) {
			// Every EditText in the input dialog gets the new folder name.
			if (v instanceof EditText) ((EditText) v).setText("书");
		}
		tap(input, "确定");
		assertTrue(new File(root, "书").isDirectory());
		// Row 1 is now the folder just created.
		menu(list, 1, "选择此文件夹");
		// Choosing a folder finishes the selection screen.
		assertTrue(select.isFinishing());
		TextView path = setting.findViewById(R.id.download_path_value_tv);
		// The choice reaches Settings asynchronously, so the label is awaited.
		Host.await(() -> path.getText().toString().endsWith("书/"));
		assertEquals(root.getPath() + "/书/", path.getText().toString());
		assertEquals(root.getPath() + "/书/", Preferences.getString(ExtraKeys.DownloadKeys.downloadSavePath, null));
	}
}
