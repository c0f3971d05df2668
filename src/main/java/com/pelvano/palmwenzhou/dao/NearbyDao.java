/*
 * Nearby API with String user ids. Coordinates are passed as strings, and findNearby also takes a
 * sex argument and a pageNo.
 */
package com.pelvano.palmwenzhou.dao;

import com.pelvano.palmwenzhou.callback.CallBackHandler;

/**
 * 附近接口（实现：impl/NearbyDaoImpl）
 */
public interface NearbyDao {

	public void upCoordinate(String userId, String sessionId, String longitude, String latitude, CallBackHandler handler);

	public void findNearby(String userId, String sessionId, String longitude, String latitude, int sex, int pageNo, CallBackHandler handler);

	public void allGroup(String userId, String sessionId, int pageNo, CallBackHandler handler);
}
