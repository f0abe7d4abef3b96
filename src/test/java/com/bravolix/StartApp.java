/*
 * Plays a user through the real screens under Robolectric with native graphics, against a local
 * banner server and recording content providers, then prints what the contacts and sms providers
 * received. Each step clicks a button, pauses the screen it leaves and takes the next screen with
 * Flow.next; at the end the paused screens are resumed top first. A run with no ipd property stops
 * after the Tutorial and prints no provider rows.
 */
package com.bravolix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lamerman.FileDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import banner.BannerServer;

/**
 * Runs the app: mvn -B -q test -Dtest=StartApp -Dipd=FILE. It walks a user's path through the real
 * screens, printing each screen's texts and writing its PNG under target/screens/. Without -Dipd
 * it opens the main menu and the Tutorial only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Counts the screens shown and numbers the PNG files, for example 03-ProcessContacts.png, so
	 * they sort in viewing order.
	 */
	private int screens = 0;

	@Test
	public void start() throws Exception {
		BannerServer server = BannerServer.start("http://banner.example/click");
		Flow.RecordingProvider contactsStore = Robolectric.setupContentProvider(Flow.RecordingProvider.class, ContactsContract.AUTHORITY);
		Flow.RecordingProvider smsStore = Robolectric.setupContentProvider(Flow.RecordingProvider.class, "sms");
		try {
			ActivityController<MainMenu> main = Flow.mainMenu();
			// Waits at most about 5 s for the banner image so the first picture can include it;
			// the run goes on without it.
			for (int wait = 0; MainMenu.bannerIMG == null && wait < 50; wait++)
				Thread.sleep(100);
			show(main.get());
			String ipd = System.getProperty("ipd");
			if (ipd == null || ipd.isEmpty()) {
				main.get().findViewById(R.id.button_tutorial).performClick();
				show(Flow.next(main.get()).get());
				return;
			}
			// The absolute path gives the folder walk in run every ancestor up to the root, even
			// for a relative -Dipd.
			run(main, new File(ipd).getAbsoluteFile());
		} finally {
			server.stop();
		}
		print("contacts store", contactsStore);
		print("content://sms/inbox", smsStore);
	}

	private void run(ActivityController<MainMenu> main, File ipd) throws Exception {
		main.get().findViewById(R.id.loadfile).performClick();
		// The request intent is kept so receiveResult can match the picked file back to this
		// request.
		Intent picker = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
		main.pause();
		FileDialog dialog = Flow.<FileDialog>next(main.get()).get();
		// up to a folder that holds the file, then down to the file's own folder
		ArrayList<File> folders = new ArrayList<File>();
		// Ancestors are listed root first; for /a/b/c.ipd this gives /, /a, /a/b. The dialog goes
		// up until its title folder is one of them, then down the rest: from /x/y it goes up twice
		// to /, then picks a/ and b/.
		for (File folder = ipd.getParentFile(); folder != null; folder = folder.getParentFile())
			folders.add(0, folder);
		while (!folders.contains(new File(dialog.getTitle().toString())))
			pick(dialog, "../");
		for (int i = folders.indexOf(new File(dialog.getTitle().toString())) + 1; i < folders.size(); i++)
			pick(dialog, folders.get(i).getName() + "/");
		show(dialog);
		pick(dialog, ipd.getName());

		ShadowActivity picked = shadowOf(dialog);
		// The dialog's result code and intent are delivered to the main menu, whose next screen is
		// then taken as the parser.
		shadowOf(main.get()).receiveResult(picker, picked.getResultCode(), picked.getResultIntent());
		Activity parser = Flow.next(main.get()).get();
		ActivityController<ProcessContacts> contacts = Flow.next(parser);
		// When the parser opens no next screen, the latest toast is printed as the reason and the
		// run ends at the main menu.
		if (contacts == null) {
			System.out.println("IPDParser: " + ShadowToast.getTextOfLatestToast());
			main.resume();
			show(main.get());
			return;
		}
		show(contacts.get());
		contacts.get().findViewById(R.id.buttonContinue).performClick();
		contacts.pause();
		ActivityController<ProcessSMS> sms = Flow.next(contacts.get());
		show(sms.get());
		sms.get().findViewById(R.id.buttonContinue).performClick();
		sms.pause();
		ProcessImport process = Flow.<ProcessImport>next(sms.get()).get();
		for (int wait = 0; !process.isFinishing() && wait < 600; wait++)
			Thread.sleep(100);
		show(process);
		EndScreen end = Flow.<EndScreen>next(process).get();
		show(end);
		end.findViewById(R.id.buttonClose).performClick();
		sms.resume();
		contacts.resume();
		main.resume();
		show(main.get());
	}

	/**
	 * Row positions in the list match the order from Flow.rows; a missing row throws with the
	 * current folder in the message, so a failed walk shows where it stopped.
	 */
	private static void pick(FileDialog dialog, String row) {
		int position = Flow.rows(dialog).indexOf(row);
		if (position < 0)
			throw new IllegalStateException("FileDialog shows no " + row + " in " + dialog.getTitle());
		shadowOf(dialog.getListView()).performItemClick(position);
	}

	/** Prints the texts shown and writes a PNG of the screen. */
	private void show(Activity screen) throws Exception {
		// Idles the main looper first so pending layout and drawing are done before the decor view
		// is drawn at its current size.
		shadowOf(Looper.getMainLooper()).idle();
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screens", String.format("%02d-%s.png", ++screens, screen.getClass().getSimpleName()));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + screen.getClass().getSimpleName() + " " + screen.getTitle() + " (" + png + ")");
		texts(root);
	}

	/**
	 * Walks the view tree depth first and prints every non-empty TextView, buttons included,
	 * indenting continuation lines under the screen header.
	 */
	private static void texts(View view) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText().toString().replace("\n", "\n  "));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i));
		}
	}

	private static void print(String store, Flow.RecordingProvider provider) {
		System.out.println("== " + store + ": " + provider.rows.size() + " rows");
		// Pairs uris.get(i) with rows.get(i), so it expects both lists to hold one entry per
		// recorded row, in the same order.
		for (int i = 0; i < provider.rows.size(); i++) {
			ContentValues row = provider.rows.get(i);
			System.out.println("  " + provider.uris.get(i) + " " + row);
		}
	}
}
