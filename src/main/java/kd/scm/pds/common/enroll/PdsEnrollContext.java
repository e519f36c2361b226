/*
 * Starts out successful. A failing step sets succed to false and appends its reason to the message
 * builder.
 */
package kd.scm.pds.common.enroll;

/** Result of a supplier enrolment. */
public class PdsEnrollContext {

	private boolean succed = true;
	private final StringBuilder message = new StringBuilder();

	public boolean isSucced() {
		return succed;
	}

	public void setSucced(boolean succed) {
		this.succed = succed;
	}

	/**
	 * Returns the live builder, so callers append to the stored message rather than to a copy.
	 */
	public StringBuilder getMessage() {
		return message;
	}
}
