/*
 * Drives TVSDKClient against the local server, which is started once for the class. Each test gets
 * a fresh client, but the server's users, sessions and orders live in static maps, as do
 * NetHander's fields, so they carry over from one test to the next. init and pay are helpers: pay
 * runs init with no game userId, logs in, and buys one product. Each test checks what the client
 * answers, what it stores, or what the server records.
 */
package com.tordedex.tv.sdk;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.tordedex.tv.sdk.utils.NetHander;
import com.tordedex.tv.sdk.utils.TVSDKShowActivity;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.TvSdkServer;

@RunWith(RobolectricTestRunner.class)
public class TVSDKClientTest {
	TVSDKClient client = new TVSDKClient();

	@BeforeClass
	public static void startServer() throws Exception {
		// The server starts once per class, so its maps are not reset between tests.
		TvSdkServer.start(18090);
	}

	/**
	 * A null userId puts a null value in the map, as if the game had no user of its own.
	 */
	String init(String userId) {
		HashMap<String, String> gameInfo = new HashMap<String, String>();
		gameInfo.put("cpId", "cp1");
		gameInfo.put("gameId", "10001");
		gameInfo.put("userId", userId);
		gameInfo.put("isNetGame", "true");
		return client.init(gameInfo, Host.game());
	}

	String pay(String productId) throws Exception {
		init(null);
		Host.login(client);
		HashMap<String, String> payInfo = new HashMap<String, String>();
		payInfo.put("productId", productId);
		return Host.pay(client, payInfo);
	}

	@Test
	public void initAnswersAndStoresTheServersUserId() throws Exception {
		JSONObject jo = new JSONObject(init(null));
		// The test expects the id the server gave this device's mac, and a bossId of "1".
		assertEquals(TvSdkServer.users.get(NetHander.mac), jo.getString("userId"));
		assertEquals("1", jo.getString("bossId"));
		// The same id is expected in storage under "tvsdkcp110001", index 0.
		assertEquals(jo.getString("userId"), NetHander.rms.getString("tvsdkcp110001", 0));
	}

	@Test
	public void initKeepsTheStoredUserIdAndTheGamesUserId() throws Exception {
		init(null);
		// After the stored value is overwritten, the next init is expected to answer the stored id
		// and not the server's. The game's own "player7" still goes into NetHander.userId.
		NetHander.rms.put("tvsdkcp110001", "stored", 0);
		assertEquals("stored", new JSONObject(init("player7")).getString("userId"));
		assertEquals("player7", NetHander.userId);
	}

	@Test
	public void loginFetchesProductsAndShowsTheLogo() throws Exception {
		init(null);
		assertTrue(Host.login(client) instanceof TVSDKShowActivity);
		// The second product id in the list that login loads is expected to be sword.
		assertEquals("sword", NetHander.productIdList[1]);
	}

	@Test
	public void paidOrderIsReportedAndShownPaid() throws Exception {
		// state is static, so the pay screen answers paid. It is reset in finally so later tests
		// see unpaid even if the assertion fails.
		PayActivity.state = 1;
		try {
			assertEquals("{\"payResult\":\"true\",\"payResultInfo\":\"success\"}", pay("sword"));
		} finally {
			PayActivity.state = 0;
		}
		// These are the extras the SDK is expected to put on the pay screen's intent.
		assertEquals("1200", Host.payIntent.getStringExtra("productPrice"));
		assertEquals("paykey-10001", Host.payIntent.getStringExtra("appPayKey"));
		String serial = Host.payIntent.getStringExtra("appSerialNo");
		// The first listing reports the paid order. The second is expected to be empty, so a
		// listed order is not listed again.
		assertEquals("{\"" + serial + "\":\"paid\"}", client.getUnfinshOrders());
		assertEquals("{}", client.getUnfinshOrders());
	}

	@Test
	public void unpaidOrderIsKeptAndUnknownProductIsRefused() throws Exception {
		// With state 0 the pay screen answers unpaid, and the order stays unfinished.
		assertEquals("{\"payResult\":\"false\",\"payResultInfo\":\"startPay:false\"}", pay("gold"));
		String unpaid = "{\"" + Host.payIntent.getStringExtra("appSerialNo") + "\":\"unpaid\"}";
		assertEquals(unpaid, client.getUnfinshOrders());
		// shield is expected to be refused at toupOrder. No pay screen starts, so payIntent and
		// the unpaid list still come from gold.
		assertEquals("{\"payResult\":\"false\",\"payResultInfo\":\"toupOrder false\"}", pay("shield"));
		assertEquals(unpaid, client.getUnfinshOrders());
	}

	@Test
	public void orderRecordKeepsTwentyDroppingTheOldest() throws Exception {
		init(null);
		// Adds 21 orders, O0 to O20, and expects only the newest 20 to be kept, with O0 dropped.
		for (int i = 0; i <= 20; i++)
			TVSDKClient.addOrder("O" + i);
		JSONArray orders = new JSONArray(TVSDKClient.getCurrentOrders(NetHander.payWay, NetHander.gameId));
		assertEquals(20, orders.length());
		assertEquals("O1", orders.getString(0));
		assertEquals("O20", orders.getString(19));
	}

	@Test
	public void closeSignsOut() throws Exception {
		init(null);
		Host.login(client);
		client.close();
		// After close, the server's online set should no longer hold this user.
		assertFalse(TvSdkServer.online.contains(NetHander.sdkUserId));
	}

	@Test
	public void keyCodesAreSevenButtonA() {
		// Expects seven KEYCODE_BUTTON_A codes in a row.
		int[] codes = new int[7];
		Arrays.fill(codes, KeyEvent.KEYCODE_BUTTON_A);
		assertArrayEquals(codes, TVSDKClient.getKeyCodes());
	}
}
