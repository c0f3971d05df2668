/*
 * Base fragment that stores its activity as context in onCreate and loads the signed-in userId and
 * sessionId from preferences, for subclasses to use in later requests.
 */
package com.pelvano.palmwenzhou.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelvano.palmwenzhou.utils.PreferenceUtil;

public class BaseFragment extends Fragment {
    public Context context;
	/**
	 * Static, so the value is shared by all fragments, and each fragment's onCreate overwrites it.
	 */
	public static long userId;
	public static String sessionId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		userId = PreferenceUtil.readLongValue(context, "userId");
		sessionId = PreferenceUtil.readStringValue(context, "sessionId");
	}
	
}
