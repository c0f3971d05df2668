/*
 * Carries a user's latest image and text activity, parsed from JSON with the org.json opt getters,
 * which give 0 or an empty string for missing keys instead of throwing.
 */
package com.pelvano.palmwenzhou.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回值 历史动态信息
 */
public class PersonNewDyn extends BaseItem {
	private static final long serialVersionUID = -8423694475237504224L;
	public Long userId;//用户
	public String newImages;//最近图片的地址
	public String imageNewTime;//最近图片动态时间
	public String newText;//最近文字显示
	public String textNewTime;//最近文字动态时间
	public Integer authority;//权限
	public Integer isDelete;//是否删除

	@Override
	public void initFromJson(JSONObject json) throws JSONException {
		// The JSON key id fills userId, not the inherited id, and no base parsing runs, so
		// inherited fields keep whatever values they already had.
		this.userId = json.optLong("id");
		this.newImages = json.optString("newImages");
		this.imageNewTime = json.optString("imageNewTime");
		this.newText = json.optString("newText");
		this.textNewTime = json.optString("textNewTime");
		this.authority = json.optInt("authority");
		this.isDelete = json.optInt("isDelete");

	}
}
