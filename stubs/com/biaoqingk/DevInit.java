// Stand-in for the offer wall SDK's com.biaoqingk.DevInit: no wall is shown and no coins are ever
// earned on it. The balance is 0 unless a test's own call sets it with setBalance; the balance
// request answers from it on the main looper, as the SDK's network answer would come later.
package com.biaoqingk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class DevInit {
    private static final String CURRENCY = "coins";
    private static long balance;

    private DevInit() {
    }

    /** For tests only: the balance the wall reports. */
    public static synchronized void setBalance(long total) {
        balance = total;
    }

    /**
     * Empty here, unlike the SDK's setup, so the other methods work without it.
     */
    public static void initGoogleContext(Activity activity, String appId, String channel) {
    }

    /**
     * Empty: no wall opens.
     */
    public static void showOffers(Activity activity) {
    }

    public static void getTotalMoney(Context context, final GetTotalMoneyListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                long total;
                synchronized (DevInit.class) {
                    total = balance;
                }
                listener.getTotalMoneySuccessed(CURRENCY, total);
            }
        });
    }

    /**
     * The wall lowers its balance to the amount asked for; it never raises it.
     */
    public static void setTotalMoney(Context context, int total, SetTotalMoneyListener listener) {
        boolean ok;
        synchronized (DevInit.class) {
            ok = total >= 0 && total <= balance;
            if (ok) {
                balance = total;
            }
        }
        if (ok) {
            listener.setTotalMoneySuccessed(CURRENCY, total);
        } else {
            listener.setTotalMoneyFailed("balance is lower than " + total);
        }
    }

    public static void spendMoney(Context context, int amount, SpendMoneyListener listener) {
        long left = -1;
        synchronized (DevInit.class) {
            if (amount >= 0 && amount <= balance) {
                balance -= amount;
                left = balance;
            }
        }
        if (left >= 0) {
            listener.spendMoneySuccess(left);
        } else {
            listener.spendMoneyFailed("balance is lower than " + amount);
        }
    }
}
