/*
 * Runs while at least one install task is waiting for its app. startCheck adds a package name to
 * an in-memory set, and a receiver for install broadcasts removes the name and pays the reward
 * once that package appears. The service stops itself when the set empties and unregisters the
 * receiver in onDestroy. Watches are lost if the process dies first.
 */
package com.melsabex.app.hearfun.nads;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.melsabex.app.hearfun.ads.CoinManager;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.Preferences;
import com.melsabex.app.hearfun.view.toast.ToastUtil;

import org.ixrotor.util.ParseUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Watches the packages of install tasks. When one is installed while its state is 2 (installer
 * opened), the stored reward is paid and the state becomes 3 (done).
 */
public class NadsCheckService extends Service {
    private Set<String> packages = new HashSet<>();

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
            // remove() is true only for a watched name, so other installs are ignored and each
            // watch pays at most once.
            if (packageName != null && packages.remove(packageName)) {
                payReward(packageName);
                if (packages.isEmpty()) {
                    stopSelf();
                }
            }
        }
    };

    public static void startCheck(String packageName) {
        Context app = MyApplication.getInstance();
        Intent intent = new Intent(app, NadsCheckService.class);
        intent.putExtra(AppConstants.IntentKeys.extraData, packageName);
        app.startService(intent);
    }

    private void payReward(String packageName) {
        if (2 == Preferences.getInt(packageName, -1)) {
            // A missing or non-numeric reward parses to 0.
            float reward = ParseUtils.parseNumber(Preferences.getString(packageName + "reward", "0"), 0f).floatValue();
            // The state moves to 3 before the coins are added, so a repeated install broadcast
            // finds 3 and pays nothing.
            Preferences.putInt(packageName, 3);
            CoinManager.getInstance().addMoney(reward, true);
            // The cast truncates the shown number: a reward of 12.7 shows as 12, while the full
            // 12.7 is added.
            ToastUtil.showToast("任务完成，获得" + (int) reward + "积分~");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a "package:" URI, so the filter needs this scheme to match
        // them; the package name is the URI's scheme-specific part.
        filter.addDataScheme("package");
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String packageName = intent == null ? null : intent.getStringExtra(AppConstants.IntentKeys.extraData);
        if (packageName != null) {
            packages.add(packageName);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
