/*
 * Finds each started activity in Robolectric's record of startActivity calls and builds it by its
 * class name. pay runs client.pay on a second thread so that this thread can start the activities
 * it launches while that call is still running.
 */
package com.tordedex.tv.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tordedex.tv.sdk.utils.NetHander;

import java.util.HashMap;

import org.robolectric.Robolectric;

// Android's part under Robolectric: starts the activities the SDK starts, hands PayActivity's result back.
public class Host {
	public static Intent payIntent;

	public static Activity game() {
		// setup() runs create, start and resume, so the activity is in the state the SDK expects.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	static Activity start(Intent intent) throws Exception {
		// A null intent or a class that is not an Activity throws here.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	public static Activity login(TVSDKClient client) throws Exception {
		client.login();
		// The tests expect this to be the logo screen.
		return start(shadowOf(NetHander.activity).getNextStartedActivity());
	}

	public static String pay(TVSDKClient client, HashMap<String, String> payInfo) throws Exception {
		// The one-slot array lets the lambda hand back its result.
		String[] ret = new String[1];
		Thread game = new Thread(() -> ret[0] = client.pay(payInfo));
		game.start();
		Intent intent = null;
		// Polls every 10 ms until an activity is started or the pay thread ends. For a refused
		// product no activity starts, so intent stays null.
		while (game.isAlive() && (intent = shadowOf(NetHander.activity).getNextStartedActivity()) == null)
			Thread.sleep(10L);
		if (intent != null) {
			Activity startPay = start(intent);
			// This is the pay screen started by the first activity. It is kept so tests can read
			// its extras.
			payIntent = shadowOf(startPay).getNextStartedActivity();
			Activity pay = start(payIntent);
			// Hands the pay screen's result code and intent to startPay, as the system would after
			// it finishes.
			shadowOf(startPay).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		}
		// join makes sure ret[0] is read only after the pay thread has written it.
		game.join();
		return ret[0];
	}
}
