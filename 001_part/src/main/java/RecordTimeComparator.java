import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

/**
 * Simple comparator for sorting RMS records using the timestamp value.<br>
 * The timestamp values are assumed to be long values encoded as UTF-8 strings.
 * 
 *
 */

public class RecordTimeComparator implements RecordComparator 
{
    /** sorts RMS records based on the timestamp
	 */
    public int compare(byte[] rec1, byte[] rec2) 
    {
		// Stays 0 when a record cannot be read, so unreadable records compare as the oldest.
		long time1 = 0;
		long time2 = 0;

		try
		{
			ByteArrayInputStream inputStream = new ByteArrayInputStream(rec1);
			DataInputStream in = new DataInputStream(inputStream);
			// skip the fields stored before the timestamp
			in.readUTF();
			in.readUTF();
			in.readUTF();
			in.readInt();
			in.readInt();
			in.readUTF();
			in.readUTF();
			in.readUTF();
			in.readUTF();
			in.readUTF();
			in.readBoolean();
			// A non-numeric timestamp throws NumberFormatException, which the IOException handler
			// does not catch.
			time1 = Long.parseLong(in.readUTF());
			inputStream.reset();
			
			inputStream = new ByteArrayInputStream(rec2);
			in = new DataInputStream(inputStream);
			// skip the fields stored before the timestamp
			in.readUTF();
			in.readUTF();
			in.readUTF();
			in.readInt();
			in.readInt();
			in.readUTF();
			in.readUTF();
			in.readUTF();
			in.readUTF();
			in.readUTF();
			in.readBoolean();
			time2 = Long.parseLong(in.readUTF());
		}
		catch(IOException e)
		{
			System.out.println(" RecordComparision IO "+e.toString());
		}

	if (time1 == time2)
	    return RecordComparator.EQUIVALENT;
	else if (time1 > time2)
	    return RecordComparator.PRECEDES;

	return RecordComparator.FOLLOWS;    
    }
}
