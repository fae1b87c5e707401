/*
 * Shows the tvsdk_logo.png asset full screen with no title bar, then closes itself after three
 * seconds.
 */
package com.tordedex.tv.sdk.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;

public class TVSDKShowActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView logo = new ImageView(this);
		try {
			logo.setImageBitmap(BitmapFactory.decodeStream(getAssets().open("tvsdk_logo.png")));
		} catch (IOException e) {
			// If the asset is missing, the view stays empty, but the screen still shows and
			// closes.
			e.printStackTrace();
		}
		setContentView(logo);
		// The view's queue runs finish on the UI thread after 3000 ms.
		logo.postDelayed(this::finish, 3000L);
	}
}
