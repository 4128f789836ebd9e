// Stand-in for the audio catalogue SDK's (喜马拉雅 open SDK, not served) request callback.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {
    void onSuccess(T object);

    void onError(int code, String message);
}
