/*
 * Imports the contact and SMS records picked on earlier screens into the device's contacts and SMS
 * providers, and shows progress while it runs. onCreate stores the views in static fields and
 * starts one worker thread. That thread reads the shared selection arrays and record lists, builds
 * provider operations and applies them, then reports each step through setHandler. setHandler
 * wraps each report in a Message for the static mHandler, which updates the status line, the log
 * and the progress bar. Contacts fill the bar from 0 to 50, SMS from 50 to 100, and a final
 * "finished" report opens EndScreen.
 */
package com.bravolix;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Screen that imports the selected contacts and SMS records into the device providers on a
 * background thread and shows progress and a running log. When the work ends it opens EndScreen
 * and closes itself, unless a contact batch was rejected: then the log says so and it stays.
 */
public class ProcessImport extends Activity {

	/**
	 * Log shown on screen, with the newest entry first and entries joined by "<br/>" so
	 * Html.fromHtml renders one per line. It is static and outlives the activity, so onCreate
	 * clears it before each run.
	 */
	public static String totalLog = "";
	/**
	 * The views are static so the static mHandler can reach them without an activity reference.
	 * onCreate assigns them before starting the worker, so they are set before the first message
	 * is handled.
	 */
	public static ProgressBar mProgress;
	public static TextView logText;
	public static TextView statusText;

