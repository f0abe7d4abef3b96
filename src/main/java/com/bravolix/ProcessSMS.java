/*
 * Shows the backup's text messages with a check box each, all checked at start, and a header that
 * counts the checked ones. The static checked array of SmsAdapter is the shared selection: this
 * screen sizes and fills it, and both the adapter's boxes and the reset button change it. Both
 * then refresh the header through showHeader. Continue opens ProcessImport, and once
 * MainMenu.finished is set, this screen closes on resume.
 */
package com.bravolix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Lists the messages of the backup with a check box each, all checked at start. Continue opens
 * ProcessImport.
 */
public class ProcessSMS extends Activity {

	/** 0 while the button offers a reset, 1 while it offers select all. */
	private int reset = 0;
	/**
	 * Static so that SmsAdapter can refresh it through showHeader; it is set in onCreate, which
	 * must run first.
	 */
	static TextView smsHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_sms);
		smsHeader = (TextView) findViewById(R.id.smsHeader);

		// Sized before the adapter is set, because getView reads one flag per message by position.
		SmsAdapter.checked = new boolean[MainMenu.smsRecords.size()];
		Arrays.fill(SmsAdapter.checked, true);
		MainMenu.smsList = (ListView) findViewById(R.id.smsList);
		MainMenu.smsList.setAdapter(new SmsAdapter(this, MainMenu.smsRecords));
		showHeader();

		//banner, a tap opens its link
		ImageView banner = (ImageView) findViewById(R.id.banner);
		banner.setImageDrawable(MainMenu.bannerIMG);
		banner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// bannerURL stays null until the banner is fetched, so an early tap does nothing.
				if (MainMenu.bannerURL == null) return;
				Intent actionview = new Intent(Intent.ACTION_VIEW, Uri.parse(MainMenu.bannerURL));
				actionview.addCategory(Intent.CATEGORY_BROWSABLE);
				startActivity(actionview);
			}
		});

		findViewById(R.id.buttonContinue).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ProcessSMS.this, ProcessImport.class), 0);
			}
		});

		final Button buttonReset = (Button) findViewById(R.id.buttonReset);
		buttonReset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With reset at 0, every flag becomes false and the button then offers select all;
				// the next tap fills every flag with true and sets reset back to 0.
				Arrays.fill(SmsAdapter.checked, reset == 1);
				reset = 1 - reset;
				buttonReset.setText(reset == 0 ? R.string.resetSelection : R.string.selectAll);
				showHeader();
				((SmsAdapter) MainMenu.smsList.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	/** The header reads "<total_sms> N <of> M <selected>", N being the checked messages. */
	static void showHeader() {
		int count = 0;
		for (boolean c : SmsAdapter.checked) {
			if (c)
				count++;
		}
		Resources res = smsHeader.getResources();
		smsHeader.setText(res.getString(R.string.total_sms) + " " + count + " " + res.getString(R.string.of) + " "
				+ MainMenu.smsRecords.size() + " " + res.getString(R.string.selected));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MainMenu.finished == true)
			finish();
	}
}
