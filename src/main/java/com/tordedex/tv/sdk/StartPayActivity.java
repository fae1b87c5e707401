/*
 * Runs one payment round in a full-screen activity with no title bar. onCreate posts one message
 * to its own handler, which starts PayActivity for a result, using product, price, order code, key
 * and notify URL from NetHander static fields. The outcome is written into the static jo as
 * payResult and payResultInfo. isEnd is then raised so that a thread polling it can read jo and
 * finish this activity through the static activity reference.
 */
package com.tordedex.tv.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.tordedex.tv.sdk.utils.NetHander;

import org.json.JSONException;
import org.json.JSONObject;

public class StartPayActivity extends Activity{
	public static Activity activity;
	/**
	 * Volatile because another thread polls it; it is set only after jo holds the result.
	 */
	public static volatile boolean isEnd;
	/**
	 * Must be created before this activity starts, since onActivityResult writes into it without a
	 * null check.
	 */
	public static JSONObject jo;
	public static Handler messageHandler;
	public boolean isPlay=false;
	public static final int STAGE_TOPUP = 111;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity=this;
		messageHandler = new MessageHandler();
		isPlay=true;
		Message msg_t=Message.obtain();
		msg_t.what=STAGE_TOPUP;
		messageHandler.sendMessage(msg_t);
	}

	@Override
	protected void onActivityResult(int requestCode, int result, Intent data) {
		System.out.println("onActivityResult---:"+requestCode+"|"+result);
		boolean isSuccess=false;
		// Success needs request code 0, RESULT_OK and a nonzero state extra; a cancel, another
		// code or state 0 all report fail.
		if (requestCode == 0 && result == RESULT_OK) {
			int state = data.getIntExtra("state", 0);
			System.out.println("state:"+state);
			if(state==0){
				isSuccess=false;
			}else{
				isSuccess=true;
			}
		}
		if (isSuccess) {
			try {
				jo.put("payResult", "true");
				jo.put("payResultInfo", "success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println("支付成功");
		}else{
			try {
				jo.put("payResult", "false");
				jo.put("payResultInfo", "fail");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println("支付失败");
		}
		isEnd=true;
	}
	class MessageHandler extends Handler {
		public MessageHandler() {
		}
		@Override
		public void handleMessage(Message msg) {
			if (isPlay) {
				switch (msg.what) {
				case STAGE_TOPUP: {
					Intent payIntent = new Intent(activity, PayActivity.class);
					payIntent.putExtra("productName", NetHander.productName);
					payIntent.putExtra("productCount", "1");
					payIntent.putExtra("productPrice",  NetHander.threeRdprice+"");
					payIntent.putExtra("appSerialNo", NetHander.threeRdOrderCode);
					payIntent.putExtra("appPayKey",  NetHander.threeRdCpId[0]);
					payIntent.putExtra("noticeUrl", NetHander.sdkNotifyUrl);
					payIntent.putExtra("huan", false);
					System.out.println("NetHander.sdkNotifyUrl:"+NetHander.sdkNotifyUrl);
					startActivityForResult(payIntent, 0);
				}
					break;
				default:
					break;
				}
				// Cleared after the first message, so later messages start nothing more.
				isPlay=false;
			}
		}
	}
}
