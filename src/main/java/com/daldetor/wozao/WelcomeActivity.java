/*
 * First-launch screen. On creation it writes "1" under isfirstcomming in the "appdata"
 * preferences, which LoadActivity reads to skip this screen later. Tapping the image swaps in the
 * welcomebg2 picture and starts a thread that sleeps three seconds before posting 291. The handler
 * then opens MainActivity on the main thread and finishes.
 */
package com.daldetor.wozao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

public class WelcomeActivity extends Activity {
	private ImageView imageview;
	private Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		super.onCreate(savedInstanceState);
		SharedPreferences mPreferences = getSharedPreferences("appdata",MODE_PRIVATE);
		Editor edit = mPreferences.edit();
		edit.putString("isfirstcomming", "1");
		// commit() writes synchronously, so the flag is stored before the user can tap or leave.
		edit.commit();
		imageview = findViewById(R.id.welcome_image);
		// Decoded once here, so each tap only has to set an already-loaded bitmap.
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.welcomebg2);
		imageview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageview.setImageBitmap(bitmap);
				new Thread(new Runnable() {		
					@Override
					public void run() {
							try {
								Thread.sleep(3000);
								// Sent only if the sleep was not interrupted. Each tap starts
								// another thread, but only the first message opens the main screen.
								handler.sendEmptyMessage(291);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
					}
				}).start();
			}
		});
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The isFinishing() check drops any message that arrives after finish() has been
			// called.
			if(msg.what==291 && !isFinishing()){
				Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
		};
		
	};
}
