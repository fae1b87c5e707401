/*
 * Runs one game session through the SDK: init, login, buying a product, listing unfinished orders
 * and closing, printing each answer. Unlike TVSDKClientTest, it does not start the server, so the
 * server must already be listening.
 */
package com.tordedex.tv.sdk;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A game's calls to the SDK, run under Robolectric against the platform server stand-in:
// java stubs/platform/TvSdkServer.java 18090, then mvn -q test -Dtest=Example
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void game() throws Exception {
		TVSDKClient client = new TVSDKClient();
		HashMap<String, String> gameInfo = new HashMap<String, String>();
		gameInfo.put("key", "game-secret");
		gameInfo.put("cpId", "cp1");
		gameInfo.put("gameId", "10001");
		gameInfo.put("isNetGame", "false");
		// init gets the game info and the activity that the SDK then keeps as NetHander.activity.
		String init = client.init(gameInfo, Host.game());
		System.out.println("init: " + init);
		// Host.login starts whatever activity login launched, so its onCreate runs as it would on
		// a device.
		Host.login(client);
		HashMap<String, String> payInfo = new HashMap<String, String>();
		payInfo.put("productId", "gold");
		payInfo.put("orderCode", "game-order-1");
		// The payment uses the userId that init answered, so it goes to the same user.
		payInfo.put("userId", new JSONObject(init).getString("userId"));
		// Host.pay drives the pay screens and returns client.pay's answer.
		System.out.println("pay: " + Host.pay(client, payInfo));
		System.out.println("getUnfinshOrders: " + client.getUnfinshOrders());
		client.close();
		System.out.println("close: signed out");
	}
}
