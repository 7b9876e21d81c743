// Stand-in for the offer wall SDK's com.biaoqingk.SetTotalMoneyListener.
package com.biaoqingk;

public interface SetTotalMoneyListener {

    void setTotalMoneySuccessed(String name, long total);

    void setTotalMoneyFailed(String reason);
}
