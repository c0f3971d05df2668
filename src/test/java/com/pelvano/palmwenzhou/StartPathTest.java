package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertEquals;

import com.pelvano.palmwenzhou.activity.LoadingActivity;
import com.pelvano.palmwenzhou.activity.LoginActivity;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A1: launch, load the server config from the stand-in, reach the login screen; again when the config request fails. */
public class StartPathTest extends AppTestBase {

	@Test
	public void launchLoadsConfigAndOpensLogin() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		LoginActivity login = follow(loading, LoginActivity.class);
		assertEquals(server.httpBase() + "/", GlobalConfig.SERVER_URL);
		assertEquals(server.xmppPort(), GlobalConfig.SERVER_PORT);
		assertEquals("登陆", ((android.widget.TextView) login.findViewById(R.id.title_name)).getText().toString());
		// no network: the saved config still leads on
		PreferenceUtil.saveStringValue(login, "configUrl", "http://127.0.0.1:1/api/Conf_hostInfo");
		launch(LoginActivity.class);
		assertEquals(server.httpBase() + "/", GlobalConfig.SERVER_URL);
	}
}
