/*
 * Serializable holder for one chosen picture path, so it can be placed in Intent extras.
 */
package com.pelvano.palmwenzhou.bean;

import java.io.Serializable;

/**
 * 选中的图片
 */
public class Photo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 图片路径：本地文件路径或 http 地址 */
	public String imgPath;
}
