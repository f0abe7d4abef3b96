/*
 * Joins an address line with the parts of its group into one text, skipping the parts that are
 * missing.
 */
package com.parseIPD.info;

/**
 * One address line of a contact with the city, state, postal code and country of its group.
 * Parts that the backup does not hold are null.
 */
public class Address {

	private String[] parts;

	public Address(String line, String city, String state, String postalCode, String country) {
		parts = new String[] { line, city, state, postalCode, country };
	}

	/** The parts present, joined with ", ". */
	@Override
	public String toString() {
		// For example, the parts "2 Home Rd", null, "CA", "90210", null give "2 Home Rd, CA,
		// 90210".
		String text = "";
		for (String part : parts) {
			if (part != null) {
				if (text.length() > 0)
					text += ", ";
				text += part;
			}
		}
		return text;
	}
}
