package status;

import android.app.PendingIntent;

/** The result of a connection attempt: a status code and, where one exists, its resolution. */
public final class Status {
	private final int code;
	private final PendingIntent resolution;

	/**
	 * With no resolution, getResolution gives null.
	 */
	public Status(int code) {
		this(code, null);
	}

	public Status(int code, PendingIntent resolution) {
		this.code = code;
		this.resolution = resolution;
	}

	public int getCode() {
		return code;
	}

	public PendingIntent getResolution() {
		return resolution;
	}
}
