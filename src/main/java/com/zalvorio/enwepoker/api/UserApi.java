/*
 * Wraps the app's account and session calls to a remote JSON API. Each public method fills a JSON
 * body and a sorted string map with the same fields plus a method name, passes both to the
 * inherited request call, and on status "1" swaps the response object for the piece the caller
 * needs. The login and registration methods share one long success path: they cache the raw
 * response under "userinfo", parse baseinfo into a UserInfo, pack chat, token, config and URL
 * settings into an Item, persist the game config pair, start GameConfigLoader, and publish the
 * user and Item through TApplication's static fields. The uid-based calls read
 * TApplication.getUserInfo() instead of taking a uid argument. JSONException is printed and
 * swallowed rather than thrown, so a parse failure shows up only as an object that was not fully
 * narrowed.
 */
package com.zalvorio.enwepoker.api;

import android.text.TextUtils;
import android.util.Base64;

import com.zalvorio.enwepoker.config.RequestParams;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.model.Article;
import com.zalvorio.enwepoker.model.BaseBean;
import com.zalvorio.enwepoker.model.Item;
import com.zalvorio.enwepoker.model.PokerClubInfo;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.UserInfo;
import com.zalvorio.enwepoker.utils.GameConfigLoader;
import com.zalvorio.enwepoker.utils.JsonUtils;
import com.zalvorio.enwepoker.utils.LogUtils;
import com.zalvorio.enwepoker.utils.Md5Utils;
import com.zalvorio.enwepoker.utils.PreferenceHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method follows the same steps: build body and params, call request(20000, request,
 * params), compare getStatus() with "1", then narrow getObject(). A non-"1" status returns the
 * bean untouched. The object's type therefore depends on both the method and the status, and
 * callers must check status before casting.
 */
public class UserApi extends ApiClient {

