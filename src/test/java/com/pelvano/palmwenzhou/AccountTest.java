package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertEquals;

import com.pelvano.palmwenzhou.activity.LoginActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;

import org.junit.Test;

/** A2-A4: register and log in through the app's screens. */
public class AccountTest extends AppTestBase {

	@Test
	public void registerThenLogIn() {
		String phone = newPhone();
		MainGroup main = loginThroughApp(registerThroughApp(phone, "secret1"), phone, "secret1");
		assertEquals(phone, com.pelvano.palmwenzhou.utils.PreferenceUtil.readStringValue(main, "username"));
	}

	@Test
	public void loginChecksItsInput() {
		LoginActivity login = open(LoginActivity.class, null).get();
		type(login, R.id.username, "");
		click(login, R.id.denglu);
		assertEquals("请填写用户名", toast());
		type(login, R.id.username, "23800000000");
		click(login, R.id.denglu);
		assertEquals("手机号格式错误", toast());
		type(login, R.id.username, "13800000000");
		type(login, R.id.password, "");
		click(login, R.id.denglu);
		assertEquals("请填写密码", toast());
		type(login, R.id.password, "12345");
		click(login, R.id.denglu);
		assertEquals("请填写6-20位密码", toast());
	}
}
