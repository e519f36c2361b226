// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.dataentity.resource;

/**
 * Localised texts: the stand-in has one language, so the given text is the answer.
 */
public class ResManager {

	public static String loadKDString(String text, String key, String project, Object... args) {
		return text;
	}
}
