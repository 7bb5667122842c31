/*
 * Rebuilds ConnectionOptions from a field-tagged parcel. It reads the object header to find the
 * end position, then takes fields by id until that position, skipping unknown ids, so fields may
 * arrive in any order and absent ones keep 0 or false. Finally it checks that reading stopped
 * exactly at the end.
 */
package gmsclient;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class SettingsCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int version = 0;
		boolean firstEnabled = false;
		boolean secondEnabled = false;
		int firstCount = 0;
		int secondCount = 0;
		int end = ParcelReader.validateObjectHeader(parcel);
		do {
			if (parcel.dataPosition() >= end)
				break;
			int header = ParcelReader.readHeader(parcel);
			switch (ParcelReader.getFieldId(header)) {
			case 1:
				version = ParcelReader.readInt(parcel, header);
				break;

			case 2:
				firstEnabled = ParcelReader.readBoolean(parcel, header);
				break;

			case 3:
				secondEnabled = ParcelReader.readBoolean(parcel, header);
				break;

			case 4:
				firstCount = ParcelReader.readInt(parcel, header);
				break;

			case 5:
				secondCount = ParcelReader.readInt(parcel, header);
				break;

			default:
				// Unknown ids are skipped so that parcels carrying extra fields still parse.
				ParcelReader.skipUnknownField(parcel, header);
				break;
			}
		} while (true);
		// Fails if reading ran past the end recorded by the header.
		ParcelReader.ensureAtEnd(parcel, end);
		return new ConnectionOptions(version, firstEnabled, secondEnabled, firstCount, secondCount);
	}

	@Override
	public final Object[] newArray(int i) {
		return new ConnectionOptions[i];
	}
}
