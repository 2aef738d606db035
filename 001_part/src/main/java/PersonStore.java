import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The user's profile in RMS: one record of ten strings (first name, last name, address, phone,
 * e-mail, sex "M"/"F", country, age, hobby, bank account).
 */
public class PersonStore {
	private static final String STORE = "Profile";

	/** Throws when nothing has been saved yet. */
	public static String[] load() throws Exception {
		// false: a store that was never saved throws instead of being created.
		RecordStore rs = RecordStore.openRecordStore(STORE, false);
		try {
			// save only ever adds one record to an empty store, so the profile is record 1.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			String[] values = new String[10];
			for (int i = 0; i < values.length; i++) {
				// readUTF matches writeUTF's length-prefixed form; a short record throws
				// EOFException.
				values[i] = in.readUTF();
			}
			return values;
		} finally {
			rs.closeRecordStore();
		}
	}

	public static void save(String[] values) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < 10; i++) {
				// Null is written as empty, because writeUTF cannot take null.
				out.writeUTF(values[i] == null ? "" : values[i]);
			}
			byte[] record = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			// The first save adds record 1; every later save overwrites it.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(record, 0, record.length);
			} else {
				rs.setRecord(1, record, 0, record.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			// the profile stays as it was
		}
	}
}
