// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryStore;

public class SaveServiceHelper {

	/** Stores copies; records and entry rows without an id get one, on the objects given too. */
	public static Object[] save(DynamicObject[] dataEntities) {
		MemoryStore.save(dataEntities);
		return dataEntities;
	}
}
