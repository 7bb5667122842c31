/*
 * Decodes hand-built parcels through GmsClientExample's helpers, where header(id, size) puts the
 * size in the high 16 bits and the id in the low 16. Checks field order, defaults, repeated
 * fields, unknown fields and malformed layouts.
 */
package gmsclient;

import static gmsclient.GmsClientExample.decode;
import static gmsclient.GmsClientExample.header;
import static gmsclient.GmsClientExample.parcel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static parcel.ParcelReader.OBJECT_ID;

import android.os.BadParcelableException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsCreatorTest {
	@Test
	public void readsAllFiveFields() {
		// 40 bytes cover five fields, each a 4-byte header plus a 4-byte int, written here in
		// reverse id order.
		ConnectionOptions options = decode(parcel(header(OBJECT_ID, 40), header(5, 4), 7, header(4, 4), 5,
				header(3, 4), 1, header(2, 4), 1, header(1, 4), 3));
		assertEquals(3, options.version);
		assertTrue(options.firstEnabled);
		assertTrue(options.secondEnabled);
		assertEquals(5, options.firstCount);
		assertEquals(7, options.secondCount);
		assertEquals(2, ((ConnectionOptions[]) new SettingsCreator().newArray(2)).length);
	}

	@Test
	public void absentFieldsKeepDefaultsRepeatedFieldKeepsLastUnknownFieldIsSkipped() {
		// 32 = 8 for each field 4, plus 16 for field 9: its header and three ints.
		ConnectionOptions options = decode(parcel(header(OBJECT_ID, 32), header(4, 4), 5, header(9, 12), 1, 2, 3,
				header(4, 4), 6));
		assertEquals(0, options.version);
		assertFalse(options.firstEnabled);
		assertEquals(6, options.firstCount);
		assertEquals(0, options.secondCount);
	}

	/**
	 * In the first case the object declares its end at byte 4 + 4 = 8, but field 1 and its int run
	 * to byte 12.
	 */
	@Test
	public void malformedParcelsAreRefused() {
		// A field that runs past the object's declared end.
		assertThrows(BadParcelableException.class, () -> decode(parcel(header(OBJECT_ID, 4), header(1, 4), 3)));
		// No object header, and an object that ends past the parcel's data.
		assertThrows(BadParcelableException.class, () -> decode(parcel(header(1, 4), 3)));
		assertThrows(BadParcelableException.class, () -> decode(parcel(header(OBJECT_ID, 16), header(1, 4), 3)));
		// An int field of another size.
		assertThrows(BadParcelableException.class, () -> decode(parcel(header(OBJECT_ID, 12), header(1, 8), 3, 4)));
	}
}
