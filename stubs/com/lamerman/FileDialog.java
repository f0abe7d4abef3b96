/*
 * Shows one folder at a time as a list, with "../" first unless at the root and folders before
 * matching files. It keeps the File for each row at the same index, so a click maps straight to
 * it.
 */
package com.lamerman;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the file picker library com.lamerman.FileDialog, which no package registry serves.
 * It has only what MainMenu uses: it lists the folders and the files whose extension is in the
 * FORMAT_FILTER extra, starting at the external storage folder; "../" goes up. A picked file
 * finishes with RESULT_OK and its absolute path in RESULT_PATH. Folders are never returned.
 */
public class FileDialog extends ListActivity {

	public static final String RESULT_PATH = "RESULT_PATH";
	public static final String FORMAT_FILTER = "FORMAT_FILTER";

	private ArrayList<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show(Environment.getExternalStorageDirectory());
	}

	private void show(File folder) {
		setTitle(folder.getAbsolutePath());
		String[] filter = getIntent().getStringArrayExtra(FORMAT_FILTER);
		ArrayList<String> names = new ArrayList<String>();
		files.clear();
		if (folder.getParentFile() != null) {
			names.add("../");
			files.add(folder.getParentFile());
		}
		File[] list = folder.listFiles();
		if (list == null)
			list = new File[0];
		Arrays.sort(list);
		for (File file : list) {
			if (file.isDirectory()) {
				names.add(file.getName() + "/");
				files.add(file);
			}
		}
		for (File file : list) {
			if (file.isFile() && matches(file.getName(), filter)) {
				names.add(file.getName());
				files.add(file);
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	private static boolean matches(String name, String[] filter) {
		if (filter == null)
			return true;
		for (String extension : filter) {
			if (name.toLowerCase().endsWith("." + extension.toLowerCase()))
				return true;
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = files.get(position);
		if (file.isDirectory()) {
			show(file);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, file.getAbsolutePath()));
			finish();
		}
	}
}
