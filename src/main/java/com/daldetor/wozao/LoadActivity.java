/*
 * Splash screen that reads the isfirstcomming flag from the private "appdata" preferences and,
 * after a one-second sleep on a worker thread, opens either the welcome screen (flag missing or
 * "0") or the main screen. The worker only posts a message code. The Handler performs the
 * navigation on the main thread.
 */
package com.daldetor.wozao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

public class LoadActivity extends Activity {
	private SharedPreferences mPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_load);
		super.onCreate(savedInstanceState);
		mPreferences = getSharedPreferences("appdata",MODE_PRIVATE);
		// WelcomeActivity stores "1" under this key, so the default "0" applies only until the
		// welcome screen has been shown once.
		String isFirstComming = mPreferences.getString("isfirstcomming", "0");
		System.out.println("isfist:"+isFirstComming);
		// First launch goes to the welcome screen, later launches straight to the main screen
		if(isFirstComming.equals("0")){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(291);
				}
			}).start();
				
			
		}else{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(292);
				}
			}).start();
		}
	}
	/**
	 * Built when the activity is constructed, on the main thread, so messages run there; 291 opens
	 * WelcomeActivity, 292 opens MainActivity, and each finishes this activity so Back does not
	 * return to the splash.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291:
				Intent intent = new Intent(LoadActivity.this,WelcomeActivity.class);
				startActivity(intent);
				finish();
				break;
			case 292:
				Intent intentmain = new Intent(LoadActivity.this,MainActivity.class);
				startActivity(intentmain);
				finish();
				break;
			default:
				break;
		}
		};
	};
}
