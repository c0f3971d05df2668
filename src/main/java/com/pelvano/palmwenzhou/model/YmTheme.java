/*
 * Describes one forum board with its parent board, name, path, introduction, enabled flag and sort
 * order, read from JSON with opt getters.
 */
package com.pelvano.palmwenzhou.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回值 版块
 */
public class YmTheme extends BaseItem {
	private static final long serialVersionUID = 188015073288929329L;
	public Long parentId;//父类
	public String name;//名称
	public String path;//路径
	public String introduction;//介绍
	public Integer enable;//是否可用
	public Integer orderNum;//排序号

	@Override
	public void initFromJson(JSONObject json) throws JSONException {
		this.id = json.optLong("id");
		// parentId becomes 0 when the key is absent, since optLong returns 0 by default.
		this.parentId = json.optLong("parentId");
		this.name = json.optString("name");
		this.path = json.optString("path");
		this.introduction = json.optString("introduction");
		this.enable = json.optInt("enable");
		this.orderNum = json.optInt("orderNum");

	}
}
