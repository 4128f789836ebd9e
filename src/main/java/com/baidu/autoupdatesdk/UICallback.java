/*
 * Wraps an ICallback so its onCallback runs on the Android main thread: calls made on the main
 * looper go straight through, and others are posted to a main-looper Handler. Exceptions from the
 * wrapped callback are logged, not propagated.
 */
package com.baidu.autoupdatesdk;

import android.os.Handler;
import android.os.Looper;

import com.baidu.autoupdatesdk.utils.LogUtils;

/**
 * 在主线程中执行回调的包装类
 */
public class UICallback<T> implements ICallback<T> {
	//实际被回调的callback
	private ICallback<T> base;
	
	/**
	 * 包装出UICallback
	 */
	public static <T> UICallback<T> wrap(ICallback<T> base){
		return new UICallback<T>(base);
	}
	
	private UICallback(ICallback<T> base) {
		this.base = base;
	}

	@Override
	public void onCallback(final int resultCode, final String resultDesc,
			final T extraData) {
		// A null wrapped callback turns every call into a no-op.
		if(base == null) {
			return;
		}
		
		// 判断是否运行在主线程，
		// 如果不处在主线程，将消息传递给主线程调用
		if(Looper.myLooper() != Looper.getMainLooper()) {
			// Posting is asynchronous, so the callback runs after this method has returned.
			dispatch2UI(resultCode, resultDesc, extraData);
		}else {
			//执行的线程是主线程，此时直接调用
			try {
				base.onCallback(resultCode, resultDesc, extraData);
			} catch (Exception e) {
				LogUtils.printE(e.getMessage());
			}
		}
	}
	
	/**
	 * 调度到主线程中调用UI操作
	 */
	private void dispatch2UI(final int resultCode, final String resultDesc, final T extraData) {
		//获取主线程的Handler对象
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				//运行在主线程中
				try {
					base.onCallback(resultCode, resultDesc, extraData);
				} catch (Exception e) {
					//执行过程中的Exception
					LogUtils.printE(e.getMessage());
				}
			}
		});
	}

}
