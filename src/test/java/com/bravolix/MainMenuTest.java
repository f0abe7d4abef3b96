/*
 * Tests MainMenu's screens in Robolectric. It covers the buttons, options menu, version and the
 * tutorial they open, and the file picker MainMenu starts and the path it hands to IPDParser. It
 * also covers the banner that MainMenu fetches and that ProcessContacts opens on a tap.
 */
package com.bravolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lamerman.FileDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

import banner.BannerServer;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void opensWithItsButtonsMenuAndVersionAndOpensTheTutorial() {
		MainMenu main = Flow.mainMenu().get();
		assertEquals("Tutorial", ((Button) main.findViewById(R.id.button_tutorial)).getText().toString());
		assertEquals("Load file", ((Button) main.findViewById(R.id.loadfile)).getText().toString());
		assertTrue(main.onCreateOptionsMenu(new RoboMenu(main)));
		assertEquals("1.0", MainMenu.version);

		main.findViewById(R.id.button_tutorial).performClick();
		Tutorial tutorial = Flow.<Tutorial>next(main).get();
		// The tutorial text is the first child of the layout's top view group.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) tutorial.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().contains("backup"));
	}

	@Test
	public void loadFileShowsFoldersAndBackupsAndHandsThePickedOneToTheParser() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "backups");
		// A folder with a subfolder, two backup files and a text file that the picker is expected
		// to leave out.
		new File(folder, "sub").mkdirs();
		for (String name : new String[] { "phone.ipd", "phone.bbb", "notes.txt" })
			new File(folder, name).createNewFile();
		MainMenu main = Flow.mainMenu().get();
		main.findViewById(R.id.loadfile).performClick();
		Intent picker = shadowOf(main).peekNextStartedActivityForResult().intent;
		// The picker is told not to return folders, so only picking a file ends it.
		assertFalse(picker.getBooleanExtra("CAN_SELECT_DIR", true));
		FileDialog dialog = Flow.<FileDialog>start(picker).get();

		assertTrue(Flow.rows(dialog).contains("backups/"));
		ListView list = dialog.getListView();
		shadowOf(list).performItemClick(Flow.rows(dialog).indexOf("backups/"));
		// The test expects the parent entry, then folders, then the backups sorted by name, with
		// notes.txt left out.
		assertEquals(Arrays.asList("../", "sub/", "phone.bbb", "phone.ipd"), Flow.rows(dialog));
		// Opens sub, which lists only the parent entry; index 0 then goes back up, and index 3
		// picks phone.ipd.
		shadowOf(list).performItemClick(1);
		assertEquals(Arrays.asList("../"), Flow.rows(dialog));
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(3);

		assertTrue(dialog.isFinishing());
		ShadowActivity shadow = shadowOf(dialog);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		String path = new File(folder, "phone.ipd").getAbsolutePath();
		assertEquals(path, shadow.getResultIntent().getStringExtra("RESULT_PATH"));

		// Hands the dialog's own result back to MainMenu, which must start IPDParser with the
		// absolute path as its extra.
		shadowOf(main).receiveResult(picker, shadow.getResultCode(), shadow.getResultIntent());
		Intent parser = shadowOf(main).getNextStartedActivity();
		assertEquals("com.parseIPD.IPDParser", parser.getComponent().getClassName());
		assertEquals(path, parser.getStringExtra(""));
	}

	@Test
	public void fetchesTheBannerThatProcessContactsShowsAndOpensOnATap() throws Exception {
		// a tap before the banner is fetched does nothing
		MainMenu.bannerURL = null;
		// Both screens show the banner, and with no URL yet, their taps must start nothing.
		for (Class<?> screen : new Class<?>[] { ProcessContacts.class, ProcessSMS.class }) {
			Activity early = Flow.start(new Intent(RuntimeEnvironment.getApplication(), screen)).get();
			early.findViewById(R.id.banner).performClick();
			assertNull(shadowOf(early).getNextStartedActivity());
		}

		BannerServer server = BannerServer.start("http://shop.example/offer");
		try {
			MainMenu main = Flow.mainMenu().get();
			// The banner may arrive after MainMenu starts, so the test polls up to 100 times at
			// 100 ms each, 10 seconds in all.
			for (int wait = 0; MainMenu.bannerURL == null && wait < 100; wait++)
				Thread.sleep(100);
			assertEquals("http://shop.example/offer", MainMenu.bannerURL);
			assertNotNull(MainMenu.bannerIMG);

			ProcessContacts contacts = Flow.<ProcessContacts>start(new Intent(main, ProcessContacts.class)).get();
			contacts.findViewById(R.id.banner).performClick();
			// A tap must open the fetched URL as a browsable view intent.
			Intent browser = shadowOf(contacts).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
			assertEquals(Uri.parse("http://shop.example/offer"), browser.getData());
		} finally {
			// Stopped even when an assertion fails, so the server does not outlive the test.
			server.stop();
		}
	}
}
