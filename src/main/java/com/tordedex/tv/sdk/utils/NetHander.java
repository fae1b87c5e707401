/*
 * Posts signed form requests to the server and keeps the session in static fields that callers and
 * the actions share. An instance holds the sign key and the server URL. post adds the four fixed
 * fields and the caller's pairs, signs the body, sends it to the URL plus the action name, and
 * parses the reply as JSON. The actions copy reply values into the statics. activity must be set
 * before construction, and netHander must be set before startHeartBeat. A failed request reads as
 * empty strings and false.
 */
package com.tordedex.tv.sdk.utils;

import android.app.Activity;
import android.content.Intent;

import com.tordedex.tv.sdk.RmsAdapter;

import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class NetHander {
	public static NetHander netHander;
	public static Activity activity;
	public static Intent intent;
	public static RmsAdapter rms = RmsAdapter.getInstance();
	public static String key, cpId, gameId, gameVersion, deviceId, userId, bossId, payWay, threeRdUserId, sdkUserId, mac;
	public static boolean isNetGame;
	public static String productId, notifyUrl, gameExtend, orderCode, threeRdProductId, threeRdprice, productName, productInfo;
	public static String[] productIdList = {}, threeRdProductIdList, threeRdpriceList, productNameList, productInfoList, threeRdCpId;
	public static String sdkNotifyUrl, threeRdOrderCode, threeRdReturnPayResult, threeRdReturnPayInfo;

	private String signKey, url;
	private Thread heartBeat;

	public NetHander(String key) {
		signKey = key;
		// This reads activity's assets, so activity must be set first. If the file or key is
		// missing, url is null and every post fails into the catch.
		url = Utils.getNetConfigProperties(activity).getProperty("serverUrl");
	}

	private JSONObject post(String action, String... params) {
		// These four values are sent as they are, with no URL encoding, and a null one is sent as
		// the text null.
		String body = "cpId=" + cpId + "&gameId=" + gameId + "&payWay=" + payWay + "&sdkUserId=" + sdkUserId;
		try {
			// params alternate name and value: post("getUserId", "mac", "aa:bb") appends
			// "&mac=aa%3Abb". Adding "" turns a null value into "null". An odd count throws, is
			// caught below, and nothing is sent.
			for (int i = 0; i < params.length; i += 2)
				body += "&" + params[i] + "=" + URLEncoder.encode(params[i + 1] + "", "UTF-8");
			// The sign is the MD5 of the encoded body text plus signKey, so the order of the
			// fields is part of what is signed.
			body += "&sign=" + md5s(body + signKey);
			URLConnection con = new URL(url + action).openConnection();
			// For an HTTP URL, setDoOutput(true) makes the request a POST that carries the body.
			con.setDoOutput(true);
			con.getOutputStream().write(body.getBytes("UTF-8"));
			// Reading the reply completes the request. An HTTP error status throws here and lands
			// in the catch.
			String ret = new String(con.getInputStream().readAllBytes(), "UTF-8");
			System.out.println("NetHander " + action + " ret:" + ret);
			return new JSONObject(ret);
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get an empty object on any failure, including a reply that is not JSON. So
			// optString gives "" and optBoolean gives false.
			return new JSONObject();
		}
	}

	public void login() {
		post("login", "userId", userId, "threeRdUserId", threeRdUserId, "gameVersion", gameVersion, "deviceId", deviceId,
				"bossId", bossId, "isNetGame", isNetGame + "");
	}

	public void logOut() {
		// The heartbeat is stopped before signing out, so no heartbeat follows the logOut request.
		if (heartBeat != null)
			heartBeat.interrupt();
		post("logOut");
	}

	public void get3rdConfig() {
		JSONObject jo = post("get3rdConfig");
		// A missing key gives "", and "".split(",") is [""], one empty entry, not an empty array.
		// For example, "gold,sword" gives ["gold","sword"].
		productIdList = jo.optString("productIdList").split(",");
		threeRdProductIdList = jo.optString("threeRdProductIdList").split(",");
		threeRdpriceList = jo.optString("threeRdpriceList").split(",");
		productNameList = jo.optString("productNameList").split(",");
		productInfoList = jo.optString("productInfoList").split(",");
		threeRdCpId = jo.optString("threeRdCpId").split(",");
		sdkNotifyUrl = jo.optString("sdkNotifyUrl");
	}

	public void getUserIdFromServer(String mac) {
		String id = post("getUserId", "mac", mac).optString("sdkUserId");
		// sdkUserId is replaced only when the reply carries an id, so a failed call keeps the
		// previous one.
		if (!id.equals(""))
			sdkUserId = id;
	}

	public boolean toupOrder() {
		threeRdOrderCode = post("toupOrder", "userId", userId, "productId", productId, "orderCode", orderCode,
				"gameExtend", gameExtend, "notifyUrl", notifyUrl).optString("orderSerial");
		// The serial is kept in threeRdOrderCode for topupResult, and "" (a refusal or failure)
		// gives false.
		return !threeRdOrderCode.equals("");
	}

	public boolean topupResult() {
		// This sends the pay result fields that the caller set earlier. It is true only when the
		// reply holds ok:true.
		return post("topupResult", "order", threeRdOrderCode, "result", threeRdReturnPayResult, "info",
				threeRdReturnPayInfo).optBoolean("ok");
	}

	public String getOrderStatus(String orders) {
		// Gives the reply's JSON text, or "{}" when the request failed.
		return post("getOrderStatus", "orders", orders).toString();
	}

	public static void showLogo() {
		activity.startActivity(intent);
	}

	public static void startHeartBeat() {
		// Uses the shared netHander instance, so logOut on that same instance is the one that
		// stops this thread.
		final NetHander net = netHander;
		net.heartBeat = new Thread(() -> {
			try {
				while (true) {
					net.post("heartBeat");
					// One heartbeat is sent at once and then one every 60 s. An interrupt from
					// logOut ends the loop in sleep, even if it arrived during post, because the
					// flag stays set.
					Thread.sleep(60000L);
				}
			} catch (InterruptedException e) {
			}
		});
		// A daemon thread does not keep the process alive when the other threads end.
		net.heartBeat.setDaemon(true);
		net.heartBeat.start();
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static String getVersionName() {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// A failed lookup gives "" and not null.
			return "";
		}
	}

	public static String getLocalMacAddressFromBusybox() {
		// mac is cleared first, so a failed run leaves "" and not an old address.
		mac = "";
		try {
			Process p = Runtime.getRuntime().exec("busybox ifconfig");
			// The first "HWaddr <value>" in the output wins. For "eth0 ... HWaddr
			// AA:BB:CC:DD:EE:FF" the result is "AA:BB:CC:DD:EE:FF".
			Matcher m = Pattern.compile("HWaddr\\s+(\\S+)").matcher(new String(p.getInputStream().readAllBytes()));
			if (m.find())
				mac = m.group(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mac;
	}

	public static String md5s(String s) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			// BigInteger(1, ...) reads the digest as positive, and %032x pads with leading zeros
			// to 32 hex digits. A digest that starts with byte 0x0a still gives "0a...".
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
