/*
 * Callback for file transfers, adding the finished File and byte progress.
 */
package com.fenvelia.http.impl;

import java.io.File;

public interface FileCallback extends BasicCallback {

	/**
	 * 下载完成返回
	 */
	void onSuccess(File result);

	/**
	 * 下载过程中回调
	 */
	void onLoading(long total, long current, boolean isDownloading);
}
