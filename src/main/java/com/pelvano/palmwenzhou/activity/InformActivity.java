/*
 * Shows a report form for another item or user, whose id and report type come in through the
 * intent. On create it asks the complaint DAO for the list of report reasons and fills the list
 * adapter with them, and tapping a row marks that reason as selected. The report button sends the
 * selected reason's id, the session, the target, the type and the typed description. On success it
 * shows a toast and closes the screen.
 */
package com.pelvano.palmwenzhou.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.adapter.InformReasonAdapter;
import com.pelvano.palmwenzhou.api.response.ComplainComTypeResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.ComType;
import com.pelvano.palmwenzhou.utils.SCToastUtil;

import java.util.ArrayList;

/**
 * 我的-举报
 * 
 */
@ContentView(R.layout.activity_inform_layout)
public class InformActivity extends BaseActivity {
	
	@ViewInject(R.id.title_back)
	ImageView mBtnLeft;
	@ViewInject(R.id.title_name)
	TextView mTitle;
	@ViewInject(R.id.et_disc)
	EditText mDisc;
	@ViewInject(R.id.lv_inform_reasons)
	ListView informReasons;
	@ViewInject(R.id.btn_inform)
	Button btnInform;
	
	/**
	 * Holds the loaded reasons and the current selection: the row click listener writes the
	 * selection and inform() reads it back through getSelectedComtype().
	 */
	private InformReasonAdapter adapter;
	private ArrayList<ComType> data;
	
	/**
	 * Id of what is being reported, read from the "otherId" extra; it is 0 when the extra is
	 * missing.
	 */
	private long otherId;
	/**
	 * Report type from the "type" extra, also 0 when absent, passed through unchanged to the
	 * submit call.
	 */
	private int type;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("InformActivity");
		ViewUtils.inject(this);
		mTitle.setText("举报");
		mBtnLeft.setVisibility(View.VISIBLE);
		otherId = getIntent().getLongExtra("otherId", 0);
		type = getIntent().getIntExtra("type", 0);
		
		data = new ArrayList<ComType>();
		// The adapter is attached before getComTypes() runs, so the async reply always has an
		// adapter to add into.
		adapter = new InformReasonAdapter(this, R.layout.item_inform_reason_layout, data);
		informReasons.setAdapter(adapter);
		informReasons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap only records the choice; nothing is sent until the report button is
				// pressed.
				adapter.setSelectPosition(position);
			}
		});
		getComTypes();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		/** 友盟统计 */
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		/** 友盟统计 */
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		/** 友盟统计 */
		MobclickAgent.onPageEnd("InformActivity");
	}

	@OnClick(R.id.title_back)
	void back(View v){
		finish();
	}
	
	
	/**
	 * 获取举报类型信息
	 */
	public void getComTypes() {

		CollectionHelper.getInstance().getComplainDao()
				.complainComType(userId, sessionId, new CallBackHandler(this) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						// what == 1 is the success case; any other code is ignored, so the list
						// stays empty and inform() does nothing.
						case 1:
							ComplainComTypeResponse response = (ComplainComTypeResponse) msg.obj;
							// The reply's result list is appended to the adapter and the list view
							// is then redrawn.
							adapter.addAll(response.result);
							adapter.notifyDataSetChanged();
							break;
						default:
							break;
						}
					}
				});
	}
	
	/**
	 * 点击了举报
	 * @param v
	 */
	@OnClick(R.id.btn_inform)
	void clickInform(View v) {  
		inform();
	}
	
	/**
	 * 举报
	 */
	void inform() {
		// No reason to send until the reasons have loaded.
		if (adapter.getSelectedComtype() == null) {
			return;
		}
		// Disabled while the request is in flight so repeated taps cannot send duplicate reports.
		btnInform.setEnabled(false);
		// The description is sent as typed, including an empty string when the field is blank.
		CollectionHelper.getInstance().getComplainDao().complainComSub(adapter.getSelectedComtype().id, userId, sessionId, otherId, type, mDisc.getText().toString(),
						new CallBackHandler(this) {
							
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								// Re-enabled for every reply, so after a failure the user can try
								// again on the same screen.
								btnInform.setEnabled(true);
								switch (msg.what) {
								case 1:
									SCToastUtil.showToast(context, "举报成功");
									// Only a success closes the screen; other codes leave the form
									// as it was.
									finish();
									break;
								}
							}
						});
	}

}
