/*
 * Declares the failure and cancellation callbacks shared by request and file callbacks.
 */
package com.fenvelia.http.impl;

import org.xutils.common.Callback;

public interface BasicCallback {
	/**
	 * 返回无法控制，默认回调在主线程
	 */
	void onfailed(Throwable ex, boolean isOnCallback);

	/**
	 * 主动取消返回，默认在主线程执行
	 */
	void onCancelled(Callback.CancelledException cex);

}
