// Stand-in for the offer wall SDK's com.biaoqingk.GetTotalMoneyListener.
package com.biaoqingk;

public interface GetTotalMoneyListener {

    void getTotalMoneySuccessed(String name, long total);

    void getTotalMoneyFailed(String reason);
}
