/*
 * Holds one contact's fields as IPDParser reads them. Single values are plain strings, while
 * emails, numbers and addresses are collections that the parser fills through the getters.
 */
package com.parseIPD.info;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One contact of the backup's Address Book. The phone numbers and addresses are kept under the
 * type byte of the field that they came from.
 */
public class Contact {

	/**
	 * middleName has no setter here, so it stays null.
	 */
	private String firstName, middleName, lastName, title, company, designation;
	private String birthday, anniversary, webPage, note;
	/**
	 * The collections start empty and are never null, so callers add to them without checks;
	 * emails keep their order and duplicates.
	 */
	private ArrayList<String> emails = new ArrayList<String>();
	/**
	 * Keyed by field type, so there is one entry per type; a later field of that type replaces the
	 * earlier one.
	 */
	private HashMap<Byte, String> phoneNumbers = new HashMap<Byte, String>();
	/**
	 * Keyed by the line's type byte, which is 35, 36, 61 or 62 as IPDParser fills it.
	 */
	private HashMap<Byte, Address> address = new HashMap<Byte, Address>();

	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getMiddleName() { return middleName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getCompany() { return company; }
	public void setCompany(String company) { this.company = company; }
	public String getDesignation() { return designation; }
	public void setDesignation(String designation) { this.designation = designation; }
	public String getBirthday() { return birthday; }
	public void setBirthday(String birthday) { this.birthday = birthday; }
	public String getAnniversary() { return anniversary; }
	public void setAnniversary(String anniversary) { this.anniversary = anniversary; }
	public String getWebPage() { return webPage; }
	public void setWebPage(String webPage) { this.webPage = webPage; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public ArrayList<String> getEmails() { return emails; }
	public HashMap<Byte, String> getPhoneNumbers() { return phoneNumbers; }
	public HashMap<Byte, Address> getAddress() { return address; }
}
