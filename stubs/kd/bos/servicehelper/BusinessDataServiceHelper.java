// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * Loads whole records (copies) from the stand-in's store, whatever the select list.
 */
public class BusinessDataServiceHelper {

	public static DynamicObject newDynamicObject(String entityName) {
		return new DynamicObject(DynamicObjectType.of(entityName));
	}

	public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
		return MemoryStore.records(entityName, filters, null);
	}

	public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy) {
		return MemoryStore.records(entityName, filters, orderBy);
	}

	public static DynamicObject loadSingle(Object pk, String entityName) {
		return MemoryStore.byId(pk, entityName);
	}

	public static DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) {
		DynamicObject[] objs = MemoryStore.records(entityName, filters, null);
		return objs.length == 0 ? null : objs[0];
	}
}
