// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.dataentity.utils;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class OrmUtils {

	/**
	 * A deep copy of a record, its references and entry rows included. With clearPrimaryKey the
	 * copy's id and its entry rows' ids are cleared; references keep theirs.
	 */
	public static Object clone(Object obj, boolean onlyDbProperty, boolean clearPrimaryKey) {
		return copy((DynamicObject) obj, clearPrimaryKey);
	}

	private static DynamicObject copy(DynamicObject source, boolean clearPrimaryKey) {
		DynamicObject target = new DynamicObject(source.getDynamicObjectType());
		for (Map.Entry<String, Object> entry : source.values().entrySet()) {
			Object value = entry.getValue();
			if (value instanceof DynamicObjectCollection) {
				DynamicObjectCollection rows = new DynamicObjectCollection();
				for (DynamicObject row : (DynamicObjectCollection) value) {
					rows.add(copy(row, clearPrimaryKey));
				}
				value = rows;
			} else if (value instanceof DynamicObject) {
				value = copy((DynamicObject) value, false);
			}
			target.values().put(entry.getKey(), value);
		}
		if (clearPrimaryKey) {
			target.values().remove("id");
		}
		return target;
	}
}
