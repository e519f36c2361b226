/*
 * getExtParameterValueById loads a record by id and returns one of its fields. It falls back to
 * the default when the record is absent or the value is null or blank. convertToBoolen turns such
 * a result into a boolean.
 */
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

// Reads parameters stored as fields on a config record.
public class ExtParameterUtils {

	public static Object getExtParameterValueById(String entity, long id, String key, Object defaultValue,
			long projectId) {
		DynamicObject obj = BusinessDataServiceHelper.loadSingle(id, entity);
		if (obj == null) {
			return defaultValue;
		}
		Object value = obj.get(key);
		// A string of only whitespace counts as blank and yields the default.
		if (value == null || value.toString().trim().isEmpty()) {
			return defaultValue;
		}
		return value;
	}

	public static boolean convertToBoolen(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		// A Boolean is returned as is. Otherwise only "1" or "true" in any letter case give true,
		// and null or any other text gives false.
		return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
	}
}
