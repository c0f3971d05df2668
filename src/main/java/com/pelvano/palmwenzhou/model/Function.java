/*
 * Plain holder that pairs a display name with an int, index, which the field comment gives as an
 * icon resource id.
 */
package com.pelvano.palmwenzhou.model;

/**
 * 聊天功能项：图标资源id和名称
 */
public class Function {

	private int index;		// 图标资源id
	private String name;	// 名称

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
