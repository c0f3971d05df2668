package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.HttpApi.Fail;
import standin.HttpApi.Req;
import standin.HttpApi.Route;

/**
 * Stand-in for the app's backend, not the real backend: HTTP routes for config
 * (Conf_*), login and registration (Login_*), the own profile (Member_*), nearby
 * people (Nearby_*), complaints (Complain_*) and uploads (YmUpload_*, served back under /files/).
 */
public class AccountApi {

	/** Seeded complaint reasons (no app screen creates them): id, typeName. */
	static final String[][] COM_TYPES = {
			{"1", "色情低俗"}, {"2", "广告骚扰"}, {"3", "政治敏感"}, {"4", "欺诈骗钱"}, {"5", "其他"}};

	static final int PAGE_SIZE = 20;

	public static void register(final HttpApi api, final Store store) {

		// ---- config ----

		api.register("Conf_hostInfo", new Route() {
			public Object handle(Req r) {
				return HttpApi.ok(HttpApi.obj("xmppServer", "127.0.0.1", "xmppPort", String.valueOf(api.xmppPort),
						"resHost", api.base(), "chatResHost", api.base(), "siteHost", api.base()));
			}
		});

		// ---- login ----

		api.register("Login_registCaptcha", new Route() {
			public Object handle(Req r) throws Fail {
				String phone = phone(r);
				if (store.userByName(phone) != null) throw new Fail("该手机号已注册");
				store.issueCaptcha(phone);
				return HttpApi.ok();
			}
		});
		api.register("Login_regist", new Route() {
			public Object handle(Req r) throws Fail {
				String phone = phone(r);
				String pass = password(r, "passWord");
				synchronized (store) {
					if (store.userByName(phone) != null) throw new Fail("该手机号已注册");
					if (!store.checkCaptcha(phone, r.p("captcha"))) throw new Fail("验证码错误");
					store.addUser(phone, pass);
				}
				return HttpApi.ok();
			}
		});
		api.register("Login_login", new Route() {
			public Object handle(Req r) throws Fail {
				synchronized (store) {
					Store.User u = store.userByName(r.p("userName"));
					if (u == null || !u.password.equals(r.p("passWord"))) throw new Fail("用户名或密码错误");
					if (r.has("channelId")) u.channelId = r.p("channelId");
					return HttpApi.ok(HttpApi.obj("id", u.id, "sessionId", store.newSession(u.id), "userName", u.userName));
				}
			}
		});
		api.register("Login_loginOut", new Route() {
			public Object handle(Req r) throws Fail {
				r.auth();
				store.endSession(r.p("sessionId"));
				return HttpApi.ok();
			}
		});
		api.register("Login_findPassCaptcha", new Route() {
			public Object handle(Req r) throws Fail {
				String phone = phone(r);
				if (store.userByName(phone) == null) throw new Fail("该手机号未注册");
				store.issueCaptcha(phone);
				return HttpApi.ok();
			}
		});
		api.register("Login_findPassWord", new Route() {
			public Object handle(Req r) throws Fail {
				String phone = phone(r);
				String pass = password(r, "passWord");
				synchronized (store) {
					Store.User u = store.userByName(phone);
					if (u == null) throw new Fail("该手机号未注册");
					if (!store.checkCaptcha(phone, r.p("captcha"))) throw new Fail("验证码错误");
					u.password = pass;
				}
				return HttpApi.ok();
			}
		});

		// ---- member ----

		api.register("Member_myInfo", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				synchronized (store) {
					return HttpApi.ok(userInfo(store.user(me)));
				}
			}
		});
		api.register("Member_modifyMemberInfo", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				synchronized (store) {
					Store.User u = store.user(me);
					if (r.has("nick")) u.nick = r.p("nick");
					if (r.has("image")) u.image = r.p("image");
					if (r.has("personalitySign")) u.personalitySign = r.p("personalitySign");
					if (r.has("birthday")) u.birthday = r.p("birthday");
					if (r.has("job")) u.job = r.p("job");
					if (r.has("shopUrl")) u.shopUrl = r.p("shopUrl");
					if (r.has("sex")) u.sex = r.i("sex", u.sex);
					if (r.has("education")) u.education = r.i("education", u.education);
					if (r.has("provinceId")) u.provinceId = r.l("provinceId");
					if (r.has("cityId")) u.cityId = r.l("cityId");
				}
				return HttpApi.ok();
			}
		});
		api.register("Member_modifyPass", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				String pass = password(r, "newPassWord");
				synchronized (store) {
					Store.User u = store.user(me);
					if (!u.password.equals(r.p("oldPassWord"))) throw new Fail("原密码错误");
					u.password = pass;
				}
				return HttpApi.ok();
			}
		});

		// ---- nearby ----

		api.register("Nearby_upCoordinate", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				synchronized (store) {
					Store.User u = store.user(me);
					u.longitude = r.p("longitude");
					u.latitude = r.p("latitude");
					u.coordTime = Store.now();
				}
				return HttpApi.ok();
			}
		});
		api.register("Nearby_findNearbySearch", new Route() {
			public Object handle(Req r) throws Fail {
				final long me = r.auth();
				final double lon = number(r.p("longitude"));
				final double lat = number(r.p("latitude"));
				int sex = r.i("sex", 2);
				synchronized (store) {
					List<Store.User> near = new ArrayList<Store.User>();
					for (Store.User u : store.users.values()) {
						if (u.id == me || Double.isNaN(number(u.longitude)) || Double.isNaN(number(u.latitude))) continue;
						if (sex != 2 && u.sex != sex) continue;
						near.add(u);
					}
					final boolean located = !Double.isNaN(lon) && !Double.isNaN(lat);
					if (located) {
						Collections.sort(near, new Comparator<Store.User>() {
							public int compare(Store.User a, Store.User b) {
								return Double.compare(km(lat, lon, a), km(lat, lon, b));
							}
						});
					}
					return HttpApi.listPage(near, r.page(), PAGE_SIZE, u -> HttpApi.obj("userId", u.id,
							"distance", located ? String.format("%.2fkm", km(lat, lon, u)) : "",
							"joinTime", u.coordTime, "nick", u.nick, "image", u.image,
							"personalitySign", u.personalitySign, "birthday", u.birthday, "sex", u.sex));
				}
			}
		});

		// ---- complaints ----

		api.register("Complain_comType", new Route() {
			public Object handle(Req r) throws Fail {
				r.auth();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (String[] t : COM_TYPES) {
					rows.add(HttpApi.obj("id", Long.parseLong(t[0]), "typeName", t[1]));
				}
				return HttpApi.list(rows);
			}
		});
		api.register("Complain_comsub", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				long typeId = r.l("complainTypeId");
				boolean known = false;
				for (String[] t : COM_TYPES) {
					if (Long.parseLong(t[0]) == typeId) known = true;
				}
				if (!known) throw new Fail("请选择举报类型");
				store.addComplaint(me, typeId, r.l("comGroupId"), r.i("type", 0), r.p("comText"));
				return HttpApi.ok();
			}
		});

		// ---- uploads ----

		api.register("YmUpload_image", upload(api, store, true, ".png"));
		api.register("YmUpload_soundFile", upload(api, store, false, ".amr"));
		api.register("YmUpload_videoFile", upload(api, store, false, ".mp4"));
	}

	/** UserInfo: the own profile as Member_myInfo returns it */
	static Map<String, Object> userInfo(Store.User u) {
		return HttpApi.obj("userId", u.id, "nick", u.nick, "image", u.image, "personalitySign", u.personalitySign,
				"birthday", u.birthday, "sex", u.sex, "job", u.job, "education", u.education,
				"provinceId", u.provinceId, "cityId", u.cityId, "shopUrl", u.shopUrl);
	}

	/** Stores the "file" part; images get the YM0000 size token in their name. */
	private static Route upload(final HttpApi api, final Store store, final boolean image, final String defaultExt) {
		return new Route() {
			public Object handle(Req r) throws Fail {
				HttpApi.Upload f = r.files.get("file");
				if (f == null) throw new Fail("没有上传文件");
				String fileName = r.has("fileFileName") ? r.p("fileFileName") : f.fileName;
				String ext = defaultExt;
				int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
				if (dot >= 0 && fileName.length() - dot <= 6) ext = fileName.substring(dot);
				String name = UUID.randomUUID().toString().replace("-", "") + (image ? "_YM0000" : "") + ext;
				store.putFile(name, r.has("fileContentType") ? r.p("fileContentType") : f.contentType, f.bytes);
				return HttpApi.ok(HttpApi.obj("url", api.fileUrl(name)));
			}
		};
	}

	private static String phone(Req r) throws Fail {
		String phone = r.p("userName").trim();
		if (!phone.matches("^1\\d{10}$")) throw new Fail("请输入正确的手机号码");
		return phone;
	}

	private static String password(Req r, String field) throws Fail {
		String pass = r.p(field);
		if (pass.length() < 6 || pass.length() > 20) throw new Fail("密码长度为6-20位");
		return pass;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	/** Great-circle distance in km from (lat, lon) to the user's last fix. */
	private static double km(double lat, double lon, Store.User u) {
		double lat2 = Math.toRadians(number(u.latitude)), lat1 = Math.toRadians(lat);
		double dLat = lat2 - lat1, dLon = Math.toRadians(number(u.longitude) - lon);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
