// Stand-in for the offer wall SDK's com.biaoqingk.SpendMoneyListener.
package com.biaoqingk;

public interface SpendMoneyListener {

    void spendMoneySuccess(long total);

    void spendMoneyFailed(String reason);
}
