/*
 * Builds the signed request body for the API. The URL's last two path segments become cmd and
 * func, and the token is taken from params or the user session. The remaining params are
 * serialized as a JSON string into data, hashed with SUFFIX into md5, and timestamped. The whole
 * Msg is then written by Gson under the key "msg".
 */
package com.talrivex.magnifier.model.request;

import com.google.gson.GsonBuilder;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.ClickGuard;
import unnamed.DeviceUtils;
import unnamed.JsonUtils;
import unnamed.Md5Utils;
import unnamed.UserSession;

public class Msg {

	public static final String SUFFIX = "LT7";

	public String deviceType = "Android"; //设备类型
	public String deviceNum = DeviceUtils.getDeviceId(); //设备码
	public String md5; //md5校验
	public String cmd; //指令
	public String func; //功能
	public String token; //校验
	public Object data; //数据

	// 参数中含此key时，token保留在data内
	public static final String TOKEN_IN_DATA = "token_in_data";

	public static HashMap<String, Object> handleReqMsg(String url, Map<String, Object> params) {
		// The URL needs at least two segments: ".../user/login" gives cmd "user" and func "login".
		String args[] = url.split("/");
		HashMap<String, Object> body = new HashMap<>();

		Msg msg = new Msg();
		msg.func = args[args.length - 1];
		msg.cmd = args[args.length - 2];
		msg.token = params.containsKey("token") ? (String) params.get("token") : UserSession.getInstance().getToken();
		// token保留在data段
		if (params.containsKey(Msg.TOKEN_IN_DATA)) {
			params.remove(Msg.TOKEN_IN_DATA);
		} else {
			params.remove("token");
		}
		msg.data = JsonUtils.toJsonObject(params).toString();
		try {
			// The checksum covers the data string plus the fixed suffix; if MD5 is unavailable,
			// ClickGuard.hash is used instead.
			msg.md5 = Md5Utils.md5(msg.data + SUFFIX);
		} catch (NoSuchAlgorithmException e) {
			msg.md5 = ClickGuard.hash(msg.data + SUFFIX);
		}
		msg.timestamp = System.currentTimeMillis();

		body.put("msg", msg.toJson());
		return body;
	}

	public static String handleUrl() {
		return ApiUrls.buildUrl("/lt-interface/api");
	}

	public long timestamp;

	public String toJson() {
		// Gson writes every instance field, timestamp included, but skips static constants, and
		// leaves characters such as < and = unescaped.
		return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
	}
}
