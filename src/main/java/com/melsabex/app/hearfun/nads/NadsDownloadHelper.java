/*
 * Handles taps on offer items of type 1. Each item names an app package and gives a download URL.
 * An int stored in Preferences under the package name decides what a tap does: refuse because the
 * app is installed, refuse because state 3 is set, install a file already on disk, wait for a
 * running download, or start a new download. The APK file name is built the same way in
 * handleItemClick and enqueueDownload, so the existence check finds the file that DownloadManager
 * saved. A successful enqueue sets state 1 and stores the download id mapped back to the package
 * name. Finding the file sets state 2, opens the installer and calls NadsCheckService.startCheck.
 */
package com.melsabex.app.hearfun.nads;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.Preferences;
import com.melsabex.app.hearfun.view.toast.ToastUtil;

import java.io.File;

public class NadsDownloadHelper {

    public static void installApk(Context context, File file) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Callers here pass the application context, and starting an activity from a
            // non-activity context needs NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast("未找到apk安装器，请手动安装~");
        }
    }

    public static void handleItemClick(NadsItem nadsItem) {
        // Items of any other type return without any effect.
        if (1 == nadsItem.getType()) {
            String packageName = nadsItem.getPackageName();
            // -1 is the default when nothing has been stored for this package yet.
            int state = Preferences.getInt(packageName, -1);
            Context app = MyApplication.getInstance();
            // PackageManager is only consulted while the state is unset. Once an install is
            // detected it is cached as -2, so later taps refuse straight away.
            if (-2 == state || (-1 == state && isPackageInstalled(app, packageName))) {
                Preferences.putInt(packageName, -2);
                Toast.makeText(app, "此任务内容对您无效【此应用已经在你手机上安装了】~", Toast.LENGTH_SHORT).show();
            } else if (3 == state) {
                Toast.makeText(app, "此任务您已经做过了~", Toast.LENGTH_SHORT).show();
            } else {
                String url = nadsItem.getClickUrl();
                // Reward and URL are saved under the package name plus a suffix before the URL is
                // checked, so they are written even when the URL is empty.
                Preferences.putString(packageName + "reward", nadsItem.getReward());
                Preferences.putString(packageName + "url", url);

                if (!TextUtils.isEmpty(url)) {
                    String filePath = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    // Example: a URL ending in "/dl/game.apk" gives "game.apk".hashCode() followed
                    // by ".apk". The hash can be negative, so the name may start with "-".
                    String fileName = url.substring(url.lastIndexOf("/") + 1).hashCode() + ".apk";
                    File file = new File(filePath + "/" + fileName);
                    // The file check comes before the state check, so a finished download is
                    // installed even while the state is still 1.
                    if (file.exists()) {
                        Preferences.putInt(packageName, 2);
                        installApk(app, file);
                        NadsCheckService.startCheck(packageName);
                    } else if (state == 1) {
                        Toast.makeText(app, "安装包正在下载...", Toast.LENGTH_SHORT).show();
                    } else {
                        long ret = enqueueDownload(app, url);
                        // enqueueDownload returns -1 on every failure path. The state is then left
                        // unchanged, so a later tap tries again.
                        if (ret >= 0) {
                            Preferences.putInt(packageName, 1);
                            // This reverse mapping is keyed by the decimal download id, so code
                            // that only has the id can find the package.
                            Preferences.putString(String.valueOf(ret), packageName);
                        }
                    }
                } else {
                    Toast.makeText(app, "重新进入该页面再试~", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * NameNotFoundException means no record exists. GET_UNINSTALLED_PACKAGES also matches packages
     * that were removed but kept their data.
     */
    private static boolean isPackageInstalled(Context context, String pkgName) {
        if ((pkgName == null) || pkgName.equals("")) {
            return false;
        }
        boolean result = true;
        try {
            context.getPackageManager().getApplicationInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }

    private static long enqueueDownload(Context context, String url) {
        // getApplicationEnabledSetting returns values 0 to 4, so -1 survives only when the call
        // throws, for example when the downloads provider package does not exist.
        int state = -1;
        try {
            state = context.getPackageManager()
                    .getApplicationEnabledSetting("com.android.providers.downloads");
        } catch (Exception e) {
        }
        if (-1 == state) {
            Toast.makeText(context, "未找到下载管理器~", Toast.LENGTH_SHORT).show();
            return -1;
        }

        // the system download manager is disabled: send the user to its settings page
        if (2 == state || 3 == state || 4 == state) {
            try {
                // The first attempt opens the details page of the downloads provider. If that
                // throws, the general applications list is opened instead.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            Toast.makeText(context, "请先开启下载管理器~", Toast.LENGTH_SHORT).show();
            return -1;
        }

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(url);

        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        // The MIME type comes from the URL's file extension. It is null when the extension is
        // unknown.
        String mimeString = MimeTypeMap.
                getSingleton().
                getMimeTypeFromExtension(
                        MimeTypeMap.getFileExtensionFromUrl(url)
                );
        request.setMimeType(mimeString);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        request.setVisibleInDownloadsUi(true);
        // This must match the name computed in handleItemClick, or the existence check there never
        // finds the downloaded file.
        String fileName = url.substring(url.lastIndexOf("/") + 1).hashCode() + ".apk";
        long ret = -1;
        try {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            // enqueue returns a non-negative id. An exception from setting the destination, such
            // as external storage being unavailable, or from enqueue leaves ret at -1.
            ret = dm.enqueue(request);
            Toast.makeText(context, "安装包开始下载...", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, "安装包下载失败", Toast.LENGTH_SHORT).show();
        }
        return ret;
    }
}
