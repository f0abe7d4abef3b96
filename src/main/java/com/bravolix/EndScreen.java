/*
 * Shows that the import is done and sets MainMenu.finished at creation, so screens that check the
 * flag finish when resumed; Close finishes only this screen.
 */
package com.bravolix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Tells that the import is done. It sets MainMenu.finished, so the screens behind it close on
 * resume back to MainMenu.
 */
public class EndScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.end_screen);
		MainMenu.finished = true;

		findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
