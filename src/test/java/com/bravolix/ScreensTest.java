/*
 * Drives the import screens under Robolectric from a generated sample backup. Each test checks
 * what a list shows, how its check boxes and reset button change the selection held in the static
 * ContactsAdapter.checked and SmsAdapter.checked arrays, and which screen Continue opens. Import
 * tests register recording or rejecting content providers for the contacts and sms authorities
 * before the flow starts, then inspect what was written. The last test checks how the paused
 * screens react on resume once EndScreen has set MainMenu.finished.
 */
package com.bravolix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Gives each test a fresh folder for backup.ipd, deleted after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set as a side effect of contacts(), so a test can later pause and resume the main menu that
	 * began its flow.
	 */
	ActivityController<MainMenu> main;

	/** The sample backup loaded as the app does it: MainMenu, Load file, IPDParser, ProcessContacts. */
	private ActivityController<ProcessContacts> contacts() throws Exception {
		main = Flow.mainMenu();
		// The sample backup is written to the temporary file and loaded from the main menu;
		// Flow.next then takes the screen that the loaded screen opens, which callers treat as
		// ProcessContacts.
		return Flow.next(Flow.load(main.get(), IpdFile.sample().write(folder.newFile("backup.ipd"))).get());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void contactsListCountsTheCheckedContacts() throws Exception {
		ProcessContacts screen = contacts().get();
		assertEquals("Contacts: 2 of 2 selected", text(screen, R.id.contactsHeader));
		ExpandableListView list = screen.findViewById(R.id.contactList);
		// Idling the main looper runs queued UI work so the list rows exist before getChildAt
		// reads them.
		shadowOf(Looper.getMainLooper()).idle();
		// The row text is the index, then the name and the company with no separator between them.
		assertEquals("0) Ana SilvaAcme", ((TextView) list.getChildAt(0).findViewById(R.id.rowText)).getText().toString());
		// Children 1 and 2 of group 0 list phone numbers and emails, each joined with " | ".
		assertEquals("Phone numbers: +15550001 | +15550002", list.getExpandableListAdapter().getChild(0, 1));
		assertEquals("Emails: ana@acme.example | ana@home.example", list.getExpandableListAdapter().getChild(0, 2));

		// Unchecking the second contact's box changes the shared static array at once, and the
		// header drops to 1 of 2.
		list.getChildAt(1).findViewById(R.id.rowCheck).performClick();
		assertArrayEquals(new boolean[] { true, false }, ContactsAdapter.checked);
		assertEquals("Contacts: 1 of 2 selected", text(screen, R.id.contactsHeader));

		Button reset = screen.findViewById(R.id.buttonReset);
		// With any box checked, reset clears all and relabels itself Select all; a second click
		// checks every row.
		reset.performClick();
		assertArrayEquals(new boolean[] { false, false }, ContactsAdapter.checked);
		assertEquals("Contacts: 0 of 2 selected", text(screen, R.id.contactsHeader));
		assertEquals("Select all", reset.getText().toString());
		reset.performClick();
		assertArrayEquals(new boolean[] { true, true }, ContactsAdapter.checked);
		assertEquals("Contacts: 2 of 2 selected", text(screen, R.id.contactsHeader));

		screen.findViewById(R.id.buttonContinue).performClick();
		assertEquals(ProcessSMS.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void smsListCountsTheCheckedMessages() throws Exception {
		ProcessContacts contacts = contacts().get();
		contacts.findViewById(R.id.buttonContinue).performClick();
		ProcessSMS screen = Flow.<ProcessSMS>next(contacts).get();
		assertEquals("Messages: 2 of 2 selected", text(screen, R.id.smsHeader));
		ListView list = screen.findViewById(R.id.smsList);
		shadowOf(Looper.getMainLooper()).idle();
		String row = ((TextView) list.getChildAt(0).findViewById(R.id.rowText)).getText().toString();
		// Only the start and end are compared; whatever the row shows between the number and the
		// message text is left unchecked.
		assertTrue(row, row.startsWith("+15550001") && row.endsWith("\nHello Ana"));

		list.getChildAt(0).findViewById(R.id.rowCheck).performClick();
		assertArrayEquals(new boolean[] { false, true }, SmsAdapter.checked);
		assertEquals("Messages: 1 of 2 selected", text(screen, R.id.smsHeader));

		Button reset = screen.findViewById(R.id.buttonReset);
		reset.performClick();
		assertArrayEquals(new boolean[] { false, false }, SmsAdapter.checked);
		assertEquals("Messages: 0 of 2 selected", text(screen, R.id.smsHeader));
		reset.performClick();
		assertArrayEquals(new boolean[] { true, true }, SmsAdapter.checked);
		// After select all, the label is back to Reset selection, so it names the action of the
		// next click.
		assertEquals("Reset selection", reset.getText().toString());

		screen.findViewById(R.id.buttonContinue).performClick();
		assertEquals(ProcessImport.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void importWritesTheCheckedContactsAndMessagesThenOpensEndScreen() throws Exception {
		// Both recording providers are registered before the flow starts, so the import's inserts
		// under the contacts and sms authorities land in them.
		Flow.RecordingProvider contactsStore = Robolectric.setupContentProvider(Flow.RecordingProvider.class, ContactsContract.AUTHORITY);
		Flow.RecordingProvider smsStore = Robolectric.setupContentProvider(Flow.RecordingProvider.class, "sms");
		ProcessContacts contacts = contacts().get();
		// Clearing the second contact's first name checks that a missing part is not written into
		// its name row.
		MainMenu.contactRecords.get(1).setFirstName(null);
		contacts.findViewById(R.id.buttonContinue).performClick();
		ProcessSMS sms = Flow.<ProcessSMS>next(contacts).get();
		// Idling lets the SMS rows exist; the click then unchecks the second message, leaving one
		// to import.
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) sms.findViewById(R.id.smsList)).getChildAt(1).findViewById(R.id.rowCheck).performClick();
		sms.findViewById(R.id.buttonContinue).performClick();
		ProcessImport screen = Flow.<ProcessImport>next(sms).get();
		// Polls every 100 ms, for at most about 10 s, until the import screen finishes, then idles
		// so UI work posted meanwhile runs.
		for (int wait = 0; !screen.isFinishing() && wait < 100; wait++)
			Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();

		ArrayList<String> rows = new ArrayList<String>();
		// Each row becomes MIME type, data1 and data2; a missing value is concatenated as the text
		// null.
		for (ContentValues row : contactsStore.rows)
			rows.add(row.getAsString(ContactsContract.Data.MIMETYPE) + " " + row.getAsString("data1") + " " + row.getAsString("data2"));
		assertEquals(2, contactsStore.uris.stream().filter(u -> u.equals(ContactsContract.RawContacts.CONTENT_URI)).count());
		assertTrue(rows.toString(), rows.contains(StructuredName.CONTENT_ITEM_TYPE + " Ana Silva null"));
		// For a name row data1 is the display name: with the first name cleared it holds Costa
		// alone, and data2 stays unset.
		assertTrue(rows.toString(), rows.contains(StructuredName.CONTENT_ITEM_TYPE + " Costa null"));
		assertTrue(rows.toString(), rows.contains(Phone.CONTENT_ITEM_TYPE + " +15550001 " + Phone.TYPE_MOBILE));
		assertTrue(rows.toString(), rows.contains(Phone.CONTENT_ITEM_TYPE + " +15550003 " + Phone.TYPE_HOME));
		// The postal row is matched by its street value, which holds the full address, and by its
		// work type.
		assertTrue(contactsStore.rows.stream().anyMatch(row -> "1 Main St, Springfield, USA".equals(row.getAsString(StructuredPostal.STREET))
				&& row.getAsInteger(StructuredPostal.TYPE) == StructuredPostal.TYPE_WORK));

		assertEquals("[content://sms/inbox]", smsStore.uris.toString());
		ContentValues message = smsStore.rows.get(0);
		assertEquals("+15550001 Hello Ana 1000000001000", message.getAsString("address") + " " + message.getAsString("body") + " " + message.getAsLong("date"));

		assertTrue(text(screen, R.id.logText).contains("Finished"));
		assertEquals(EndScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** Stands in for a contacts store that rejects every batch. */
	public static class RejectingProvider extends Flow.RecordingProvider {
		/**
		 * Every batch throws, so each contact applyBatch call made by the import fails.
		 */
		@Override
		public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
			throw new OperationApplicationException("rejected");
		}
	}

	@Test
	public void aRejectedContactBatchIsLoggedAndEndScreenIsNotOpened() throws Exception {
		Robolectric.setupContentProvider(RejectingProvider.class, ContactsContract.AUTHORITY);
		Flow.RecordingProvider smsStore = Robolectric.setupContentProvider(Flow.RecordingProvider.class, "sms");
		ProcessContacts contacts = contacts().get();
		contacts.findViewById(R.id.buttonContinue).performClick();
		ProcessSMS sms = Flow.<ProcessSMS>next(contacts).get();
		sms.findViewById(R.id.buttonContinue).performClick();
		ProcessImport screen = Flow.<ProcessImport>next(sms).get();
		// This wait idles the main looper on every pass, so updates posted to the log can show
		// while it polls, for at most about 10 s.
		for (int wait = 0; !text(screen, R.id.logText).startsWith("Some contacts could not be imported.") && wait < 100; wait++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertTrue(text(screen, R.id.logText).startsWith("Some contacts could not be imported."));
		// Both messages are still written, so a failed contact batch does not stop the SMS import.
		assertEquals(2, smsStore.rows.size());
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void endScreenClosesTheFlowBackToMainMenu() throws Exception {
		ActivityController<ProcessContacts> contacts = contacts();
		contacts.get().findViewById(R.id.buttonContinue).performClick();
		ActivityController<ProcessSMS> sms = Flow.next(contacts.get());
		// Pausing the stack lets each screen be resumed later, which is when the test checks
		// whether it finished.
		main.pause();
		contacts.pause();
		sms.pause();
		// EndScreen is started straight from the SMS screen with a plain intent, so no import
		// runs.
		EndScreen end = Flow.<EndScreen>start(new Intent(sms.get(), EndScreen.class)).get();
		assertTrue(MainMenu.finished);
		end.findViewById(R.id.buttonClose).performClick();
		assertTrue(end.isFinishing());

		// Screens are resumed top first: the two process screens finish while the flag is still
		// set, and MainMenu, resumed last, stays open and clears it.
		sms.resume();
		assertTrue(sms.get().isFinishing());
		contacts.resume();
		assertTrue(contacts.get().isFinishing());
		main.resume();
		assertFalse(main.get().isFinishing());
		assertFalse(MainMenu.finished);
	}
}