	/**
	 * Runs on the looper of the thread that created it and applies the worker's reports there.
	 * Each message's Bundle carries one key from setHandler, and only the three keys read below
	 * have any effect. A "finished" message is sent too but changes nothing here.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String ST = bundle.getString("statusText");
			String LT = bundle.getString("logText");
			String MP = bundle.getString("progressBar");

			// A message that lacks this key gives null and is skipped, so a log-only or
			// progress-only message leaves the status line as it was.
			if (ST != "" && ST != null) {
				statusText.setText(ST);
			}
			if (LT != "" && LT != null) {
				// New text goes in front of the old log. With log "A" and new entry "B", the log
				// becomes "B<br/>A" and renders as B above A.
				totalLog = LT + "<br/>" + totalLog;
				logText.setText(Html.fromHtml(totalLog));
			}
			if (MP != "" && MP != null) {
				// The progress value travels as a decimal string, so it is parsed back to an int
				// here. Text that is not a number would throw NumberFormatException on this
				// thread.
				mProgress.setProgress(Integer.parseInt(MP));
			}

		}

	};

	/**
	 * Resets the screen, then starts the import thread at once, so the import begins every time
	 * this activity is created. The banner is wired up after the thread starts and runs alongside
	 * it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// Android accepts window features only before content is added, so this call must stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_import);

		mProgress = (ProgressBar) findViewById(R.id.progressBar);
		statusText = (TextView) findViewById(R.id.statusText);
		logText = (TextView) findViewById(R.id.logText);
		mProgress.setVisibility(1);
		mProgress.setProgress(0);
		logText.setText("");
		// Clears a log left over from an earlier run, because the static field keeps its text
		// across activity instances.
		totalLog = "";
		statusText.setText(getResources().getString(R.string.start_process));

		// Import contacts and SMS in the background
		new Thread(new Runnable() {

			// Imports contacts first, then SMS, then sends the end reports. Any exception not
			// caught inside is caught at the bottom, which prints it and ends the thread with no
			// end reports, so the screen stays open.
			public void run() {
				try {
					boolean[] checked;
					int items = 0;
					// Set only when a contact batch is rejected. SMS inserts never set it.
					boolean failed = false;

					// Selection flags for the contact list. A null array skips the whole contact
					// stage, and the progress bar then jumps straight to the SMS range.
					checked = ContactsAdapter.checked;
					if (checked != null) {

						int contactsSize = MainMenu.contactRecords.size();
						// Contacts are inserted in batches of about a tenth of the list
						int counter = contactsSize / 10;
						if (counter < 1) {
							counter = 1;
						}

						// Batch count minus one, from integer division before widening to double.
						// With 25 contacts, counter = 2 and lista = 12.0. With 0 contacts, counter
						// is raised to 1 and lista becomes 0, then is raised here to 1.
						double lista = contactsSize / counter;

						if (lista < 1) {
							lista = 1;
						}

						setHandler("statusText", getResources().getString(
								R.string.importing_contacts));

						// Counts only the ticked entries, for the log line. The batches below
						// still walk every record index.
						for (int z = 0; z < checked.length; z++) {
							if (checked[z]) {
								items += 1;
							}
						}

						setHandler("logText", "(0%) <b>"
								+ getResources().getString(R.string.importing)
								+ " " + items + " "
								+ getResources().getString(R.string.contacts)
								+ "</b>");

						// Runs lista + 1 times, so the last batch catches the remainder. With 25
						// contacts there are 13 passes, and pass 12 covers index 24. With 100
						// contacts the eleventh pass starts at 100 and applies an empty batch.
						for (int l = 0; l < (lista + 1); l++) {

							ArrayList<ContentProviderOperation> contactProcess = new ArrayList<ContentProviderOperation>();

							// Scales the pass number into 0–50. With lista = 12.0, pass 3 gives
							// (int) (4.1666 × 3) = 12 and pass 12 gives 50. The value is sent
							// before the batch runs, so it shows work started rather than work
							// done.
							int porcentaje = (int) ((50 / lista) * l);
							setHandler("progressBar", Integer
									.toString(porcentaje));

							int max = 0;

							// End of this batch, capped at the list size. With counter 2 and 25
							// contacts, pass 11 gives max 24 and pass 12 gives 25.
							if ((counter + (l * counter)) < contactsSize) {
								max = counter + (l * counter);
							} else {
								max = contactsSize;
							}

							// checked must hold an entry for every index of
							// MainMenu.contactRecords, because it is read with the record index i.
							for (int i = l * counter; i < max; i++) {

								String fullName = null;

								if (checked[i]) {
									// Position that this contact's raw-contact insert takes in the
									// current batch. Every data row below points back to it, so
									// the provider fills in the new raw contact's id when the
									// batch runs. A contact's rows therefore must all sit in the
									// same batch as its raw-contact insert.
									int rawContactInsertIndex = contactProcess
											.size();

									// The raw contact is added before the name is checked, so a
									// record with no name still gets an empty raw contact with no
									// data rows.
									contactProcess
											.add(ContentProviderOperation
													.newInsert(
															ContactsContract.RawContacts.CONTENT_URI)
													.withValue(
															ContactsContract.RawContacts.ACCOUNT_TYPE,
															null)
													.withValue(
															ContactsContract.RawContacts.ACCOUNT_NAME,
															null).build());

									// Joins the name parts that are present with single spaces.
									// With first null, middle "Ann" and last "Lee", the middle
									// step gives "Ann" and the last step gives "Ann Lee". When all
									// three are null, fullName stays null.
									if (MainMenu.contactRecords.get(i)
											.getFirstName() != null) {
										fullName = MainMenu.contactRecords
												.get(i).getFirstName();
									}

									if (MainMenu.contactRecords.get(i)
											.getMiddleName() != null) {
										fullName = (fullName == null ? "" : fullName
												+ " ")
												+ MainMenu.contactRecords
														.get(i).getMiddleName();
									}

									if (MainMenu.contactRecords.get(i)
											.getLastName() != null) {
										fullName = (fullName == null ? "" : fullName + " ")
												+ MainMenu.contactRecords.get(i)
														.getLastName();
									}

									// A record with no name gets only a log line, and none of its
									// phones, addresses or other fields are added.
									if (fullName == null) {
										setHandler("logText",
												"("
														+ Integer
																.toString(porcentaje)
														+ "%) "
														+ getResources()
																.getString(R.string.without_name));
									} else {
										/*** Full Name ***/
										contactProcess
												.add(ContentProviderOperation
														.newInsert(
																ContactsContract.Data.CONTENT_URI)

														.withValueBackReference(
																ContactsContract.Data.RAW_CONTACT_ID,
																rawContactInsertIndex)

														.withValue(
																ContactsContract.Data.MIMETYPE,
																ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)

														.withValue(
																ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
																fullName)

														.build());

