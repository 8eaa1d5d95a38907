// Stand-in for the publisher SDK's callback, which can't be had here.
package com.quickgamesdk.callback;

public interface QGCallBack {

    void onSuccess();

    void onFailed(String msg);
}
