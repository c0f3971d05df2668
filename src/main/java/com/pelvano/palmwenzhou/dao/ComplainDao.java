/*
 * Complaint API: complainComType needs only the user session, while complainComSub also sends a
 * type id, comGroupId, an int type and the text.
 */
package com.pelvano.palmwenzhou.dao;

import com.pelvano.palmwenzhou.callback.CallBackHandler;

/**
 * 投诉接口（实现：impl/ComplainDaoImpl）
 */
public interface ComplainDao {

	public void complainComSub(long complainTypeId, long userId, String sessionId, long comGroupId, int type, String comText, CallBackHandler handler);

	public void complainComType(long userId, String sessionId, CallBackHandler handler);
}
