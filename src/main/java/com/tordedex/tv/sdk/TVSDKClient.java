/*
 * Exposes the SDK calls a game makes and keeps all settings in NetHander static fields. init must
 * run first, since it sets the activity, keys and the NetHander instance that the other calls use.
 * pay maps the game's product id to third-party product data, creates a server order, records its
 * code and blocks while StartPayActivity collects the result. Order codes persist in RmsAdapter
 * under "sdk" + payWay + gameId as a JSON array string of at most 20 entries, and getUnfinshOrders
 * removes codes the server reports as paid.
 */
package com.tordedex.tv.sdk;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.tordedex.tv.sdk.utils.NetHander;
import com.tordedex.tv.sdk.utils.TVSDKShowActivity;
import com.tordedex.tv.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVSDKClient {
	private String appSerialNo = "";
	private String payParameter = "";
	private static RmsAdapter sdkRms = RmsAdapter.getInstance();

	protected static Activity rmsActivity;

	public void login() {
		// Logs in and fetches third-party config, prepares the TVSDKShowActivity intent before
		// showLogo, then starts the heartbeat and pauses the calling thread 100 ms.
		NetHander.netHander.login();
		NetHander.netHander.get3rdConfig();
		NetHander.intent = new Intent(NetHander.activity,
				TVSDKShowActivity.class);
		NetHander.showLogo();
		NetHander.startHeartBeat();
		NetHander.sleep(100L);
		return;
	}

	static protected String getCurrentOrders(String payWay, String gameId) {
		return sdkRms.getString("sdk" + payWay + gameId, 0);
	}

	public String getUnfinshOrders() {
		String szRet = "";
		// The stored value is a JSON array of order codes such as ["A1","B2"]; when nothing is
		// stored, "" is returned without a server call.
		String current = getCurrentOrders(NetHander.payWay, NetHander.gameId);
		System.out.println("current:" + current);
		if (current != null && !current.equals("")) {
			// The reply is read as an object keyed by order code; each code whose status is "paid"
			// is dropped from the stored list, and the raw reply goes back to the caller.
			szRet = NetHander.netHander.getOrderStatus(current);
			try {
				JSONObject status = new JSONObject(szRet);
				JSONArray ja = new JSONArray(current);
				for (int i = 0; i < ja.length(); i++)
					if (status.optString(ja.getString(i)).equals("paid"))
						deleteOrder(ja.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		System.out.println("getUnfinshOrders:" + szRet);
		return szRet;
	}

	public String pay(HashMap<String, String> payInfo) {
		String ret = "";
		NetHander.productId = payInfo.get("productId");
		NetHander.notifyUrl = payInfo.get("notifyUrl");
		NetHander.gameExtend = payInfo.get("gameExtend");
		NetHander.orderCode = payInfo.get("orderCode");
		NetHander.userId = payInfo.get("userId");
		int index = -1;
		// Linear search; index stays -1 for an unlisted id, and the four threeRd/product lists are
		// read at the same position.
		for (int i = 0; i < NetHander.productIdList.length; i++) {
			if (NetHander.productId.equals(NetHander.productIdList[i])) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			NetHander.threeRdProductId = NetHander.threeRdProductIdList[index];
			NetHander.threeRdprice = NetHander.threeRdpriceList[index];
			NetHander.productName = NetHander.productNameList[index];
			NetHander.productInfo = NetHander.productInfoList[index];
		} else {
			System.out.println("get product index is null");
		}

		// toupOrder is skipped for an unknown product; either failure returns payResultInfo
		// "toupOrder false" without opening any screen.
		if (index >= 0 && NetHander.netHander.toupOrder()) {
			// The code is recorded before paying, so an unfinished payment can be checked later by
			// getUnfinshOrders.
			addOrder(NetHander.threeRdOrderCode);
			// Both are reset before the activity starts: onActivityResult writes into jo, and a
			// stale isEnd would end the loop below at once.
			StartPayActivity.isEnd = false;
			StartPayActivity.jo = new JSONObject();
			Intent intent = new Intent(NetHander.activity,
					StartPayActivity.class);
			NetHander.activity.startActivity(intent);
			// block until StartPayActivity has received the payment result
			while (!StartPayActivity.isEnd) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// StartPayActivity never finishes itself, so the instance stored in its onCreate is
			// closed here.
			StartPayActivity.activity.finish();
			ret = StartPayActivity.jo.toString();
			try {
				JSONObject jo = new JSONObject(ret);
				NetHander.threeRdReturnPayResult = jo.getString("payResult");
				if (NetHander.threeRdReturnPayResult.equals("true")) {
					String info = jo.getString("payResultInfo");
					if (info != null && !info.equals("")) {
						NetHander.threeRdReturnPayInfo = info;
					} else {
						NetHander.threeRdReturnPayInfo = "return null";
					}
					// A client-side success still becomes a failure, with payResultInfo
					// "topupResult false", when the server confirmation topupResult returns false.
					if (!NetHander.netHander.topupResult()) {
						JSONObject joRe = new JSONObject();
						joRe.put("payResult", "false");
						joRe.put("payResultInfo", "topupResult false");
						ret = joRe.toString();
					}
				} else {
					// A failed round yields payResultInfo "startPay:false".
					String info = "startPay:"
							+ NetHander.threeRdReturnPayResult;
					JSONObject joRe = new JSONObject();
					joRe.put("payResult", "false");
					joRe.put("payResultInfo", info);
					ret = joRe.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// On a parse error the return value is plain text, not JSON.
				ret = "pay Exception" + e.toString();
			}
		} else {
			JSONObject jo = new JSONObject();
			try {
				jo.put("payResult", "false");
				jo.put("payResultInfo", "toupOrder false");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ret = jo.toString();
		}
		return ret;
	}

	public void close() {
		NetHander.netHander.logOut();
	}

	static protected void deleteOrder(String order) {
		// Rebuilds the stored list without every entry equal to order, keeping the rest in order;
		// e.g. ["A","B","A"] minus "A" stores ["B"]. Nothing is written when the list is empty.
		String current = sdkRms.getString("sdk"
				+ NetHander.payWay + NetHander.gameId, 0);
		if (current != null && !current.equals("")) {
			try {
				JSONArray ja = new JSONArray(current);
				Vector<String> cur = new Vector<String>();
				for (int i = 0; i < ja.length(); i++) {
					if (!ja.getString(i).equals(order)) {
						cur.addElement(ja.getString(i));
					}
				}
				JSONArray ja1 = new JSONArray();
				for (int i = 0; i < cur.size(); i++) {
					ja1.put(cur.elementAt(i));
				}
				sdkRms.put("sdk" + NetHander.payWay
						+ NetHander.gameId, ja1.toString(), 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	static protected void addOrder(String order) {
		String current = sdkRms.getString("sdk"
				+ NetHander.payWay + NetHander.gameId, 0);
		System.out.println(NetHander.payWay + "gameid"
				+ NetHander.gameId);
		JSONArray jo = null;
		if (current != null && !current.equals("")) {
			try {
				jo = new JSONArray(current);
				// A code already listed returns at once, so the same code is not stored twice.
				for (int i = 0; i < jo.length(); i++) {
					if (jo.getString(i).equals(order)) {
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			jo = new JSONArray();
		}
		// keep at most 20 orders: drop the oldest one when full
		if (jo.length() >= 20) {
			// E.g. with o1..o20 stored, adding o21 stores o2..o21.
			Vector<String> vec = new Vector<String>();
			for (int i = 0; i < jo.length(); i++) {
				try {
					vec.addElement(jo.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			vec.removeElementAt(0);
			vec.addElement(order);
			JSONArray ja = new JSONArray();
			for (int i = 0; i < vec.size(); i++) {
				ja.put(vec.elementAt(i));
			}
			sdkRms.put("sdk" + NetHander.payWay
					+ NetHander.gameId, ja.toString(), 0);
		} else {
			jo.put(order);
			sdkRms.put("sdk" + NetHander.payWay
					+ NetHander.gameId, jo.toString(), 0);
		}
	}

	public static void onResume(Activity contex) {
	}

	public static void onPause(Activity contex) {
	}

	public static void onNewIntent(Intent intent) {

	}

	public String init(HashMap<String, String> gameInfo, Activity activity) {
		// Each value goes into NetHander static fields, replacing those from any earlier init.
		NetHander.activity = activity;
		NetHander.key = gameInfo.get("key");
		NetHander.cpId = gameInfo.get("cpId");
		NetHander.gameId = gameInfo.get("gameId");
		NetHander.gameVersion = NetHander.getVersionName();
		NetHander.deviceId = gameInfo.get("deviceId");
		NetHander.userId = gameInfo.get("userId");
		// gameInfo must contain isNetGame; only the exact string "true" enables it.
		if (gameInfo.get("isNetGame").equals("true"))
			NetHander.isNetGame = true;
		else
			NetHander.isNetGame = false;
		// platformId and paywayId come from the net config properties; paywayId is part of the
		// order list key.
		NetHander.bossId = Utils.getNetConfigProperties(NetHander.activity)
				.getProperty("platformId");
		System.out.println("NetHander.bossId:" + NetHander.bossId);
		NetHander.payWay = Utils.getNetConfigProperties(NetHander.activity)
				.getProperty("paywayId");
		NetHander.threeRdUserId = "";
		NetHander.netHander = new NetHander(NetHander.key);
		// The SDK user id is cached under "tvsdk" + cpId + gameId; when absent it is the md5s of
		// the MAC from getLocalMacAddressFromBusybox, a server lookup runs, and a nonempty id is
		// saved.
		NetHander.sdkUserId = NetHander.rms.getString("tvsdk"
				+ NetHander.cpId + NetHander.gameId, 0);
		System.out.println("sdkUserId:" + NetHander.sdkUserId);
		if (NetHander.sdkUserId == null || NetHander.sdkUserId.equals("")) {
			NetHander.sdkUserId = "";
			String mac = NetHander.getLocalMacAddressFromBusybox();
			NetHander.sdkUserId = NetHander.md5s(mac);
			NetHander.netHander.getUserIdFromServer(NetHander.mac);
			if (NetHander.sdkUserId != null && !NetHander.sdkUserId.equals("")) {
				NetHander.rms.put("tvsdk" + NetHander.cpId
						+ NetHander.gameId, NetHander.sdkUserId, 0);
			}
		}
		// A game that passes no userId is given the SDK user id.
		if (NetHander.userId == null || NetHander.userId.equals("")) {
			NetHander.userId = NetHander.sdkUserId;
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", NetHander.sdkUserId);
			jo.put("bossId", NetHander.bossId);
			jo.put("maxPrice", "10000");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		rmsActivity = NetHander.activity;
		return jo.toString();
	}

	public static int[] getKeyCodes() {
		// Seven copies of KEYCODE_BUTTON_A.
		return new int[] { KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_A,
				KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_A,
				KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_A,
				KeyEvent.KEYCODE_BUTTON_A };
	}

}
