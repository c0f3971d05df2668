/*
 * Shows a location as text in one of two modes picked by the int extra "mode", and the two paths
 * share the latitude, longitude and address fields. In mode 1 a Baidu LocationClient fills those
 * fields from its callback, and the send button returns whatever they hold at that moment. In any
 * other mode the button is hidden and the fields come from the intent. Only mode 1 creates the
 * LocationClient, and onDestroy stops it if it exists.
 */
package com.pelvano.palmwenzhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;

/**
 * 位置：发送我的位置(mode 1) / 查看收到的位置(mode 0)
 * mode 1 locates the device with the Baidu LocationClient and, on btn_location_send, returns
 * RESULT_OK with "latitude", "longitude" and "address". mode 0 shows the "latitude", "longitude"
 * and "locationAddress" it is given. The map itself is a device renderer; bmapView shows the
 * address text.
 */
@ContentView(R.layout.activity_baidumap)
public class BaiduMapActivity extends BaseActivity {

	@ViewInject(R.id.bmapView)
	TextView mapView;
	@ViewInject(R.id.btn_location_send)
	Button btnSend;

	private LocationClient mLocationClient;
	private double latitude;
	private double longitude;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("BaiduMapActivity");
		ViewUtils.inject(this);

		Intent intent = getIntent();
		// The default of 0 means a caller that passes no "mode" gets the viewing screen.
		int mode = intent.getIntExtra("mode", 0);
		if (mode == 1) {
			btnSend.setVisibility(View.VISIBLE);
			mapView.setText("正在定位...");
			location();
		} else {
			btnSend.setVisibility(View.GONE);
			// Missing coordinate extras read as 0.0.
			latitude = intent.getDoubleExtra("latitude", 0);
			longitude = intent.getDoubleExtra("longitude", 0);
			address = intent.getStringExtra("locationAddress");
			mapView.setText(address);
		}
	}

	/**
	 * 定位当前位置
	 */
	private void location() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(final BDLocation location) {
				// A null fix is ignored, so the fields keep their earlier values: 0.0 and a null
				// address until the first real fix arrives.
				if (location == null) {
					return;
				}
				// Fields and the label are written on the UI thread, the same thread that runs
				// send(), so send reads values from one complete fix.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						address = location.getAddrStr();
						mapView.setText(address);
					}
				});
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Asks for Baidu's bd09ll coordinate type; setIsNeedAddress is what makes getAddrStr
		// return an address text.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * 发送位置：an empty address is returned too; the chat screen then says it has no location.
	 */
	@OnClick(R.id.btn_location_send)
	void send(View v) {
		// Sends the latest fix, so pressing before any fix returns 0.0, 0.0 and a null address.
		Intent data = new Intent();
		data.putExtra("latitude", latitude);
		data.putExtra("longitude", longitude);
		data.putExtra("address", address);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Null in viewing mode, because location() never ran.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
		MobclickAgent.onPageEnd("BaiduMapActivity");
	}
}
