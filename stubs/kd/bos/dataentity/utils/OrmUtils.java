// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.dataentity.utils;

import java.util.Map;
import java.util.function.UnaryOperator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class OrmUtils {

	/**
	 * A deep copy of a record, its references and entry rows included. With clearPrimaryKey the
	 * copy's id and its entry rows' ids are cleared; references keep theirs.
	 */
	public static Object clone(Object obj, boolean onlyDbProperty, boolean clearPrimaryKey) {
		return copy((DynamicObject) obj, clearPrimaryKey, null);
	}

	/**
	 * The same deep copy, where each reference becomes what the function makes of it (stand-in
	 * only: for the store); null copies references as they are.
	 */
	public static DynamicObject copy(DynamicObject source, boolean clearPrimaryKey, UnaryOperator<DynamicObject> reference) {
		DynamicObject target = new DynamicObject(source.getDynamicObjectType());
		for (Map.Entry<String, Object> entry : source.values().entrySet()) {
			Object value = entry.getValue();
			if (value instanceof DynamicObjectCollection) {
				DynamicObjectCollection rows = new DynamicObjectCollection();
				for (DynamicObject row : (DynamicObjectCollection) value) {
					rows.add(copy(row, clearPrimaryKey, reference));
				}
				value = rows;
			} else if (value instanceof DynamicObject) {
				value = reference == null ? copy((DynamicObject) value, false, null) : reference.apply((DynamicObject) value);
			}
			target.values().put(entry.getKey(), value);
		}
		if (clearPrimaryKey) {
			target.values().remove("id");
		}
		return target;
	}
}
