// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * A record of an entity: named values, where a reference holds a DynamicObject (a snapshot) or
 * just an id, and an entry holds a DynamicObjectCollection. Getters convert as a database field
 * would.
 */
public class DynamicObject {

	private final DynamicObjectType type;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
	}

	public DynamicObjectType getDataEntityType() {
		return type;
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	/** The names this record holds, in the order they were set. */
	public Map<String, Object> values() {
		return values;
	}

	/** A name held as is, else a path through references ("project.opentype", "supplier.id"). */
	public Object get(String name) {
		if (values.containsKey(name)) {
			return values.get(name);
		}
		int dot = name.indexOf('.');
		if (dot < 0) {
			return null;
		}
		Object ref = values.get(name.substring(0, dot));
		String rest = name.substring(dot + 1);
		if (ref instanceof DynamicObject) {
			return ((DynamicObject) ref).get(rest);
		}
		if (ref != null && !(ref instanceof DynamicObjectCollection) && "id".equals(rest)) {
			return ref;
		}
		return null;
	}

	public void set(String name, Object value) {
		values.put(name, value);
		type.addProperty(name);
	}

	public Object getPkValue() {
		return values.get("id");
	}

	public String getString(String name) {
		Object value = get(name);
		if (value instanceof DynamicObject) {
			value = ((DynamicObject) value).getPkValue();
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		return value == null ? null : String.valueOf(value);
	}

	public long getLong(String name) {
		return toLong(get(name));
	}

	public int getInt(String name) {
		return (int) toLong(get(name));
	}

	public boolean getBoolean(String name) {
		Object value = get(name);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
	}

	public Date getDate(String name) {
		Object value = get(name);
		if (value instanceof String && !((String) value).isEmpty()) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) value);
			} catch (ParseException e) {
				throw new IllegalArgumentException("not a date: " + value, e);
			}
		}
		return value instanceof Date ? (Date) value : null;
	}

	public BigDecimal getBigDecimal(String name) {
		Object value = get(name);
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value == null || value.toString().trim().isEmpty()) {
			return BigDecimal.ZERO;
		}
		return new BigDecimal(value.toString().trim());
	}

	public DynamicObject getDynamicObject(String name) {
		Object value = get(name);
		return value instanceof DynamicObject ? (DynamicObject) value : null;
	}

	/** An unset entry is created empty on the record. */
	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		Object value = get(name);
		if (value == null) {
			value = new DynamicObjectCollection();
			set(name, value);
		}
		return (DynamicObjectCollection) value;
	}

	/** A value as a long: a number, a numeric string or a reference's id; else 0. */
	public static long toLong(Object value) {
		if (value instanceof DynamicObject) {
			value = ((DynamicObject) value).getPkValue();
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? 1L : 0L;
		}
		if (value != null) {
			try {
				return new BigDecimal(value.toString().trim()).longValue();
			} catch (NumberFormatException e) {
				return 0L;
			}
		}
		return 0L;
	}

	@Override
	public String toString() {
		return type.getName() + values.keySet();
	}
}
