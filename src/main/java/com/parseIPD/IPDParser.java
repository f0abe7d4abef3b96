/*
 * Reads the whole IPD file into memory and walks it in order. First come the fixed header text, a
 * version byte, a big-endian database count, a separator and the database names, then records that
 * name their database by index and give their length. Only address book and SMS records are
 * decoded, field by field; other records are skipped by their length. A bad header, a bad index or
 * a read past the end throws, and onCreate turns that into the not-a-backup message.
 */
package com.parseIPD;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bravolix.MainMenu;
import com.bravolix.ProcessContacts;
import com.bravolix.R;
import com.parseIPD.info.Address;
import com.parseIPD.info.Contact;
import com.parseIPD.info.SMS;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the BlackBerry backup (IPD) file whose path comes in the extra named "", keeps its
 * contacts and text messages in MainMenu, stores the contacts in the app's database and opens
 * ProcessContacts. A file that is no backup shows a message and loads nothing.
 */
public class IPDParser extends Activity {

	static final String HEADER = "Inter@ctive Pager Backup/Restore File\n";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		ArrayList<SMS> messages = new ArrayList<SMS>();
		try {
			// parse fills local lists, so a file that fails partway through leaves MainMenu's
			// earlier records in place.
			parse(getIntent().getStringExtra(""), contacts, messages);
		} catch (Exception e) {
			// no IPD header, cut short, or missing: back to the main menu
			e.printStackTrace();
			Toast.makeText(this, R.string.not_backup, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		MainMenu.contactRecords = contacts;
		MainMenu.smsRecords = messages;
		for (Contact contact : contacts)
			MainMenu.BBDataBase.addContact(contact);
		startActivity(new Intent(this, ProcessContacts.class));
		finish();
	}

	private void parse(String path, ArrayList<Contact> contacts, ArrayList<SMS> messages) throws IOException {
		RandomAccessFile file = new RandomAccessFile(path, "r");
		byte[] data = new byte[(int) file.length()];
		file.readFully(data);
		file.close();
		ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

		byte[] header = new byte[HEADER.length()];
		buffer.get(header);
		if (!HEADER.equals(new String(header, "US-ASCII")))
			throw new IOException("no IPD header");
		buffer.get(); // version
		// Read as an unsigned 16-bit count. order changes this buffer itself, so the next line
		// switches back to little-endian for everything after it.
		int databases = buffer.order(ByteOrder.BIG_ENDIAN).getShort() & 0xFFFF;
		buffer.order(ByteOrder.LITTLE_ENDIAN).get(); // separator
		String[] names = new String[databases];
		// Each name is a little-endian length, then the text with its trailing 0x00, which text
		// drops.
		for (int i = 0; i < databases; i++)
			names[i] = text(field(buffer, buffer.getShort() & 0xFFFF), 0);

		while (buffer.hasRemaining()) {
			// An index past the names throws, which ends in the not-a-backup message.
			String name = names[buffer.getShort() & 0xFFFF];
			int length = buffer.getInt();
			// the record ends where its length says; a field that runs past it cuts the file short
			ByteBuffer record = buffer.slice().order(ByteOrder.LITTLE_ENDIAN);
			record.limit(length);
			// Advancing by the declared length skips records of any other database, whatever they
			// hold.
			buffer.position(buffer.position() + length);
			record.position(7); // database version, record handle and unique id
			if (name.equals("Address Book") || name.equals("Address Book - All"))
				contacts.add(readContact(record));
			else if (name.equals("SMS Messages"))
				messages.add(readSMS(record));
		}
	}

	private Contact readContact(ByteBuffer record) throws IOException {
		Contact contact = new Contact();
		HashMap<Byte, String> address = new HashMap<Byte, String>();
		while (record.hasRemaining()) {
			// Each field is an unsigned little-endian length, a type byte, then that many bytes;
			// types not listed below are read and dropped.
			int length = record.getShort() & 0xFFFF;
			byte type = record.get();
			String value = text(field(record, length), 0);
			switch (type) {
			case 1: contact.getEmails().add(value); break;
			case 3: case 6: case 7: case 8: case 9: case 16: case 17: case 18: case 19: case 20:
				// One number per type byte; a second field of the same type replaces the first.
				contact.getPhoneNumbers().put(type, value); break;
			case 32: // first name, then last name
				if (contact.getFirstName() == null)
					contact.setFirstName(value);
				else
					contact.setLastName(value);
				break;
			case 33: contact.setCompany(value); break;
			case 42: contact.setTitle(value); break;
			case 54: contact.setWebPage(value); break;
			case 55: contact.setDesignation(value); break;
			case 64: contact.setNote(value); break;
			case 82: contact.setBirthday(value); break;
			case 83: contact.setAnniversary(value); break;
			case 35: case 36: case 38: case 39: case 40: case 41:
			case 61: case 62: case 69: case 70: case 71: case 72:
				address.put(type, value); break;
			}
		}
		// each address line gets the city, state, postal code and country of its group
		for (byte line : new byte[] { 35, 36, 61, 62 }) {
			if (address.get(line) != null) {
				// Types 35 and 36 take types 38 to 41, and types 61 and 62 take 69 to 72. For
				// example, 35 "1 Main St" with 38 "Springfield" and 41 "USA" gives "1 Main St,
				// Springfield, USA".
				int group = line < 61 ? 38 : 69;
				// The casts are needed because the keys are Byte; an int would box to Integer and
				// never match.
				contact.getAddress().put(line, new Address(address.get(line), address.get((byte) group),
						address.get((byte) (group + 1)), address.get((byte) (group + 2)), address.get((byte) (group + 3))));
			}
		}
		return contact;
	}

	private SMS readSMS(ByteBuffer record) throws IOException {
		SMS sms = new SMS();
		while (record.hasRemaining()) {
			int length = record.getShort() & 0xFFFF;
			byte type = record.get();
			byte[] field = field(record, length);
			if (type == 1) {
				ByteBuffer times = ByteBuffer.wrap(field).order(ByteOrder.LITTLE_ENDIAN);
				// The field must be at least 29 bytes long, or these absolute reads throw.
				sms.setSentDate(times.getLong(13));
				sms.setReceivedDate(times.getLong(21));
			} else if (type == 2) {
				// The number starts after four bytes, so bytes 0,0,0,0 then "+15550001" and 0 give
				// "+15550001".
				sms.setNumber(text(field, 4));
			} else if (type == 4) {
				sms.setText(text(field, 0));
			}
		}
		return sms;
	}

	private static byte[] field(ByteBuffer buffer, int length) {
		byte[] field = new byte[length];
		buffer.get(field);
		return field;
	}

	/** UTF-8 text from offset on; a trailing 0x00 is not part of it. */
	private static String text(byte[] field, int offset) throws IOException {
		int end = field.length;
		// Drops only one trailing 0x00, so "Ana" followed by 0x00 gives "Ana".
		if (end > offset && field[end - 1] == 0)
			end--;
		return new String(field, offset, end - offset, "UTF-8");
	}
}
