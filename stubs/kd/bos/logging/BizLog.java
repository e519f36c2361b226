// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.logging;

/**
 * The business log: the stand-in writes to standard error.
 */
public class BizLog {

	public static void log(String text) {
		System.err.println(text);
	}
}
