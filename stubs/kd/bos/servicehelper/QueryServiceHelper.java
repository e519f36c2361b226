// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Flat rows of just the select list from the stand-in's store.
 */
public class QueryServiceHelper {

	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
		return MemoryStore.flatRows(entityName, selectFields, filters, null);
	}

	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
		return MemoryStore.flatRows(entityName, selectFields, filters, orderBy);
	}

	public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
		DynamicObjectCollection rows = MemoryStore.flatRows(entityName, selectFields, filters, null);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static boolean exists(String entityName, QFilter[] filters) {
		return MemoryStore.any(entityName, filters);
	}
}
