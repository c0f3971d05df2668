/*
 * Declares downloading audio or video from a URL, each call taking a Handler, in addition to the
 * upload operations inherited from UploadDao.
 */
package com.pelvano.palmwenzhou.dao;

import android.os.Handler;

/**
 * 文件上传、下载接口（实现：impl/UploadDownloadDaoImpl）
 */
public interface UploadDownloadDao extends UploadDao {

	public void downloadAuido(String url, Handler handler);

	public void downloadVideo(String url, Handler handler);
}