										// Writes the built name to standard output as well as
										// importing it.
										System.out.println("Nombre completo: "
												+ fullName);

										/*** Mobile Phone ***/
										if (MainMenu.contactRecords.get(i)
												.getPhoneNumbers()
												.get((byte) 8) != null) {

											// Each phone block reads one byte key from the
											// record's phone map and adds a Phone row only when
											// that key has a value. The Phone type is fixed per
											// block, and some pairs of keys map to the same type,
											// so a record can get two rows of one type.
											contactProcess
													.add(ContentProviderOperation
															.newInsert(
																	ContactsContract.Data.CONTENT_URI)

															.withValueBackReference(
																	ContactsContract.Data.RAW_CONTACT_ID,
																	rawContactInsertIndex)
															.withValue(
																	ContactsContract.Data.MIMETYPE,
																	ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
															.withValue(
																	ContactsContract.CommonDataKinds.Phone.NUMBER,
																	MainMenu.contactRecords
																			.get(i)
																			.getPhoneNumbers()
																			.get((byte) 8))
															.withValue(
																	ContactsContract.CommonDataKinds.Phone.TYPE,
																	ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)

															.build());

										}

										/*** Mobile Phone 2***/
										if (MainMenu.contactRecords.get(i)
												.getPhoneNumbers()
												.get((byte) 19) != null) {

											contactProcess
													.add(ContentProviderOperation.newInsert(
															ContactsContract.Data.CONTENT_URI)
															.withValueBackReference(
																	ContactsContract.Data.RAW_CONTACT_ID,
																	rawContactInsertIndex)
															.withValue(
																	ContactsContract.Data.MIMETYPE,
																	ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
															.withValue(
																	ContactsContract.CommonDataKinds.Phone.NUMBER,
																	MainMenu.contactRecords
																			.get(i)
																			.getPhoneNumbers()
																			.get((byte) 19))
															.withValue(
																	ContactsContract.CommonDataKinds.Phone.TYPE,
																	ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
															.build());

										}

										/*** Work Phone ***/
										if (MainMenu.contactRecords.get(i)
												.getPhoneNumbers()
												.get((byte) 6) != null) {

											contactProcess
													.add(ContentProviderOperation
															.newInsert(
																	ContactsContract.Data.CONTENT_URI)

															.withValueBackReference(
																	ContactsContract.Data.RAW_CONTACT_ID,
																	rawContactInsertIndex)
															.withValue(
																	ContactsContract.Data.MIMETYPE,
																	ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
															.withValue(
																	ContactsContract.CommonDataKinds.Phone.NUMBER,
																	MainMenu.contactRecords
																			.get(i)
																			.getPhoneNumbers()
																			.get((byte) 6))
															.withValue(
																	ContactsContract.CommonDataKinds.Phone.TYPE,
																	ContactsContract.CommonDataKinds.Phone.TYPE_WORK)

															.build());

										}

										/*** Work Phone 2 ***/
										if (MainMenu.contactRecords.get(i)
												.getPhoneNumbers()
												.get((byte) 16) != null) {

											contactProcess
													.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)

															.withValueBackReference(
																	ContactsContract.Data.RAW_CONTACT_ID,
																	rawContactInsertIndex)
															.withValue(
																	ContactsContract.Data.MIMETYPE,
																	ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
															.withValue(
																	ContactsContract.CommonDataKinds.Phone.NUMBER,
																	MainMenu.contactRecords
																			.get(i)
																			.getPhoneNumbers()
																			.get((byte) 16))
															.withValue(
																	ContactsContract.CommonDataKinds.Phone.TYPE,
																	ContactsContract.CommonDataKinds.Phone.TYPE_WORK)

															.build());

										}

										/*** Home Phone ***/
										if (MainMenu.contactRecords.get(i)
												.getPhoneNumbers()
												.get((byte) 7) != null) {

											contactProcess
													.add(ContentProviderOperation
															.newInsert(
																	ContactsContract.Data.CONTENT_URI)

															.withValueBackReference(
																	ContactsContract.Data.RAW_CONTACT_ID,
																	rawContactInsertIndex)
															.withValue(
																	ContactsContract.Data.MIMETYPE,
																	ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
															.withValue(
																	ContactsContract.CommonDataKinds.Phone.NUMBER,
																	MainMenu.contactRecords
																			.get(i)
																			.getPhoneNumbers()
																			.get((byte) 7))
															.withValue(
																	ContactsContract.CommonDataKinds.Phone.TYPE,
																	ContactsContract.CommonDataKinds.Phone.TYPE_HOME)

															.build());

										}

										/*** Home Phone 2 ***/
										if (MainMenu.contactRecords.get(i)
												.getPhoneNumbers()
												.get((byte) 17) != null) {

											contactProcess
													.add(ContentProviderOperation
															.newInsert(
																	ContactsContract.Data.CONTENT_URI)

															.withValueBackReference(
																	ContactsContract.Data.RAW_CONTACT_ID,
																	rawContactInsertIndex)
															.withValue(
																	ContactsContract.Data.MIMETYPE,
																	ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
															.withValue(
																	ContactsContract.CommonDataKinds.Phone.NUMBER,
																	MainMenu.contactRecords
																			.get(i)
																			.getPhoneNumbers()
																			.get((byte) 17))
															.withValue(
																	ContactsContract.CommonDataKinds.Phone.TYPE,
																	ContactsContract.CommonDataKinds.Phone.TYPE_HOME)

															.build());

										}

										/*** Pager Phone ***/
										if (MainMenu.contactRecords.get(i)
												.getPhoneNumbers()
												.get((byte) 9) != null) {

											contactProcess
													.add(ContentProviderOperation
															.newInsert(
																	ContactsContract.Data.CONTENT_URI)

															.withValueBackReference(
																	ContactsContract.Data.RAW_CONTACT_ID,
																	rawContactInsertIndex)
															.withValue(
																	ContactsContract.Data.MIMETYPE,
																	ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
															.withValue(
																	ContactsContract.CommonDataKinds.Phone.NUMBER,
																	MainMenu.contactRecords
																			.get(i)
																			.getPhoneNumbers()
																			.get((byte) 9))
															.withValue(
																	ContactsContract.CommonDataKinds.Phone.TYPE,
																	ContactsContract.CommonDataKinds.Phone.TYPE_PAGER)

															.build());

										}

										/*** Home Fax Phone ***/
										if (MainMenu.contactRecords.get(i)
												.getPhoneNumbers()
												.get((byte) 3) != null) {

											contactProcess
													.add(ContentProviderOperation
															.newInsert(
																	ContactsContract.Data.CONTENT_URI)

															.withValueBackReference(
																	ContactsContract.Data.RAW_CONTACT_ID,
																	rawContactInsertIndex)
															.withValue(
																	ContactsContract.Data.MIMETYPE,
																	ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
															.withValue(
																	ContactsContract.CommonDataKinds.Phone.NUMBER,
																	MainMenu.contactRecords
																			.get(i)
																			.getPhoneNumbers()
																			.get((byte) 3))
															.withValue(
																	ContactsContract.CommonDataKinds.Phone.TYPE,
																	ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME)

															.build());

										}

										/*** Home Fax Phone 2 ***/
										if (MainMenu.contactRecords.get(i)
												.getPhoneNumbers()
												.get((byte) 20) != null) {

											contactProcess
													.add(ContentProviderOperation
															.newInsert(
																	ContactsContract.Data.CONTENT_URI)

															.withValueBackReference(
																	ContactsContract.Data.RAW_CONTACT_ID,
																	rawContactInsertIndex)
															.withValue(
																	ContactsContract.Data.MIMETYPE,
																	ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
															.withValue(
																	ContactsContract.CommonDataKinds.Phone.NUMBER,
																	MainMenu.contactRecords
																			.get(i)
																			.getPhoneNumbers()
																			.get((byte) 20))
															.withValue(
																	ContactsContract.CommonDataKinds.Phone.TYPE,
																	ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME)

															.build());

										}

										/*** Other Phone ***/
										if (MainMenu.contactRecords.get(i)
												.getPhoneNumbers()
												.get((byte) 18) != null) {

											contactProcess
													.add(ContentProviderOperation
															.newInsert(
																	ContactsContract.Data.CONTENT_URI)

															.withValueBackReference(
																	ContactsContract.Data.RAW_CONTACT_ID,
																	rawContactInsertIndex)
															.withValue(
																	ContactsContract.Data.MIMETYPE,
																	ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
															.withValue(
																	ContactsContract.CommonDataKinds.Phone.NUMBER,
																	MainMenu.contactRecords
																			.get(i)
																			.getPhoneNumbers()
																			.get((byte) 18))
															.withValue(
																	ContactsContract.CommonDataKinds.Phone.TYPE,
																	ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)

															.build());

										}

										/*** Block of addresses for Work***/
										if (MainMenu.contactRecords.get(i)
												.getAddress().get((byte) 35) != null) {

											// Address objects go in as their toString() text in
											// the STREET column only, with a fixed WORK or HOME
											// type per key.
											contactProcess
													.add(ContentProviderOperation
															.newInsert(
																	ContactsContract.Data.CONTENT_URI)

															.withValueBackReference(
																	ContactsContract.Data.RAW_CONTACT_ID,
																	rawContactInsertIndex)

															.withValue(
																	ContactsContract.Data.MIMETYPE,
																	ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
															.withValue(
																	ContactsContract.CommonDataKinds.StructuredPostal.STREET,
																	MainMenu.contactRecords
																			.get(i)
																			.getAddress()
																			.get((byte) 35).toString())
															.withValue(
																	ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
																	ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)

															.build());

										}

										if (MainMenu.contactRecords.get(i)
												.getAddress().get((byte) 36) != null) {

											contactProcess
													.add(ContentProviderOperation
															.newInsert(
																	ContactsContract.Data.CONTENT_URI)

															.withValueBackReference(
																	ContactsContract.Data.RAW_CONTACT_ID,
																	rawContactInsertIndex)

															.withValue(
																	ContactsContract.Data.MIMETYPE,
																	ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
															.withValue(
																	ContactsContract.CommonDataKinds.StructuredPostal.STREET,
																	MainMenu.contactRecords
																			.get(i)
																			.getAddress()
																			.get((byte) 36).toString())
															.withValue(
																	ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
																	ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)

															.build());

										}

										/*** Block of addresses for Home***/
										if (MainMenu.contactRecords.get(i)
												.getAddress().get((byte) 61) != null) {

											contactProcess
													.add(ContentProviderOperation
															.newInsert(
																	ContactsContract.Data.CONTENT_URI)

															.withValueBackReference(
																	ContactsContract.Data.RAW_CONTACT_ID,
																	rawContactInsertIndex)

															.withValue(
																	ContactsContract.Data.MIMETYPE,
																	ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
															.withValue(
																	ContactsContract.CommonDataKinds.StructuredPostal.STREET,
																	MainMenu.contactRecords
																			.get(i)
																			.getAddress()
																			.get((byte) 61).toString())
															.withValue(
																	ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
																	ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME)

															.build());

										}

										if (MainMenu.contactRecords.get(i)
												.getAddress().get((byte) 62) != null) {

											contactProcess
													.add(ContentProviderOperation
															.newInsert(
																	ContactsContract.Data.CONTENT_URI)

															.withValueBackReference(
																	ContactsContract.Data.RAW_CONTACT_ID,
																	rawContactInsertIndex)

															.withValue(
																	ContactsContract.Data.MIMETYPE,
																	ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
															.withValue(
																	ContactsContract.CommonDataKinds.StructuredPostal.STREET,
																	MainMenu.contactRecords
																			.get(i)
																			.getAddress()
																			.get((byte) 62).toString())
															.withValue(
																	ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
																	ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME)

															.build());

										}

										/*** Block of Birthday***/
										if (MainMenu.contactRecords.get(i)
												.getBirthday() != null) {

											// The birthday value goes into START_DATE exactly as
											// the record holds it, with no conversion.
											contactProcess
													.add(ContentProviderOperation
															.newInsert(
																	ContactsContract.Data.CONTENT_URI)

															.withValueBackReference(
																	ContactsContract.Data.RAW_CONTACT_ID,
																	rawContactInsertIndex)

															.withValue(
																	ContactsContract.Data.MIMETYPE,
																	ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
															.withValue(
																	ContactsContract.CommonDataKinds.Event.START_DATE,
																	MainMenu.contactRecords
																			.get(i)
																			.getBirthday())
															.withValue(
																	ContactsContract.CommonDataKinds.Event.TYPE,
																	ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)

															.build());

										}

										/*** Block of anniversary***/
										if (MainMenu.contactRecords.get(i)
												.getAnniversary() != null) {

											contactProcess
													.add(ContentProviderOperation
															.newInsert(
																	ContactsContract.Data.CONTENT_URI)

															.withValueBackReference(
																	ContactsContract.Data.RAW_CONTACT_ID,
																	rawContactInsertIndex)

															.withValue(
																	ContactsContract.Data.MIMETYPE,
																	ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
															.withValue(
																	ContactsContract.CommonDataKinds.Event.START_DATE,
																	MainMenu.contactRecords
																			.get(i)
																			.getAnniversary())
															.withValue(
																	ContactsContract.CommonDataKinds.Event.TYPE,
																	ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY)

															.build());

										}

										/*** Block of company***/
										if (MainMenu.contactRecords.get(i)
												.getCompany() != null) {

											// Company and job title are added as two separate
											// Organization rows, so a record with both gets one
											// row with COMPANY and another with TITLE.
											contactProcess
													.add(ContentProviderOperation
															.newInsert(
																	ContactsContract.Data.CONTENT_URI)

															.withValueBackReference(
																	ContactsContract.Data.RAW_CONTACT_ID,
																	rawContactInsertIndex)

															.withValue(
																	ContactsContract.Data.MIMETYPE,
																	ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
															.withValue(
																	ContactsContract.CommonDataKinds.Organization.COMPANY,
																	MainMenu.contactRecords
																			.get(i)
																			.getCompany())
															.withValue(
																	ContactsContract.CommonDataKinds.Organization.TYPE,
																	ContactsContract.CommonDataKinds.Organization.TYPE_WORK)

															.build());

										}

										/*** Block of Job Title***/
										if (MainMenu.contactRecords.get(i)
												.getTitle() != null) {

											contactProcess
													.add(ContentProviderOperation
															.newInsert(
																	ContactsContract.Data.CONTENT_URI)

															.withValueBackReference(
																	ContactsContract.Data.RAW_CONTACT_ID,
																	rawContactInsertIndex)

															.withValue(
																	ContactsContract.Data.MIMETYPE,
																	ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
															.withValue(
																	ContactsContract.CommonDataKinds.Organization.TITLE,
																	MainMenu.contactRecords
																			.get(i)
																			.getTitle())

															.build());

										}

										/*** Block of Emails***/
										if (MainMenu.contactRecords.get(i)
												.getEmails().size() > 0) {

											// Every non-null email in the list becomes its own
											// Email row typed TYPE_HOME, while null entries are
											// skipped. The list itself must not be null, because
											// size() is called on it.
											for (int z = 0; z < MainMenu.contactRecords
													.get(i).getEmails().size(); z++) {

												if (MainMenu.contactRecords
														.get(i).getEmails()
														.get(z) != null) {

													contactProcess
															.add(ContentProviderOperation
																	.newInsert(
																			ContactsContract.Data.CONTENT_URI)

																	.withValueBackReference(
																			ContactsContract.Data.RAW_CONTACT_ID,
																			rawContactInsertIndex)

																	.withValue(
																			ContactsContract.Data.MIMETYPE,
																			ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
																	.withValue(
																			ContactsContract.CommonDataKinds.Email.DATA,
																			MainMenu.contactRecords
																					.get(i)
																					.getEmails()
																					.get(z))
																	.withValue(
																			ContactsContract.CommonDataKinds.Email.TYPE,
																			ContactsContract.CommonDataKinds.Email.TYPE_HOME)

																	.build());
												}
											}

										}

										/*** Block of Note***/
										if (MainMenu.contactRecords.get(i)
												.getNote() != null) {

											contactProcess
													.add(ContentProviderOperation
															.newInsert(
																	ContactsContract.Data.CONTENT_URI)

															.withValueBackReference(
																	ContactsContract.Data.RAW_CONTACT_ID,
																	rawContactInsertIndex)

															.withValue(
																	ContactsContract.Data.MIMETYPE,
																	ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
															.withValue(
																	ContactsContract.CommonDataKinds.Note.NOTE,
																	MainMenu.contactRecords
																			.get(i)
																			.getNote())

															.build());

										}

										/*** Block of Web Site Page***/
										if (MainMenu.contactRecords.get(i)
												.getWebPage() != null) {

											// The web page becomes a single Website row typed
											// TYPE_HOMEPAGE.
											contactProcess
													.add(ContentProviderOperation
															.newInsert(
																	ContactsContract.Data.CONTENT_URI)

															.withValueBackReference(
																	ContactsContract.Data.RAW_CONTACT_ID,
																	rawContactInsertIndex)

															.withValue(
																	ContactsContract.Data.MIMETYPE,
																	ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
															.withValue(
																	ContactsContract.CommonDataKinds.Website.URL,
																	MainMenu.contactRecords
																			.get(i)
																			.getWebPage())
															.withValue(
																	ContactsContract.CommonDataKinds.Website.TYPE,
																	ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE)

															.build());
										}
										
									}
								}
							}

							// Each batch is applied as one call. If it fails, the stack trace is
							// printed and the loop goes on with the next batch. That batch's
							// contacts are lost, so the end step logs it instead of opening
							// EndScreen.
							try {
								// Sends every operation of this batch in one call. The back
								// references only resolve inside the call that holds the
								// raw-contact insert they point to. An empty batch is sent as
								// well.
								getContentResolver().applyBatch(
										ContactsContract.AUTHORITY,
										contactProcess);
							} catch (RemoteException e) {
								e.printStackTrace();
								// Marks the run as failed so that the end step logs the failure
								// and does not open EndScreen.
								failed = true;
							} catch (OperationApplicationException e) {
								e.printStackTrace();
								failed = true;
							}
						}

					}
					// ** End Import Contacts ** /

					// ** Import Sms **/

					checked = SmsAdapter.checked;
					// A null selection array skips the SMS stage, and the bar then goes from its
					// contact value straight to 100.
					if (checked != null) {
						setHandler("statusText",
								getResources().getString(R.string.importing_sms));
						// Counts the ticked SMS from zero again, because items still holds the
						// contact count.
						items = 0;

						for (int z = 0; z < checked.length; z++) {
							if (checked[z]) {
								items += 1;
							}
						}
						setHandler("logText", "(50%) <b> "
								+ getResources().getString(R.string.importing)
								+ " " + items + " "
								+ getResources().getString(R.string.sms)+ "</b>");
						int smsSize = MainMenu.smsRecords.size();

						// Progress threshold, one tenth of the list from integer division. With
						// 100 SMS it starts at 10 and rises by 10 at each step, giving 55 at i =
						// 11, 60 at i = 21, and so on up to 95 at i = 91.
						double counter = smsSize / 10;
						int porcentaje = 0;
						for (int i = 0; i < smsSize; i++) {
							
							// With fewer than 10 SMS the step (smsSize / 10) is 0, so every index
							// after 0 adds 5. With 5 SMS, indices 1 to 4 take the bar to 70.
							if (i > counter) {
								porcentaje += 5;
								setHandler("progressBar", Integer
										.toString(50 + porcentaje));
								counter = counter
										+ (smsSize / 10);
							}

							// checked must hold an entry for every index of MainMenu.smsRecords.
							if (checked[i]) {
								ContentValues values = new ContentValues();
								// The values are written as given, with the record's received date
								// and number, into the provider's inbox.
								values.put("read", 1);
								values.put("type", 1);
								values.put("date",
										MainMenu.smsRecords.get(i)
												.getReceivedDate());
								values.put("address", MainMenu.smsRecords
										.get(i).getNumber());
								values.put("body", MainMenu.smsRecords.get(i)
										.getText());
								// One insert per ticked SMS, with no batching. A failure here
								// throws to the outer catch and ends the run without end reports.
								getContentResolver().insert(
										Uri.parse("content://sms/inbox"), values);

							}

						}
					}
					//** End Import Sms **/
					
					setHandler("progressBar", Integer.toString(100));
					// Sent after both stages, whether or not either stage ran.
					setHandler("statusText", getResources().getString(R.string.finishing));
					setHandler("logText", "(100%) <b>" + getResources().getString(R.string.finished) + "</b>");
					// On failure the screen stays open with the failure message added to the log.
					if (failed) {
						setHandler("logText", "<b>" + getResources().getString(R.string.contacts_failed) + "</b>");
					} else {
						// Goes to setHandler's special case, which opens EndScreen and closes this
						// activity.
						setHandler("finished", "");
					}
					

				} catch (Exception e) {
					// Catches anything thrown by either stage. The stack trace is printed and the
					// screen keeps its last progress and log.
					e.printStackTrace();
				}
			}

			// Sends one key and value to mHandler. It is called on the worker thread, so the views
			// are changed only through the handler.
			public void setHandler(String key, String value) {
				// Compares the key against the literal "finished" passed from the end step. This
				// branch starts EndScreen and finishes the activity, and the message is still sent
				// after it.
				if (key == "finished") {
					Intent endScreen = new Intent(ProcessImport.this,EndScreen.class);
					startActivity(endScreen);
					finish();
				}
				// Each message carries exactly one key, so one report changes at most one view.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString(key, String.valueOf(value));
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}

		}).start();
		
		// The banner shows MainMenu.bannerIMG while the import runs.
		ImageView banner = (ImageView)findViewById(R.id.banner);
		banner.setImageDrawable(MainMenu.bannerIMG);
		banner.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// With no banner URL set, a click does nothing. Otherwise the URL is opened with a
				// browsable ACTION_VIEW intent.
				if (MainMenu.bannerURL == null) return;
				Intent intentWeb = new Intent();
				intentWeb.setAction(Intent.ACTION_VIEW);
				intentWeb.addCategory(Intent.CATEGORY_BROWSABLE);
				intentWeb.setData(Uri.parse(MainMenu.bannerURL));
				startActivity(intentWeb);	
			}
		});

	}
}
