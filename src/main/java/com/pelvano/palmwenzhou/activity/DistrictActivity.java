/*
 * Lets the user pick a city from the list saved in preferences and returns the choice by writing
 * the static MineInfoActivity.city before finishing, with no activity result. Cities appear in
 * saved order, with a province header above each run of cities from the same province. An optional
 * "city" extra scrolls the list to the matching city id.
 */
package com.pelvano.palmwenzhou.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.adapter.BaseListAdapter;
import com.pelvano.palmwenzhou.model.City;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择城市
 * Lists the cities MainGroup saved from assets/ycscity.xml (pref "city"), grouped under their
 * province. A tap puts the city in MineInfoActivity.city, which that screen reads in onResume.
 */
@ContentView(R.layout.ac_district)
public class DistrictActivity extends BaseActivity {

	@ViewInject(R.id.title_name)
	TextView title;
	@ViewInject(R.id.country_lvcountry)
	ListView cityListView;

	/**
	 * Filled once in onCreate; the click listener indexes this list by row position, so it must
	 * keep the same order as the adapter's rows.
	 */
	private List<City> cities = new ArrayList<City>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("DistrictActivity");
		ViewUtils.inject(this);
		title.setText("选择城市");

		// MainGroup saves a map whose "city" entry is the list of cities in file order.
		Map<String, Object> paramMap = (Map<String, Object>) PreferenceUtil.readObject(context, "city");
		// A missing preference or entry leaves the list empty, and the screen shows no rows.
		if (paramMap != null && paramMap.get("city") != null) {
			cities.addAll((List<City>) paramMap.get("city"));
		}
		CityAdapter adapter = new CityAdapter();
		adapter.setListData(cities);
		cityListView.setAdapter(adapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The choice is handed over only through this static field; pressing back leaves
				// it unchanged.
				MineInfoActivity.city = cities.get(position);
				finish();
			}
		});

		// 当前城市
		City current = (City) getIntent().getSerializableExtra("city");
		// The search stops at the first city with an equal id; with no match the list stays at the
		// top.
		if (current != null) {
			for (int i = 0; i < cities.size(); i++) {
				// equals is called on each city's id, so every saved city needs a non-null id.
				if (cities.get(i).getCityId().equals(current.getCityId())) {
					cityListView.setSelection(i);
					break;
				}
			}
		}
	}

	@OnClick(R.id.title_back)
	void back(View v) {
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
		super.onDestroy();
		MobclickAgent.onPageEnd("DistrictActivity");
	}

	private class CityAdapter extends BaseListAdapter<City> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so visibility and text are set on every call, not only when the row
			// is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_sort_listview, parent, false);
			}
			TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
			TextView name = (TextView) convertView.findViewById(R.id.title);
			City city = getItem(position);
			// The province heads the first city of each province.
			if (position == 0 || !city.getProvinceId().equals(getItem(position - 1).getProvinceId())) {
				// For cities A1 and A2 of province P1 followed by B1 of P2, headers show at
				// positions 0 and 2. If a province's cities are not next to each other, that
				// province gets more than one header.
				catalog.setVisibility(View.VISIBLE);
				catalog.setText(city.getProvinceName());
			} else {
				catalog.setVisibility(View.GONE);
			}
			name.setText(city.getCityName());
			return convertView;
		}
	}
}
