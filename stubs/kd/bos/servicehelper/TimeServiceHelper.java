// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {

	public static Date now() {
		return new Date();
	}
}
