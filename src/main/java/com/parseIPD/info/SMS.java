/*
 * Holds one message's text, the other party's number and two dates.
 */
package com.parseIPD.info;

/** One text message of the backup. The dates are milliseconds since 1970. */
public class SMS {

	private String text, number;
	/**
	 * Both are 0 when the backup holds no metadata field; text and number stay null when their
	 * fields are absent.
	 */
	private long sentDate, receivedDate;

	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public long getSentDate() { return sentDate; }
	public void setSentDate(long sentDate) { this.sentDate = sentDate; }
	public long getReceivedDate() { return receivedDate; }
	public void setReceivedDate(long receivedDate) { this.receivedDate = receivedDate; }
}
