/*
 * Holds a contact's title and its child rows for ContactsAdapter.
 */
package com.bravolix;

import java.util.ArrayList;

/** One contact row of ProcessContacts: its title and the rows shown under it. */
public class Parent {

	private String title;
	/**
	 * Null until set; ContactsAdapter calls size on it, so it must be set before the list draws.
	 */
	private ArrayList<String> arrayChildren;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<String> getArrayChildren() {
		return arrayChildren;
	}

	public void setArrayChildren(ArrayList<String> arrayChildren) {
		this.arrayChildren = arrayChildren;
	}
}
