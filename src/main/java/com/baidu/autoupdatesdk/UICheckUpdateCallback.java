/*
 * Listener for two outcomes of an update check: no update found, or check complete.
 */
package com.baidu.autoupdatesdk;

/**
 * 检测更新接口
 */
public interface UICheckUpdateCallback {

	void onNoUpdateFound();
	void onCheckComplete();
	
}
