/*
 * Tests IPDParser end to end: a backup written by IpdFile is loaded through MainMenu as a user
 * would load it. The test then checks the parsed objects in MainMenu, the rows in the app's
 * database and the next screen. Broken files must end in the not-a-backup message with nothing
 * loaded. Odd field types, shared address parts and skipped records are checked against the
 * parser's rules.
 */
package com.bravolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.parseIPD.info.Contact;
import com.parseIPD.info.SMS;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IPDParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Joins the first column of every row with ';' after each value, for example "Ana;Bruno;"; no
	 * rows give an empty string.
	 */
	private static String rows(SQLiteDatabase db, String sql) {
		Cursor cursor = db.rawQuery(sql, null);
		String rows = "";
		while (cursor.moveToNext())
			rows += cursor.getString(0) + ";";
		cursor.close();
		return rows;
	}

	@Test
	public void readsTheBackupStoresItsContactsAndOpensProcessContacts() throws Exception {
		MainMenu main = Flow.mainMenu().get();
		// left in target/ for the README's start command
		Activity parser = Flow.load(main, IpdFile.sample().write(new File("target/sample.ipd"))).get();

		// The sample's Tasks record is skipped, which leaves its two address book records.
		assertEquals(2, MainMenu.contactRecords.size());
		Contact ana = MainMenu.contactRecords.get(0);
		// The first type-32 field becomes the first name and the second becomes the last name.
		assertEquals("Ana Silva Acme Engineer", ana.getFirstName() + " " + ana.getLastName() + " " + ana.getCompany() + " " + ana.getTitle());
		assertNull(ana.getMiddleName());
		assertEquals("+15550001", ana.getPhoneNumbers().get((byte) 8));
		assertEquals("+15550002", ana.getPhoneNumbers().get((byte) 6));
		assertEquals(Arrays.asList("ana@acme.example", "ana@home.example"), ana.getEmails());
		// Types 38 and 41 fill city and country; 39 and 40 are absent, so they are left out of the
		// text.
		assertEquals("1 Main St, Springfield, USA", ana.getAddress().get((byte) 35).toString());
		assertEquals("Bruno", MainMenu.contactRecords.get(1).getFirstName());

		assertEquals(2, MainMenu.smsRecords.size());
		SMS sent = MainMenu.smsRecords.get(0);
		assertEquals("+15550001 Hello Ana", sent.getNumber() + " " + sent.getText());
		// The dates come from offsets 13 and 21 of the metadata field written by smsMeta.
		assertEquals(1000000000000L, sent.getSentDate());
		assertEquals(1000000001000L, sent.getReceivedDate());
		assertEquals("Hi from Bruno", MainMenu.smsRecords.get(1).getText());

		SQLiteDatabase db = MainMenu.BBDataBase.getReadableDatabase();
		assertEquals("Ana;Bruno;", rows(db, "SELECT firstName FROM Contacts ORDER BY ID"));
		assertEquals("ana@acme.example;ana@home.example;", rows(db, "SELECT email FROM Emails"));
		assertEquals("1 Main St, Springfield, USA;", rows(db, "SELECT address FROM address"));

		// The parser always finishes itself, and on success it first starts ProcessContacts.
		assertTrue(parser.isFinishing());
		assertEquals(ProcessContacts.class.getName(), shadowOf(parser).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFileThatIsNoBackupGivesAMessageAndLoadsNothing() throws Exception {
		MainMenu main = Flow.mainMenu().get();
		byte[] sample = IpdFile.sample().bytes();
		byte[] noHeader = sample.clone();
		// Breaks the header text, so the first check fails.
		noHeader[0] = 'X';
		// a field that runs past the end of its record
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Seven bytes for the record head, then a field that declares 50 bytes but has only four
		// after its type byte.
		body.writeBytes(new byte[7]);
		body.writeBytes(IpdFile.le(2, 50));
		body.writeBytes(new byte[] { 32, 'A', 'n', 'a', 0 });
		// Database 0 is the only name, "Address Book", so the parser reads the field and runs out
		// of bytes.
		byte[] longField = new IpdFile("Address Book").raw(0, body.toByteArray()).bytes();
		// Cutting three bytes makes the last record's length run past the file; null leaves the
		// file deleted, so it cannot be opened.
		byte[][] files = { noHeader, Arrays.copyOf(sample, sample.length - 3), longField, null };

		// The lists from the earlier load; each bad file must leave these same objects in
		// MainMenu.
		ArrayList<Contact> contacts = MainMenu.contactRecords;
		ArrayList<SMS> messages = MainMenu.smsRecords;
		for (byte[] bytes : files) {
			File file = new File(folder.getRoot(), "backup.ipd");
			file.delete();
			if (bytes != null) {
				FileOutputStream out = new FileOutputStream(file);
				out.write(bytes);
				out.close();
			}
			Activity parser = Flow.load(main, file).get();
			assertEquals(main.getString(R.string.not_backup), ShadowToast.getTextOfLatestToast());
			assertTrue(parser.isFinishing());
			assertNull(shadowOf(parser).getNextStartedActivity());
			assertSame(contacts, MainMenu.contactRecords);
			assertSame(messages, MainMenu.smsRecords);
			// Cleared so that the next file's toast is checked on its own.
			ShadowToast.reset();
		}
	}

	@Test
	public void fieldTypesAndRecordLengths() throws Exception {
		MainMenu main = Flow.mainMenu().get();
		byte[] notFields = new byte[20];
		Arrays.fill(notFields, (byte) 0xFF);
		// Index 0 is SMS, 1 is the address book under its other name, and 2 is a database the
		// parser ignores.
		File file = new IpdFile("SMS Messages", "Address Book - All", "Memos")
				.record(1, 55, "Dr.", 32, "Carla", 32, "Dias", 9, "+15550009", 3, "+15550003", 99, "skipped",
						61, "2 Home Rd", 62, "Flat 3", 70, "CA", 71, "90210", 36, "Suite 9",
						54, "carla.example", 64, "A note", 82, "1980-01-02", 83, "2005-06-07")
				// another database's record is skipped by its length, whatever it holds
				.raw(2, notFields)
				.record(0, 4, "Text only")
				.write(folder.newFile("rules.ipd"));
		Flow.load(main, file);

		assertEquals(1, MainMenu.contactRecords.size());
		Contact carla = MainMenu.contactRecords.get(0);
		// Type 55 fills designation, the two 32s fill first and last name, and type 99 is read and
		// dropped.
		assertEquals("Dr. Carla Dias", carla.getDesignation() + " " + carla.getFirstName() + " " + carla.getLastName());
		assertEquals(2, carla.getPhoneNumbers().size());
		assertEquals("+15550009", carla.getPhoneNumbers().get((byte) 9));
		assertEquals("+15550003", carla.getPhoneNumbers().get((byte) 3));
		assertEquals(3, carla.getAddress().size());
		// Types 61 and 62 both take state 70 and postal code 71 from their shared group; type 36
		// has no group parts, so it stands alone.
		assertEquals("2 Home Rd, CA, 90210", carla.getAddress().get((byte) 61).toString());
		assertEquals("Flat 3, CA, 90210", carla.getAddress().get((byte) 62).toString());
		assertEquals("Suite 9", carla.getAddress().get((byte) 36).toString());
		assertEquals("carla.example|A note|1980-01-02|2005-06-07",
				carla.getWebPage() + "|" + carla.getNote() + "|" + carla.getBirthday() + "|" + carla.getAnniversary());

		// a row each in the app's own database
		SQLiteDatabase db = MainMenu.BBDataBase.getReadableDatabase();
		assertEquals("+15550003;+15550009;", rows(db, "SELECT number FROM phoneNumbers ORDER BY number"));
		assertEquals("2 Home Rd, CA, 90210;Flat 3, CA, 90210;Suite 9;", rows(db, "SELECT address FROM address ORDER BY address"));

		// The SMS record holds only a text field, so its number stays null.
		assertEquals(1, MainMenu.smsRecords.size());
		assertEquals("Text only", MainMenu.smsRecords.get(0).getText());
		assertNull(MainMenu.smsRecords.get(0).getNumber());
	}
}
