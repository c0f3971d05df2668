/*
 * Upload API taking a local File. The two image calls share the int flags isCompre and isCutImage,
 * while upload takes a type instead.
 */
package com.pelvano.palmwenzhou.dao;

import com.pelvano.palmwenzhou.callback.CallBackHandler;

import java.io.File;

/**
 * 文件上传接口（实现：impl/UploadDaoImpl）
 */
public interface UploadDao {

	public void uploadImage(File file, int isCompre, int isCutImage, CallBackHandler handler);

	public void upload(File file, int type, CallBackHandler handler);

	public void uploadChatImage(File file, int isCompre, int isCutImage, CallBackHandler handler);
}
