/*
 * Receives location fixes from the Baidu location SDK and acts on each one in three steps. It
 * saves the longitude and latitude as strings in preferences under "longitude" and "latitude", and
 * logs them. It then uploads them through the nearby DAO with the stored userId and sessionId.
 */
package com.pelvano.palmwenzhou.listener;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;

public class MyLocationListener implements BDLocationListener {

	private Context context;
	
	public MyLocationListener(Context context) {
		this.context = context;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		PreferenceUtil.saveStringValue(context, "longitude", location.getLongitude()+"");
    	PreferenceUtil.saveStringValue(context, "latitude", location.getLatitude()+"");
    	Log.d("MyLocationListener", location.getLongitude()+"");
    	Log.d("MyLocationListener", location.getLatitude()+"");
    	// The upload is asynchronous. Its handler only passes the reply to the CallBackHandler
    	// superclass, which does any further handling.
    	CollectionHelper.getInstance().getNearbyDao().upCoordinate(PreferenceUtil.readLongValue(context, "userId")+"",
    			PreferenceUtil.readStringValue(context, "sessionId"), location.getLongitude()+"", location.getLatitude()+"", new CallBackHandler(context) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
					}
					
				});
	}
}
