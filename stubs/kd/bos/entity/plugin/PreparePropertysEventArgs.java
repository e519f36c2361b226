// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields an operation loads; plug-ins add the ones they read or write.
 */
public class PreparePropertysEventArgs {

	private final List<String> fieldKeys = new ArrayList<>();

	public List<String> getFieldKeys() {
		return fieldKeys;
	}
}
