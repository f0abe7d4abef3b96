/*
 * Builds IPD bytes in memory in the order IPDParser reads them. The constructor writes the header
 * and database names, and each record or raw call appends one record, so calls must follow the
 * constructor in file order. bytes and write hand out the result.
 */
package com.bravolix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Writes a small IPD backup file for the tests, laid out as ../shared/ipd-format.md says. */
class IpdFile {

	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	IpdFile(String... databases) {
		write("Inter@ctive Pager Backup/Restore File\n".getBytes());
		// Writes the version byte, then the count with its high byte first to match the parser's
		// big-endian read, then the separator; write(int) keeps only the low 8 bits.
		out.write(2);
		out.write(databases.length >> 8);
		out.write(databases.length);
		out.write(0);
		for (String name : databases) {
			// The length counts the trailing 0x00, so "Memos" is written with length 6.
			byte[] bytes = (name + "\0").getBytes();
			write(le(2, bytes.length));
			write(bytes);
		}
	}

	/** A record of fields given as pairs: type, then a String (written with a 0x00) or a byte[]. */
	IpdFile record(int database, Object... fields) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.writeBytes(new byte[7]); // database version, handle and unique id
		for (int i = 0; i < fields.length; i += 2) {
			// A String gets a trailing 0x00, so "Ana" is stored as four bytes; a byte[] is written
			// as given.
			byte[] data = fields[i + 1] instanceof String ? (fields[i + 1] + "\0").getBytes() : (byte[]) fields[i + 1];
			body.writeBytes(le(2, data.length));
			body.write((Integer) fields[i]);
			body.writeBytes(data);
		}
		return raw(database, body.toByteArray());
	}

	IpdFile raw(int database, byte[] body) {
		// No checks on the index or length, so tests can write records that the parser must
		// reject.
		write(le(2, database));
		write(le(4, body.length));
		write(body);
		return this;
	}

	/** The metadata field of a text message. */
	static byte[] smsMeta(boolean received, long sent, long receivedAt) {
		ByteBuffer meta = ByteBuffer.allocate(29).order(ByteOrder.LITTLE_ENDIAN);
		// Offsets 13 and 21 are where IPDParser reads the sent and received dates; byte 0 holds
		// the flag.
		meta.put(0, (byte) (received ? 1 : 0)).putLong(13, sent).putLong(21, receivedAt);
		return meta.array();
	}

	/** The other party's field of a text message: four skipped bytes, then the number. */
	static byte[] smsNumber(String number) {
		return ("\0\0\0\0" + number + "\0").getBytes();
	}

	static byte[] le(int size, long value) {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++)
			bytes[i] = (byte) (value >> (8 * i));
		return bytes;
	}

	byte[] bytes() {
		return out.toByteArray();
	}

	File write(File file) throws IOException {
		FileOutputStream stream = new FileOutputStream(file);
		stream.write(bytes());
		stream.close();
		return file;
	}

	private void write(byte[] bytes) {
		out.writeBytes(bytes);
	}

	/** Two contacts, one with a work address, one record of another database and two messages. */
	static IpdFile sample() {
		// Database indexes follow this order: 0 Tasks, 1 Address Book, 2 SMS Messages.
		return new IpdFile("Tasks", "Address Book", "SMS Messages")
				.record(1, 32, "Ana", 32, "Silva", 33, "Acme", 42, "Engineer", 8, "+15550001", 6, "+15550002",
						1, "ana@acme.example", 1, "ana@home.example", 35, "1 Main St", 38, "Springfield", 41, "USA")
				.record(0, 1, "Buy milk")
				.record(1, 32, "Bruno", 32, "Costa", 7, "+15550003")
				.record(2, 1, smsMeta(false, 1000000000000L, 1000000001000L), 2, smsNumber("+15550001"), 4, "Hello Ana")
				.record(2, 1, smsMeta(true, 1100000000000L, 1100000002000L), 2, smsNumber("+15550003"), 4, "Hi from Bruno");
	}
}
