/*
 * Shows the tutorial layout without a title bar; it holds no other logic.
 */
package com.bravolix;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/** Tells how to make a backup file, copy it to the phone and load it here. */
public class Tutorial extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
	}
}
