package parcel;

import android.os.BadParcelableException;
import android.os.Parcel;

/**
 * Reads a tagged-field parcel. Each field is one header int followed by its payload; the header's
 * low 16 bits hold the field id and its high 16 bits the payload's size in bytes. An int or a
 * boolean (0 or 1) is a payload of one int, 4 bytes. An object opens with a header of field id
 * {@link #OBJECT_ID} whose size is that of all the fields that follow it.
 */
public final class ParcelReader {
	public static final int OBJECT_ID = 0x4F42;

	private ParcelReader() {
	}

	/** Reads the object header and returns the position at which the object ends. */
	public static int validateObjectHeader(Parcel parcel) {
		int header = readHeader(parcel);
		if (getFieldId(header) != OBJECT_ID)
			throw new BadParcelableException("Expected object header, got 0x" + Integer.toHexString(header));
		// Counted from just past the header: header(OBJECT_ID, 40) holding five fields of header
		// plus int spans 5 × 8 = 40 bytes.
		int end = parcel.dataPosition() + getSize(header);
		if (end > parcel.dataSize())
			throw new BadParcelableException("Object ends at " + end + ", past the parcel's " + parcel.dataSize());
		return end;
	}

	public static int readHeader(Parcel parcel) {
		return parcel.readInt();
	}

	public static int getFieldId(int header) {
		return header & 0xFFFF;
	}

	private static int getSize(int header) {
		// Unsigned shift, so a size of 0x8000 or more stays positive.
		return header >>> 16;
	}

	public static int readInt(Parcel parcel, int header) {
		checkSize(header, 4);
		return parcel.readInt();
	}

	public static boolean readBoolean(Parcel parcel, int header) {
		checkSize(header, 4);
		// Any nonzero int reads as true, not only 1.
		return parcel.readInt() != 0;
	}

	public static void skipUnknownField(Parcel parcel, int header) {
		// Skips by the declared size alone, so header(9, 12) steps over three ints.
		parcel.setDataPosition(parcel.dataPosition() + getSize(header));
	}

	public static void ensureAtEnd(Parcel parcel, int end) {
		// Stopping short of the end and running past it both throw.
		if (parcel.dataPosition() != end)
			throw new BadParcelableException("Read up to " + parcel.dataPosition() + ", object ends at " + end);
	}

	private static void checkSize(int header, int size) {
		if (getSize(header) != size)
			throw new BadParcelableException("Field " + getFieldId(header) + " has size " + getSize(header)
					+ ", expected " + size);
	}
}
