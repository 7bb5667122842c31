/*
 * An immutable record of five decoded settings; the constructor stores each argument unchecked.
 */
package gmsclient;

/** The connection options that SettingsCreator decodes from a parcel. */
public final class ConnectionOptions {
	/**
	 * Decoded from field id 1; stays 0 when the parcel has no such field.
	 */
	public final int version;
	public final boolean firstEnabled;
	public final boolean secondEnabled;
	public final int firstCount;
	public final int secondCount;

	public ConnectionOptions(int version, boolean firstEnabled, boolean secondEnabled, int firstCount,
			int secondCount) {
		this.version = version;
		this.firstEnabled = firstEnabled;
		this.secondEnabled = secondEnabled;
		this.firstCount = firstCount;
		this.secondCount = secondCount;
	}
}
