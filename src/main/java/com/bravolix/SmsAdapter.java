/*
 * Binds one row per message of ProcessSMS, reusing the contact row layout, and keeps each check
 * box in step with the shared checked array.
 */
package com.bravolix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.parseIPD.info.SMS;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the messages of ProcessSMS: number, sent date and text, with a check box each. checked
 * holds one flag per message; ProcessSMS sets it and ProcessImport reads it.
 */
public class SmsAdapter extends BaseAdapter {

	/**
	 * Indexed by list position; it must hold one flag per message before the first getView.
	 */
	public static boolean[] checked;
	private ArrayList<SMS> messages;
	private LayoutInflater inflater;

	public SmsAdapter(Context context, ArrayList<SMS> messages) {
		this.messages = messages;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null)
			view = inflater.inflate(R.layout.contact_row, parent, false);
		// The row text is the number, two spaces and the sent date in the default locale's
		// date-time format, then the text on a new line; a message without a metadata field shows
		// the date for 0 ms.
		SMS sms = messages.get(position);
		((TextView) view.findViewById(R.id.rowText)).setText(sms.getNumber() + "  "
				+ DateFormat.getDateTimeInstance().format(new Date(sms.getSentDate())) + "\n" + sms.getText());
		CheckBox box = (CheckBox) view.findViewById(R.id.rowCheck);
		// Restored on every bind, because a recycled view still carries the last row's state.
		box.setChecked(checked[position]);
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checked[position] = ((CheckBox) v).isChecked();
				ProcessSMS.showHeader();
			}
		});
		return view;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