	/**
	 * sms_captcha_check 验证验证码
	 */
	public ResponseBean checkSmsCaptcha(String phone, String captcha,
			String smsTag, String zone) {
		// buildRequestBody supplies the outer envelope. The method-specific fields go into body,
		// which is attached under the "request" key only after all of them are set.
		JSONObject request = RequestParams.buildRequestBody();// 创建一个json对象
		JSONObject body = new JSONObject();
		// params repeats each body field as a String in a TreeMap, so its keys iterate in sorted
		// order whatever the insertion order. When adding or removing a field, change body and
		// params together.
		TreeMap<String, String> params = RequestParams.buildParamMap();
		try {
			// Sends userlogin#sms_captcha_check with plat fixed to "100" and the caller's smsTag
			// under the "sharesdk" key.
			body.put("method", "userlogin#sms_captcha_check");
			body.put("plat", "100");
			body.put("phone", phone);
			body.put("captcha", captcha);
			LogUtils.log("Log", "===============smsTag============" +smsTag);
			body.put("sharesdk", smsTag);
			// Only the body copy of zone is URL-encoded, while params further down gets the raw
			// value, so a "+" travels as "%2B" in the body but as "+" in params. The one-argument
			// encode uses the platform default charset. A null zone makes it throw
			// NullPointerException, which the JSONException handler does not catch.
			body.put("zone", URLEncoder.encode(zone));
			request.put("request", body);
			params.put("plat", "100");
			params.put("phone", phone);
			params.put("captcha", captcha);
			params.put("sharesdk", smsTag);
			params.put("zone", zone);
			params.put("method", "userlogin#sms_captcha_check");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Nothing checks whether building the body failed. After a caught JSONException the call
		// still goes out with whatever fields were set before the failure.
		ResponseBean baseBean = request(20000,
				request, params);
		// 如果是成功关闭的话,解析上面返回的数据
		if (baseBean.getStatus().equals("1")) {
			try {
				// On success getObject() holds the response JSON text. The map's "flag" entry
				// replaces it, so the caller reads a String, or null when the map has no such key.
				HashMap<String, String> map = JsonUtils
						.jsonToMap((String) baseBean.getObject());
				String  flag = map.get("flag");
				baseBean.setObject(flag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return baseBean;// 返回得数据
	}

	/**
	 * bindphone 绑定手机
	 */
	public ResponseBean bindPhone(String openid, String phone, String password,
			String plat, String zone) {
		JSONObject request = RequestParams.buildRequestBody();
		JSONObject body = new JSONObject();
		TreeMap<String, String> params = RequestParams.buildParamMap();
		try {
			body.put("method", "userlogin#bindphone");
			body.put("openid", openid);
			// The hash is taken before the emptiness test, so Md5Utils.md5 also sees empty input.
			// Only a non-empty password adds the hash to body and params; an empty one leaves the
			// password field out of both.
			String pswd = Md5Utils.md5(password);
			if (!TextUtils.isEmpty(password)) {
				body.put("password", pswd);
				params.put("password", pswd);
			}
			body.put("phone", phone);
			// plat and zone come from the caller here and are sent unencoded in both copies. The
			// phone methods that hardcode plat "100" URL-encode zone in the body instead.
			body.put("plat", plat);
			body.put("zone", zone);
			request.put("request", body);

			params.put("phone", phone);
			params.put("openid", openid);

			params.put("plat", plat);
			params.put("zone", zone);
			params.put("method", "userlogin#bindphone");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean baseBean = request(20000,
				request, params);
		if (baseBean.getStatus().equals("1")) {
			try {
				Map<String, String> mapobject = JsonUtils
						.jsonToMap((String) baseBean.getObject());
				// Only the "flag" string survives; the rest of the response is dropped.
				baseBean.setObject(mapobject.get("flag"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return baseBean;
	}

	/**
	 * get_captcha 获取验证码
	 */

	public ResponseBean getCaptcha(String phone, String zone) {
		JSONObject request = RequestParams.buildRequestBody();// 创建一个json对象
		JSONObject body = new JSONObject();
		TreeMap<String, String> params = RequestParams.buildParamMap();
		try {
			// Sends userlogin#phone_getcaptcha with plat fixed to "100". As in checkSmsCaptcha,
			// zone is URL-encoded in body only.
			body.put("method", "userlogin#phone_getcaptcha");
			body.put("plat", "100");
			body.put("phone", phone);
			body.put("zone", URLEncoder.encode(zone));
			request.put("request", body);
			params.put("plat", "100");
			params.put("phone", phone);
			params.put("zone", zone);
			params.put("method", "userlogin#phone_getcaptcha");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean baseBean = request(20000,
				request, params);
		if (baseBean.getStatus().equals("1")) {
			try {
				Map<String, String> mapobject = JsonUtils
						.jsonToMap((String) baseBean.getObject());
				// The object becomes the response's "captcha" value, so this caller receives that
				// String rather than a flag.
				baseBean.setObject(mapobject.get("captcha"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return baseBean;
	}

	/**
	 * quick_setting 快速设置密码
	 */
	public ResponseBean quickSetPassword(String phone, String pswd) {
		JSONObject request = RequestParams.buildRequestBody();
		JSONObject body = new JSONObject();
		TreeMap<String, String> params = RequestParams.buildParamMap();
		try {
			body.put("method", "userlogin#phone_quicksetpwd");
			body.put("phone", phone);
			// The password is hashed before it leaves, and the same hash goes into body and params
			// so both copies agree. No plat or zone is sent for this method.
			String pwd = Md5Utils.md5(pswd);
			body.put("password", pwd);
			request.put("request", body);

			params.put("phone", phone);
			params.put("password", pwd);
			params.put("method", "userlogin#phone_quicksetpwd");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean baseBean = request(20000,
				request, params);
		if (baseBean.getStatus().equals("1")) {
			try {
				Map<String, String> mapobject = JsonUtils
						.jsonToMap((String) baseBean.getObject());
				baseBean.setObject(mapobject.get("flag"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return baseBean;
	}

	/**
	 * 注册账号 phone_regist
	 */
	public ResponseBean registByPhone(String phone, String pswd, String zone) {
		JSONObject request = RequestParams.buildRequestBody();// 创建一个json对象
		JSONObject body = new JSONObject();

		TreeMap<String, String> params = RequestParams.buildParamMap();
		try {
			// Registration sends the hashed password with plat "100" and the raw zone in both
			// copies. A successful response is parsed into a full session, the same keys the login
			// methods read.
			body.put("method", "userlogin#phone_regist");
			body.put("phone", phone);
			String pwd = Md5Utils.md5(pswd);
			body.put("password", pwd);
			body.put("plat", "100");
			LogUtils.log("Log", "============area_code======="
					+zone);
			body.put("zone", zone);
			request.put("request", body);

			params.put("method", "userlogin#phone_regist");
			params.put("phone", phone);
			params.put("password", pwd);
			params.put("zone", zone);
			params.put("plat", "100");
			LogUtils.log("Log", "iiiiiiiiiiiiiiiiiiiiiiiiiiiiii");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean baseBean = request(20000,request, params);
		// 如果是成功关闭的话,解析上面返回的数据
		if (baseBean.getStatus().equals("1")) {
			try {
				LogUtils.log("Log", "oooooooooooooooooooooooooooooo");
				// The whole raw response is cached under "userinfo" before any parsing, so it is
				// stored even if a later step throws.
				PreferenceHelper.getInstance().putString("userinfo",(String) baseBean.getObject());
				Map<String, String> mapobject = JsonUtils.jsonToMap((String) baseBean.getObject());
				// baseinfo is JSON text nested inside the map and is parsed into UserInfo. Because
				// the object is replaced at this point, a later JSONException leaves the caller
				// holding this UserInfo while TApplication keeps its earlier values; the static
				// fields are only assigned near the end.
				UserInfo userInfo = BaseBean.parseBeanObject(UserInfo.class,
						new JSONObject(mapobject.get("baseinfo")));
				baseBean.setObject(userInfo);
	
				JSONObject serverobject=new JSONObject(mapobject.get("serverinfo"));
				// Item serves as a holder for session settings, and its setter names do not
				// describe the data. name and count hold the chat ip and port, type holds the
				// poker_list text, and status, level and address hold authtoken, accesstoken and
				// chatsig. phone and score hold the gzconf poker url and time, extra and unit hold
				// plat and platid, url, image, tag and email hold four urlconf entries, and note
				// and remark hold two switchconf values. Anything reading TApplication.gameInfo
				// must use this same mapping.
				Item mGameInfo = new Item();

				// optJSONArray returns null when poker_list is missing or not an array, and type
				// is then left unset. getJSONObject("chat") instead throws when chat is missing,
				// which aborts everything after it.
				JSONArray poker_list = serverobject.optJSONArray("poker_list");
				
				// optString gives "" and optInt gives 0 for a missing ip or port, so chat settings
				// never come out null.
				mGameInfo.setName(serverobject.getJSONObject("chat").optString("ip"));
				mGameInfo.setCount(serverobject.getJSONObject("chat").optInt("port"));

				if (poker_list != null) {
					mGameInfo.setType(poker_list.toString());
				}
				mGameInfo.setStatus(mapobject.get("authtoken"));
				mGameInfo.setLevel(mapobject.get("accesstoken"));
				mGameInfo.setAddress(mapobject.get("chatsig"));

				// gzconf must hold a "poker" object. Its url and time become both the persisted
				// config pair and the arguments to GameConfigLoader.
				JSONObject pserverobject = new JSONObject(mapobject.get("gzconf"));
				JSONObject childobject = pserverobject.getJSONObject("poker");
				mGameInfo.setPhone(childobject.optString("url"));
				mGameInfo.setScore(childobject.optInt("time"));
				
				mGameInfo.setExtra(mapobject.get("plat"));
				mGameInfo.setUnit(mapobject.get("platid"));
				
				JSONObject urlconfobject = new JSONObject(mapobject.get("urlconf"));
				// optString returns "" for any missing urlconf entry, so these four Item fields
				// are never null after this step.
				mGameInfo.setUrl(urlconfobject.optString("ipaynow"));
				mGameInfo.setImage(urlconfobject.optString("alipay"));
				mGameInfo.setTag(urlconfobject.optString("upload"));
				mGameInfo.setEmail(urlconfobject.optString("review"));
				
				// platinfo and switchconf must both be valid JSON text. Otherwise the
				// JSONException skips every remaining step, including the TApplication
				// assignments.
				JSONObject playinfo = new JSONObject(mapobject.get("platinfo"));
				PokerClubInfo mPokerClubInfo = new PokerClubInfo();
				mPokerClubInfo.setDealerName(playinfo.optString("coins"));

				JSONObject switchconfobject = new JSONObject(mapobject.get("switchconf"));
				mGameInfo.setNote(switchconfobject.optString("thirdpay"));
				mGameInfo.setRemark(switchconfobject.optString("storeopen"));
				
				// The config URL and time are written to preferences before the loader starts, so
				// the stored pair matches what was requested. The time is stored as a long widened
				// from the int score.
				PreferenceHelper.getInstance().putString("game_config_url",mGameInfo.getPhone());
				PreferenceHelper.getInstance().putLong("game_config_time",mGameInfo.getScore());
				GameConfigLoader.getInstance().startLoad(mGameInfo.getPhone(),mGameInfo.getScore());
				
				// These assignments happen only after every nested object has parsed, so this call
				// never publishes a half-filled Item.
				TApplication.gameInfo=mGameInfo;
				TApplication.userInfo=userInfo;

				// topage is parsed with Integer.parseInt. A missing or non-numeric value throws
				// NumberFormatException, which is not a JSONException, so it leaves this method
				// after gameInfo and userInfo are already set.
				String top = mapobject.get("topage");
				TApplication.retryCount=Integer.parseInt(top);			
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Both branches return the same bean; only its object differs.
			return baseBean;// 返回得数据
		} else {
			return baseBean;// 返回得数据
		}
	}

	/**
	 * 手机号登录 phone_login
	 */

	public ResponseBean loginByPhone(String phone, String pswd, String zone) {
		JSONObject request = RequestParams.buildRequestBody();// 创建一个json对象
		JSONObject body = new JSONObject();

		TreeMap<String, String> params = RequestParams.buildParamMap();
		try {
			// Same fields as registration but under userlogin#phone_login, with zone URL-encoded
			// in body only.
			body.put("method", "userlogin#phone_login");
			body.put("phone", phone);
			String pwd = Md5Utils.md5(pswd);
			body.put("password", pwd);
			body.put("plat", "100");
			body.put("zone", URLEncoder.encode(zone));
			request.put("request", body);

			params.put("method", "userlogin#phone_login");
			params.put("phone", phone);
			params.put("password", pwd);
			params.put("zone", zone);
			params.put("plat", "100");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean baseBean = request(20000,request, params);
																			
		if (baseBean.getStatus().equals("1")) {
			try {
	
				// Success handling matches registByPhone, including the Item field mapping. The
				// difference is the tail, which sets localMode from "status" instead of retryCount
				// from topage.
				PreferenceHelper.getInstance().putString("userinfo",(String) baseBean.getObject());
				Map<String, String> mapobject = JsonUtils.jsonToMap((String) baseBean.getObject());
				UserInfo userInfo = BaseBean.parseBeanObject(UserInfo.class,new JSONObject(mapobject.get("baseinfo")));
				baseBean.setObject(userInfo);
			
				JSONObject serverobject=new JSONObject(mapobject.get("serverinfo"));
		
				Item mGameInfo = new Item();

				JSONArray poker_list = serverobject.optJSONArray("poker_list");
				mGameInfo.setName(serverobject.getJSONObject("chat").optString("ip"));
				mGameInfo.setCount(serverobject.getJSONObject("chat").optInt("port"));

				if (poker_list != null) {
					mGameInfo.setType(poker_list.toString());
				}
				mGameInfo.setStatus(mapobject.get("authtoken"));
				mGameInfo.setLevel(mapobject.get("accesstoken"));
				mGameInfo.setAddress(mapobject.get("chatsig"));

				JSONObject pserverobject = new JSONObject(mapobject.get("gzconf"));
				JSONObject childobject = pserverobject.getJSONObject("poker");
				mGameInfo.setPhone(childobject.optString("url"));
				mGameInfo.setScore(childobject.optInt("time"));
				mGameInfo.setExtra(mapobject.get("plat"));
				mGameInfo.setUnit(mapobject.get("platid"));
				JSONObject urlconfobject = new JSONObject(mapobject.get("urlconf"));
				mGameInfo.setUrl(urlconfobject.optString("ipaynow"));
				mGameInfo.setImage(urlconfobject.optString("alipay"));
				mGameInfo.setTag(urlconfobject.optString("upload"));
				mGameInfo.setEmail(urlconfobject.optString("review"));

				JSONObject playinfo = new JSONObject(mapobject.get("platinfo"));
				PokerClubInfo mPokerClubInfo = new PokerClubInfo();
				mPokerClubInfo.setDealerName(playinfo.optString("coins"));

				JSONObject switchconfobject = new JSONObject(mapobject.get("switchconf"));
				mGameInfo.setNote(switchconfobject.optString("thirdpay"));
				mGameInfo.setRemark(switchconfobject.optString("storeopen"));

				PreferenceHelper.getInstance().putString("game_config_url",mGameInfo.getPhone());
				PreferenceHelper.getInstance().putLong("game_config_time",mGameInfo.getScore());
				GameConfigLoader.getInstance().startLoad(mGameInfo.getPhone(),mGameInfo.getScore());
			
				TApplication.gameInfo=mGameInfo;
				TApplication.userInfo=userInfo;
				
				// An empty or missing status gives localMode false; otherwise the number decides,
				// e.g. "1" gives true and "0" or "2" give false. A non-numeric status throws
				// NumberFormatException out of the method after gameInfo and userInfo are set.
				String type = mapobject.get("status");
				if (TextUtils.isEmpty(type)) {
					TApplication.localMode = false;
				} else {
					TApplication.localMode=Integer.parseInt(type)==1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return baseBean;// 返回得数据
		} else {
			return baseBean;
		}
	}

	/**
	 * reset_password 重置密码
	 */
	public ResponseBean resetPassword(String phone, String pswd, String zone) {
		JSONObject request = RequestParams.buildRequestBody();
		JSONObject body = new JSONObject();
	
		TreeMap<String, String> params = RequestParams.buildParamMap();
		try {
			body.put("method", "userlogin#phone_resetpwd");
			body.put("phone", phone);
			body.put("zone", zone);
			String pwd = Md5Utils.md5(pswd);
			// The hashed password goes out under "newpassword", not "password", in both copies.
			body.put("newpassword", pwd);
			body.put("plat", "100");
			request.put("request", body);

			params.put("method", "userlogin#phone_resetpwd");
			params.put("phone", phone);
			params.put("zone", zone);
			params.put("newpassword", pwd);
			params.put("plat", "100");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean baseBean = request(20000,
				request, params);
		// 如果是成功关闭的话,解析上面返回的数据
		if (baseBean.getStatus().equals("1")) {
			try {
				Map<String, String> mapobject = JsonUtils
						.jsonToMap((String) baseBean.getObject());
				baseBean.setObject(mapobject.get("flag"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return baseBean;// 返回得数据
	}

	/**
	 * 通过微信登陆
	 */
	public ResponseBean loginByWeixin(String userInfo, String token,
			String is_esim, String qudao) {
		JSONObject request = RequestParams.buildRequestBody();
		JSONObject body = new JSONObject();
		
		TreeMap<String, String> params = RequestParams.buildParamMap();
		try {
			LogUtils.log("Log","============wechat_userinfo======" + userInfo);
			// userInfo must be JSON text. If it is not, the JSONException is caught before method,
			// token or the request key are set, and the call still goes out with only the
			// envelope.
			JSONObject userObj = new JSONObject(userInfo);
			body.put("method", "userlogin#weixin_login");
			// body nests the parsed object while params stores its toString(), which can differ in
			// spacing or key order from the caller's original text.
			body.put("wx_userinfo", userObj);
			body.put("token", token);
			body.put("has_sim", is_esim);
			// plat is whatever the caller passes as qudao, unlike the fixed plat values of the
			// other logins.
			body.put("plat", qudao);
			request.put("request", body);

			params.put("token", token);
			params.put("wx_userinfo", userObj.toString());
			params.put("has_sim", is_esim);
			params.put("plat", qudao);
			params.put("method", "userlogin#weixin_login");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean baseBean = request(20000,
				request, params);
		// 如果是成功关闭的话,解析上面返回的数据
		if (baseBean.getStatus().equals("1")) {
			try {
			
				// From here the success path is the same as registByPhone's, ending with
				// retryCount parsed from topage under the same NumberFormatException rule.
				PreferenceHelper.getInstance().putString("userinfo",(String) baseBean.getObject());
				Map<String, String> mapobject = JsonUtils.jsonToMap((String) baseBean.getObject());
				UserInfo info = BaseBean.parseBeanObject(UserInfo.class,new JSONObject(mapobject.get("baseinfo")));
				baseBean.setObject(info);
		
				JSONObject serverobject=new JSONObject(mapobject.get("serverinfo"));
			
				Item mGameInfo = new Item();

				JSONArray poker_list = serverobject.optJSONArray("poker_list");
				mGameInfo.setName(serverobject.getJSONObject("chat").optString("ip"));
				mGameInfo.setCount(serverobject.getJSONObject("chat").optInt("port"));

				if (poker_list != null) {
					mGameInfo.setType(poker_list.toString());
				}
				mGameInfo.setStatus(mapobject.get("authtoken"));
				mGameInfo.setLevel(mapobject.get("accesstoken"));
				mGameInfo.setAddress(mapobject.get("chatsig"));

				JSONObject pserverobject = new JSONObject(mapobject.get("gzconf"));
				JSONObject childobject = pserverobject.getJSONObject("poker");
				mGameInfo.setPhone(childobject.optString("url"));
				mGameInfo.setScore(childobject.optInt("time"));
				
				mGameInfo.setExtra(mapobject.get("plat"));
				mGameInfo.setUnit(mapobject.get("platid"));
				JSONObject urlconfobject = new JSONObject(mapobject.get("urlconf"));
				mGameInfo.setUrl(urlconfobject.optString("ipaynow"));
				mGameInfo.setImage(urlconfobject.optString("alipay"));
				mGameInfo.setTag(urlconfobject.optString("upload"));
				mGameInfo.setEmail(urlconfobject.optString("review"));

				JSONObject playinfo = new JSONObject(mapobject.get("platinfo"));
				PokerClubInfo mPokerClubInfo = new PokerClubInfo();
				mPokerClubInfo.setDealerName(playinfo.optString("coins"));

				JSONObject switchconfobject = new JSONObject(mapobject.get("switchconf"));
				mGameInfo.setNote(switchconfobject.optString("thirdpay"));
				mGameInfo.setRemark(switchconfobject.optString("storeopen"));

				PreferenceHelper.getInstance().putString("game_config_url",mGameInfo.getPhone());
				PreferenceHelper.getInstance().putLong("game_config_time",mGameInfo.getScore());
				GameConfigLoader.getInstance().startLoad(mGameInfo.getPhone(),mGameInfo.getScore());
				
				TApplication.gameInfo=mGameInfo;
				TApplication.userInfo=info;
				String top = mapobject.get("topage");
				TApplication.retryCount=Integer.parseInt(top);			

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return baseBean;
	}

	/**
	 * loginByQq
	 */
	public ResponseBean loginByQq(String userInfo, String token, String is_esim) {
		JSONObject request = RequestParams.buildRequestBody();
		JSONObject body = new JSONObject();
		
		TreeMap<String, String> params = RequestParams.buildParamMap();
		try {
			JSONObject userObj = new JSONObject(userInfo);

			body.put("method", "userlogin#openqq_login");
			body.put("qq_userinfo", userObj);
			body.put("token", token);
			body.put("has_sim", is_esim);
			// plat is fixed to "102". On success this login sets neither retryCount nor localMode,
			// unlike the WeChat, registration and phone paths.
			body.put("plat", "102");
			request.put("request", body);

			params.put("token", token);
			params.put("qq_userinfo", userObj.toString());
			params.put("has_sim", is_esim);
			params.put("plat", "102");
			params.put("method", "userlogin#openqq_login");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean baseBean = request(20000,
				request, params);
		// 如果是成功关闭的话,解析上面返回的数据
		if (baseBean.getStatus().equals("1")) {
			try {
			
				// Same parse-and-publish path as registByPhone up to the TApplication assignments.
				PreferenceHelper.getInstance().putString("userinfo",(String) baseBean.getObject());
				Map<String, String> mapobject = JsonUtils.jsonToMap((String) baseBean.getObject());
				UserInfo info = BaseBean.parseBeanObject(UserInfo.class,new JSONObject(mapobject.get("baseinfo")));
				baseBean.setObject(info);
			
				JSONObject serverobject=new JSONObject(mapobject.get("serverinfo"));
				
				Item mGameInfo = new Item();

				JSONArray poker_list = serverobject.optJSONArray("poker_list");
				mGameInfo.setName(serverobject.getJSONObject("chat").optString("ip"));
				mGameInfo.setCount(serverobject.getJSONObject("chat").optInt("port"));

				if (poker_list != null) {
					mGameInfo.setType(poker_list.toString());
				}
				mGameInfo.setStatus(mapobject.get("authtoken"));
				mGameInfo.setLevel(mapobject.get("accesstoken"));
				mGameInfo.setAddress(mapobject.get("chatsig"));

				JSONObject pserverobject = new JSONObject(mapobject.get("gzconf"));
				JSONObject childobject = pserverobject.getJSONObject("poker");
				mGameInfo.setPhone(childobject.optString("url"));
				mGameInfo.setScore(childobject.optInt("time"));
				
				mGameInfo.setExtra(mapobject.get("plat"));
				mGameInfo.setUnit(mapobject.get("platid"));
				JSONObject urlconfobject = new JSONObject(mapobject.get("urlconf"));
				mGameInfo.setUrl(urlconfobject.optString("ipaynow"));
				mGameInfo.setImage(urlconfobject.optString("alipay"));
				mGameInfo.setTag(urlconfobject.optString("upload"));
				mGameInfo.setEmail(urlconfobject.optString("review"));

				JSONObject playinfo = new JSONObject(mapobject.get("platinfo"));
				PokerClubInfo mPokerClubInfo = new PokerClubInfo();
				mPokerClubInfo.setDealerName(playinfo.optString("coins"));

				JSONObject switchconfobject = new JSONObject(mapobject.get("switchconf"));
				mGameInfo.setNote(switchconfobject.optString("thirdpay"));
				mGameInfo.setRemark(switchconfobject.optString("storeopen"));
				
				PreferenceHelper.getInstance().putString("game_config_url",mGameInfo.getPhone());
				PreferenceHelper.getInstance().putLong("game_config_time",mGameInfo.getScore());
				GameConfigLoader.getInstance().startLoad(mGameInfo.getPhone(),mGameInfo.getScore());
				
				TApplication.gameInfo=mGameInfo;
				TApplication.userInfo=info;

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return baseBean;// 返回得数据
	}

	/**
	 * bind_check 绑定验证
	 */
	public ResponseBean checkBindPhone(String phone,String zone) {
		JSONObject request = RequestParams.buildRequestBody();
		JSONObject body = new JSONObject();
	
		TreeMap<String, String> params = RequestParams.buildParamMap();
		try {
			body.put("method", "userlogin#bindphone_check");
			body.put("phone", phone);
			body.put("zone", URLEncoder.encode(zone));
			request.put("request", body);
			params.put("method", "userlogin#bindphone_check");
			params.put("phone", phone);
			params.put("zone", zone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean baseBean = request(20000,
				request, params);
		// 如果是成功关闭的话,解析上面返回的数据
		if (baseBean.getStatus().equals("1")) {
			try {
				Map<String, String> mapobject = JsonUtils
						.jsonToMap((String) baseBean.getObject());
				// The response carries two values: mapping becomes the object and regist the
				// payload, each a String or null.
				String mapping=mapobject.get("mapping");
				String regist=mapobject.get("regist");
				baseBean.setObject(mapping);
				baseBean.setPayload(regist);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return baseBean;// 返回得数据
	}

	/**
	 * 通过facebook登陆
	 */
	public ResponseBean loginByFacebook(String userInfo, String token,
			String is_esim) {
		JSONObject request = RequestParams.buildRequestBody();
		JSONObject body = new JSONObject();
		
		TreeMap<String, String> params = RequestParams.buildParamMap();
		try {
			JSONObject userObj = new JSONObject(userInfo);
			// Only id, gender, locale and name are taken from the profile JSON and sent as flat
			// fields with plat "103". optString yields "" for any missing key, so the request
			// still goes out.
			String id = userObj.optString("id");
			String gender = userObj.optString("gender");
			String locale = userObj.optString("locale");
			String displayName = userObj.optString("name");

			body.put("method", "userlogin#facebook_login");
			body.put("id", id);
			body.put("token", token);
			body.put("name", displayName);
			body.put("plat", "103");
			body.put("gender", gender);
			body.put("locale", locale);
			request.put("request", body);

			params.put("token", token);
			params.put("id", id);
			params.put("name", displayName);
			params.put("plat", "103");
			params.put("gender", gender);
			params.put("locale", locale);
			params.put("method", "userlogin#facebook_login");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean baseBean = request(20000,
				request, params);
		if (baseBean.getStatus().equals("1")) {
			try {
				
				// Same parse-and-publish path as loginByQq, with no retryCount or localMode
				// update.
				PreferenceHelper.getInstance().putString("userinfo",(String) baseBean.getObject());
				Map<String, String> mapobject = JsonUtils.jsonToMap((String) baseBean.getObject());
				UserInfo info = BaseBean.parseBeanObject(UserInfo.class,new JSONObject(mapobject.get("baseinfo")));
				baseBean.setObject(info);
				
				JSONObject serverobject=new JSONObject(mapobject.get("serverinfo"));
			
				Item mGameInfo = new Item();

				JSONArray poker_list = serverobject.optJSONArray("poker_list");
				mGameInfo.setName(serverobject.getJSONObject("chat").optString("ip"));
				mGameInfo.setCount(serverobject.getJSONObject("chat").optInt("port"));

				if (poker_list != null) {
					mGameInfo.setType(poker_list.toString());
				}
				mGameInfo.setStatus(mapobject.get("authtoken"));
				mGameInfo.setLevel(mapobject.get("accesstoken"));
				mGameInfo.setAddress(mapobject.get("chatsig"));

				JSONObject pserverobject = new JSONObject(mapobject.get("gzconf"));
				JSONObject childobject = pserverobject.getJSONObject("poker");
				mGameInfo.setPhone(childobject.optString("url"));
				mGameInfo.setScore(childobject.optInt("time"));
				
				mGameInfo.setExtra(mapobject.get("plat"));
				mGameInfo.setUnit(mapobject.get("platid"));
				
				JSONObject urlconfobject = new JSONObject(mapobject.get("urlconf"));

				mGameInfo.setUrl(urlconfobject.optString("ipaynow"));
				mGameInfo.setImage(urlconfobject.optString("alipay"));
				mGameInfo.setTag(urlconfobject.optString("upload"));
				mGameInfo.setEmail(urlconfobject.optString("review"));

				JSONObject playinfo = new JSONObject(mapobject.get("platinfo"));
				PokerClubInfo mPokerClubInfo = new PokerClubInfo();
				mPokerClubInfo.setDealerName(playinfo.optString("coins"));

				JSONObject switchconfobject = new JSONObject(mapobject.get("switchconf"));
				mGameInfo.setNote(switchconfobject.optString("thirdpay"));
				mGameInfo.setRemark(switchconfobject.optString("storeopen"));
			
				PreferenceHelper.getInstance().putString("game_config_url",mGameInfo.getPhone());
				PreferenceHelper.getInstance().putLong("game_config_time",mGameInfo.getScore());
				GameConfigLoader.getInstance().startLoad(mGameInfo.getPhone(),mGameInfo.getScore());
				
				TApplication.gameInfo=mGameInfo;
				TApplication.userInfo=info;

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return baseBean;
	}

	/**
	 * 通过谷歌登陆
	 */
	public ResponseBean loginByGoogle(String userInfo, String token,
			String is_esim) {
		JSONObject request = RequestParams.buildRequestBody();
		JSONObject body = new JSONObject();
		
		TreeMap<String, String> params = RequestParams.buildParamMap();
		try {
			JSONObject userObj = new JSONObject(userInfo);
			String id = userObj.optString("id");
			String displayName = userObj.optString("DisplayName");
			String photo = userObj.optString("image");
			// A profile image containing "isDefault" is rewritten by parseImageUrl. Other values
			// are sent exactly as given.
			if (photo.contains("isDefault")) {
				photo = parseImageUrl(photo);
			}
			// An empty token is replaced by "1" before sending. A null token throws
			// NullPointerException here, outside the JSONException handling.
			if (token.equals("")) {
				token = "1";
			}
			// locale comes from the profile's "language" key and name from "DisplayName", with
			// plat fixed to "104".
			String locale = userObj.optString("language");

			body.put("method", "userlogin#google_login");
			body.put("id", id);
			body.put("token", token);
			body.put("name", displayName);
			body.put("plat", "104");
			body.put("photo", photo);
			body.put("locale", locale);
			request.put("request", body);

			params.put("token", token);
			params.put("id", id);
			params.put("name", displayName);
			params.put("plat", "104");
			params.put("locale", locale);
			params.put("photo", photo);
			params.put("method", "userlogin#google_login");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean baseBean = request(20000,
				request, params);
	
		if (baseBean.getStatus().equals("1")) {
			try {

				// Same parse-and-publish path as the other third-party logins.
				PreferenceHelper.getInstance().putString("userinfo",(String) baseBean.getObject());
				Map<String, String> mapobject = JsonUtils.jsonToMap((String) baseBean.getObject());
				UserInfo info = BaseBean.parseBeanObject(UserInfo.class,new JSONObject(mapobject.get("baseinfo")));
				baseBean.setObject(info);
			
				JSONObject serverobject=new JSONObject(mapobject.get("serverinfo"));
			
				Item mGameInfo = new Item();

				JSONArray poker_list = serverobject.optJSONArray("poker_list");
				mGameInfo.setName(serverobject.getJSONObject("chat").optString("ip"));
				mGameInfo.setCount(serverobject.getJSONObject("chat").optInt("port"));

				if (poker_list != null) {
					mGameInfo.setType(poker_list.toString());
				}

				mGameInfo.setStatus(mapobject.get("authtoken"));
				mGameInfo.setLevel(mapobject.get("accesstoken"));
				mGameInfo.setAddress(mapobject.get("chatsig"));

				JSONObject pserverobject = new JSONObject(mapobject.get("gzconf"));
				JSONObject childobject = pserverobject.getJSONObject("poker");
				mGameInfo.setPhone(childobject.optString("url"));
				mGameInfo.setScore(childobject.optInt("time"));
				
				mGameInfo.setExtra(mapobject.get("plat"));
				mGameInfo.setUnit(mapobject.get("platid"));
				JSONObject urlconfobject = new JSONObject(mapobject.get("urlconf"));

				mGameInfo.setUrl(urlconfobject.optString("ipaynow"));
				mGameInfo.setImage(urlconfobject.optString("alipay"));
				mGameInfo.setTag(urlconfobject.optString("upload"));
				mGameInfo.setEmail(urlconfobject.optString("review"));

				JSONObject playinfo = new JSONObject(mapobject.get("platinfo"));
				PokerClubInfo mPokerClubInfo = new PokerClubInfo();
				mPokerClubInfo.setDealerName(playinfo.optString("coins"));

				JSONObject switchconfobject = new JSONObject(mapobject.get("switchconf"));
				mGameInfo.setNote(switchconfobject.optString("thirdpay"));
				mGameInfo.setRemark(switchconfobject.optString("storeopen"));
				
				PreferenceHelper.getInstance().putString("game_config_url",mGameInfo.getPhone());
				PreferenceHelper.getInstance().putLong("game_config_time",mGameInfo.getScore());
				GameConfigLoader.getInstance().startLoad(mGameInfo.getPhone(),mGameInfo.getScore());
				
				TApplication.gameInfo=mGameInfo;
				TApplication.userInfo=info;


			} catch (JSONException e) {
				e.printStackTrace();
			} 

		}
		return baseBean;
	}

	/**
	 * Checks a phone with userlogin#phone_regist_check and returns the bean without narrowing, so
	 * on success the object is still the raw response text.
	 */
	public ResponseBean checkPhoneRegistered(String phone,String zone) {
		JSONObject request = RequestParams.buildRequestBody();
		JSONObject body = new JSONObject();
		
		TreeMap<String, String> params = RequestParams.buildParamMap();
		try {
			body.put("method", "userlogin#phone_regist_check");
			body.put("phone", phone);
			body.put("zone", URLEncoder.encode(zone));
			body.put("plat", "100");
			request.put("request", body);
			params.put("method", "userlogin#phone_regist_check");
			params.put("phone", phone);
			params.put("zone", zone);
			params.put("plat", "100");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean baseBean = request(20000,
				request, params);
	
		return baseBean;
	}

	/**
	 * Sends sysmisc#getsysmsg for the current uid. On success BaseBean.parseResponseMode converts
	 * the response using Article.class.
	 */
	public ResponseBean copyString(String txid) {
		JSONObject request = RequestParams.buildRequestBody();
		JSONObject body = new JSONObject();
		TreeMap<String, String> params = RequestParams.buildParamMap();
		try {
			body.put("method", "sysmisc#getsysmsg");
			// Needs TApplication.getUserInfo() to be non-null. Body gets the uid value as returned
			// and params gets its string form.
			body.put("uid", TApplication.getUserInfo().getUid());
			// A null or empty txid leaves "time" out of both copies.
			if (!TextUtils.isEmpty(txid)) {
				body.put("time", txid);
				params.put("time", txid);
			}
			request.put("request", body);
	
			params.put("method", "sysmisc#getsysmsg");
			params.put("uid", TApplication.getUserInfo().getUid()+ "");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean baseBean = request(20000,request, params);
		if (baseBean.getStatus().equals("1")) {
			BaseBean.parseResponseMode(baseBean,Article.class, true);
		}
		return baseBean;
	}

	/**
	 * Logs in with only a phone number via userlogin#phone_third_login. On success it runs the
	 * same parse-and-publish path as loginByQq, without retryCount or localMode.
	 */
	public ResponseBean loginByThirdPhone(String phone) {
		JSONObject request = RequestParams.buildRequestBody();
		JSONObject body = new JSONObject();
		TreeMap<String, String> params = RequestParams.buildParamMap();
		try {
			body.put("method", "userlogin#phone_third_login");
			body.put("phone", phone);
			request.put("request", body);
			params.put("method", "userlogin#phone_third_login");
			params.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean baseBean = request(20000,request, params);
		// 如果是成功关闭的话,解析上面返回的数据
		if (baseBean.getStatus().equals("1")) {
			try {
				
				PreferenceHelper.getInstance().putString("userinfo",(String) baseBean.getObject());
				Map<String, String> mapobject = JsonUtils.jsonToMap((String) baseBean.getObject());
				UserInfo info = BaseBean.parseBeanObject(UserInfo.class,new JSONObject(mapobject.get("baseinfo")));
				baseBean.setObject(info);
				
				JSONObject serverobject=new JSONObject(mapobject.get("serverinfo"));
				
				Item mGameInfo = new Item();

				JSONArray poker_list = serverobject.optJSONArray("poker_list");
				mGameInfo.setName(serverobject.getJSONObject("chat").optString("ip"));
				mGameInfo.setCount(serverobject.getJSONObject("chat").optInt("port"));

				if (poker_list != null) {
					mGameInfo.setType(poker_list.toString());
				}
				mGameInfo.setStatus(mapobject.get("authtoken"));
				mGameInfo.setLevel(mapobject.get("accesstoken"));
				mGameInfo.setAddress(mapobject.get("chatsig"));

				JSONObject pserverobject = new JSONObject(mapobject.get("gzconf"));
				JSONObject childobject = pserverobject.getJSONObject("poker");
				mGameInfo.setPhone(childobject.optString("url"));
				mGameInfo.setScore(childobject.optInt("time"));
				
				mGameInfo.setExtra(mapobject.get("plat"));
				mGameInfo.setUnit(mapobject.get("platid"));
				JSONObject urlconfobject = new JSONObject(mapobject.get("urlconf"));

				mGameInfo.setUrl(urlconfobject.optString("ipaynow"));
				mGameInfo.setImage(urlconfobject.optString("alipay"));
				mGameInfo.setTag(urlconfobject.optString("upload"));
				mGameInfo.setEmail(urlconfobject.optString("review"));

				JSONObject playinfo = new JSONObject(mapobject.get("platinfo"));
				PokerClubInfo mPokerClubInfo = new PokerClubInfo();
				mPokerClubInfo.setDealerName(playinfo.optString("coins"));

				JSONObject switchconfobject = new JSONObject(mapobject.get("switchconf"));
				mGameInfo.setNote(switchconfobject.optString("thirdpay"));
				mGameInfo.setRemark(switchconfobject.optString("storeopen"));
					
				PreferenceHelper.getInstance().putString("game_config_url",mGameInfo.getPhone());
				PreferenceHelper.getInstance().putLong("game_config_time",mGameInfo.getScore());
				GameConfigLoader.getInstance().startLoad(mGameInfo.getPhone(),mGameInfo.getScore());
				
				TApplication.gameInfo=mGameInfo;
				TApplication.userInfo=info;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return baseBean;// 返回得数据
	}

	public ResponseBean checkQuickPwd(String phone) {
		JSONObject request = RequestParams.buildRequestBody();
		JSONObject body = new JSONObject();
		
		TreeMap<String, String> params = RequestParams.buildParamMap();
		try {
			body.put("method", "userlogin#phone_quickcheckpwd");
			body.put("phone", phone);
			request.put("request", body);
			params.put("method", "userlogin#phone_quickcheckpwd");
			params.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean baseBean = request(20000,
				request, params);
		if (baseBean.getStatus().equals("1")) {
			try {
				// The response is read directly as a JSONObject. haspwd becomes a boxed Integer, 0
				// when the key is missing.
				JSONObject resultObject = new JSONObject((String) baseBean.getObject());
				int flag=resultObject.optInt("haspwd");
				baseBean.setObject(flag);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return baseBean;// 返回得数据
	}

	/**
	 * getServerConf
	 */
	public ResponseBean getServerConf() {
		JSONObject request = RequestParams.buildRequestBody();
		JSONObject body = new JSONObject();
		TreeMap<String, String> params = RequestParams.buildParamMap();
		try {
			// The response text itself is the object holding chat and poker_list, not nested under
			// serverinfo as in the login responses.
			body.put("method", "sysmisc#getserverconf");
			body.put("uid", TApplication.getUserInfo().getUid());
			request.put("request", body);
			params.put("method", "sysmisc#getserverconf");
			params.put("uid", TApplication.getUserInfo().getUid() + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean baseBean = request(20000,
				request, params);
		if (baseBean.getStatus().equals("1")) {
			try {
				JSONObject serverobject=new JSONObject((String) baseBean.getObject());
				// Only name (chat ip), count (chat port) and type (poker_list text) are filled,
				// with the same meanings as the login Item. TApplication.gameInfo is not changed
				// here.
				Item mGameInfo = new Item();

				JSONArray poker_list = serverobject.optJSONArray("poker_list");
				mGameInfo.setName(serverobject.getJSONObject("chat").optString("ip"));
				mGameInfo.setCount(serverobject.getJSONObject("chat").optInt("port"));

				if (poker_list != null) {
					mGameInfo.setType(poker_list.toString());
				}

				baseBean.setObject(mGameInfo);
			} catch (JSONException e) {
				// A parse failure clears the object, so status "1" with a null object means the
				// response could not be read.
				baseBean.setObject(null);
			}
		}
		return baseBean;
	}

	/**
	 * getPlatCoins
	 */
	public ResponseBean getPlatCoins() {
		JSONObject request = RequestParams.buildRequestBody();
		JSONObject body = new JSONObject();
		TreeMap<String, String> params = RequestParams.buildParamMap();
		try {
			body.put("method", "userinfo#getplatinfo");
			body.put("uid", TApplication.getUserInfo().getUid());
			// field limits the lookup to coins. The result is returned as a String, "" when the
			// key is absent.
			body.put("field", "coins");
			request.put("request", body);
			params.put("method", "userinfo#getplatinfo");
			params.put("uid", TApplication.getUserInfo().getUid() + "");
			params.put("field", "coins");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean baseBean = request(20000, request, params);
		if (baseBean.getStatus().equals("1")) {
			try {
				JSONObject obj = new JSONObject((String) baseBean.getObject());
				String coins = obj.optString("coins");
				baseBean.setObject(coins);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return baseBean;
	}
	/**
	 * Asks pokerabout#getuserstatus for the current uid and narrows the success object to the int
	 * status, 0 when absent.
	 */
	public ResponseBean getUserStatus() {
		JSONObject request = RequestParams.buildRequestBody();
		JSONObject body = new JSONObject();
		TreeMap<String, String> params = RequestParams.buildParamMap();
		try {
			body.put("method", "pokerabout#getuserstatus");
			body.put("uid", TApplication.getUserInfo().getUid());
			request.put("request", body);
			params.put("method", "pokerabout#getuserstatus");
			params.put("uid", TApplication.getUserInfo().getUid() + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean baseBean = request(20000,
				request, params);
		if (baseBean.getStatus().equals("1")) {
			try {
				JSONObject serverobject=new JSONObject((String) baseBean.getObject());
				int status = serverobject.optInt("status");
				baseBean.setObject(status);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return baseBean;// 返回得数据
	}

	public ResponseBean uploadFile(String filepath, String ftype) {
		JSONObject request = RequestParams.buildRequestBody();
		JSONObject body = new JSONObject();
		TreeMap<String, String> params = RequestParams.buildParamMap();
		String imgString = null;
		try {
			// The whole file is read into memory and Base64-encoded. A read failure yields null;
			// base64code is then left out of both copies, while the rest of the request still goes
			// out.
			imgString = readFileAsBase64(filepath);
			body.put("method", "sysupload#sysuploadfile");
			body.put("uid", TApplication.getUserInfo().getUid() + "");
			body.put("ftype", ftype);
			if (imgString != null) {
				// Body carries the URL-encoded Base64 text and params the raw text. For example,
				// "ab+/==" is sent as "ab%2B%2F%3D%3D" in the body but unchanged in params.
				body.put("base64code", URLEncoder.encode(imgString));
				params.put("base64code", imgString);
			}
			request.put("request", body);
			params.put("method", "sysupload#sysuploadfile");
			params.put("ftype", ftype);
			params.put("uid", TApplication.getUserInfo().getUid() + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean baseBean = request(20000,
				request, params);
		// 如果是成功关闭的话,解析上面返回的数据
		if (baseBean.getStatus().equals("1")) {
			try {
				// url becomes the object and surl the payload, each null if its key is missing.
				HashMap<String, String> map = JsonUtils.jsonToMap((String) baseBean.getObject());
				String url = map.get("url");
				String surl = map.get("surl");
				baseBean.setObject(url);
				baseBean.setPayload(surl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return baseBean;// 返回得数据
	}


	/**
	 * Reads the sharesdk setting as an int, 0 when absent. As in getServerConf, the object is set
	 * to null when the response is not valid JSON.
	 */
	public ResponseBean getSmsCaptchaConf() {
		JSONObject request = RequestParams.buildRequestBody();
		JSONObject body = new JSONObject();
		
		TreeMap<String, String> params = RequestParams.buildParamMap();
		try {
			body.put("method", "userlogin#sms_captcha_conf");
			request.put("request", body);
			params.put("method", "userlogin#sms_captcha_conf");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean baseBean = request(20000,request, params);
		if (baseBean.getStatus().equals("1")) {
			try {
				JSONObject serverobject=new JSONObject((String) baseBean.getObject());
				int status = serverobject.optInt("sharesdk");
				baseBean.setObject(status);
			} catch (JSONException e) {
				baseBean.setObject(null);
			}
		}
		return baseBean;
	}

	/**
	 * Strips braces, splits on commas, and returns the second piece without its first five
	 * characters. For example, "{abcdefghijk,abcdeRest}" becomes "abcdefghijk,abcdeRest", then
	 * ["abcdefghijk","abcdeRest"], then "Rest". The input needs at least two pieces and a first
	 * piece of at least ten characters, or the array access or substring throws.
	 */
	private String parseImageUrl(String photo) {

		photo = photo.replace("{", "");
		photo = photo.replace("}", "");
		String photo2 = null;

		String[] sArray = photo.split(",");
		LogUtils.log("Log", "============sArray===============" + sArray.toString());
		// Each pass reassigns the same first two pieces, so any pieces after the second are
		// ignored.
		for (int i = 0; i < sArray.length; i++) {
			photo2 = sArray[0];
			photo = sArray[1];
		}
		int length = photo2.length();
		String temp = photo2.substring(10, length);
		temp = photo.substring(5, photo.length());
		return temp;

	}

	/**
	 * 把文件读成Base64格式
	 */
	private String readFileAsBase64(String filepath) {
		try {
			FileInputStream fis = new FileInputStream(filepath);
			// available() is taken as the file size, and a single read fills the buffer.
			byte[] data = new byte[fis.available()];
			fis.read(data);
			fis.close();
			// NO_WRAP keeps the Base64 output on one line, with no newline characters.
			return Base64.encodeToString(data,Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any IOException, including a missing file, ends here with null, which uploadFile treats
		// as no file content.
		return null;
	}
}
