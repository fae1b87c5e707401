// Stand-in for the third-party pay screen, which can't be had here: it answers unpaid (state 0);
// only a test's own call sets state 1 (paid).
package com.tordedex.tv.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	public static int state = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("PayActivity:" + getIntent().getExtras());
		setResult(RESULT_OK, new Intent().putExtra("state", state));
		finish();
	}
}
