/*
 * Shows the main layout without a title bar and makes the activity itself the listener for its two
 * controls, so a tap starts the long-picture editor or the movie-frame editor.
 */
package com.daldetor.wozao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

/**
 * Main screen: one control for each editor.
 */
public class MainActivity extends Activity implements OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.main_long).setOnClickListener(this);
		findViewById(R.id.main_movie).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Only these two ids start an editor; any other view falls to default and does nothing.
		switch (v.getId()) {
		case R.id.main_long:
			startActivity(new Intent(this, LongActivity.class));
			break;
		case R.id.main_movie:
			startActivity(new Intent(this, MovieActivity.class));
			break;
		default:
			break;
		}
	}
}
