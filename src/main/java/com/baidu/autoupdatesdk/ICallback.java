package com.baidu.autoupdatesdk;

/**
 * AutoUpdate API回调接口
 */
public interface ICallback<T> {
    /**
     * 回调结果
     * @param extraData 返回的数据对象
     */
    void onCallback(int resultCode, String resultDesc, T extraData);
}
