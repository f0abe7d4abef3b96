/*
 * Drives the app through its screens in Robolectric tests without a device. Each helper takes the
 * intent an activity sent, builds the named activity with it and runs it through setup. Tests
 * chain mainMenu, load and next to follow the app from launch to the parser and beyond.
 */
package com.bravolix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import com.lamerman.FileDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

/** Does Android's part between the app's screens: starts each one from the intent the last one sent. */
class Flow {

	/** MainMenu, started from the manifest's launcher intent. */
	static ActivityController<MainMenu> mainMenu() {
		return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.bravolix"));
	}

	/** Load file, a file picked, and the IPDParser that MainMenu starts with it. */
	static ActivityController<Activity> load(MainMenu main, File file) {
		main.findViewById(R.id.loadfile).performClick();
		// The picker intent is taken off the queue, so next(main) afterwards sees what MainMenu
		// starts for the result.
		Intent picker = shadowOf(main).getNextStartedActivity();
		// Answers as the file dialog would, with RESULT_OK and the path under RESULT_PATH.
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", file.getPath()));
		return next(main);
	}

	/** The activity that from started last, created and resumed; null when it started none. */
	static <T extends Activity> ActivityController<T> next(Activity from) {
		return start(shadowOf(from).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> start(Intent intent) {
		if (intent == null)
			return null;
		try {
			// The class comes from the intent's component name; setup runs create, start,
			// post-create and resume, and makes the activity visible.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup();
		} catch (ClassNotFoundException e) {
			// A class missing from the classpath fails the test rather than returning null.
			throw new AssertionError(e);
		}
	}

	/** The rows that FileDialog lists. */
	static ArrayList<String> rows(FileDialog dialog) {
		ListView list = dialog.getListView();
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add((String) list.getAdapter().getItem(i));
		return rows;
	}

	/** Stands in for the phone's contacts or SMS store: keeps every row inserted, batches included. */
	static class RecordingProvider extends ContentProvider {
		final ArrayList<Uri> uris = new ArrayList<Uri>();
		final ArrayList<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public synchronized Uri insert(Uri uri, ContentValues values) {
			uris.add(uri);
			rows.add(values);
			// Returns the URI with the row count appended; for example, the third insert gives
			// that URI plus /3.
			return Uri.withAppendedPath(uri, Integer.toString(rows.size()));
		}

		@Override public boolean onCreate() { return true; }
		/**
		 * Queries give null, and deletes and updates change nothing; only inserts are recorded.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}
}
