// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.dataentity.utils;

public class StringUtils {

	public static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}
}
