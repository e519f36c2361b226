// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A condition on a property path, joined left to right with further conditions by and/or.
 */
public class QFilter {

	private final String property;
	private final String op;
	private final Object value;
	private final List<QFilter> nests = new ArrayList<>();
	private final List<Boolean> nestIsAnd = new ArrayList<>();

	public QFilter(String property, String op, Object value) {
		this.property = property;
		this.op = op.trim().toLowerCase();
		this.value = value;
	}

	public QFilter and(String property, String op, Object value) {
		return and(new QFilter(property, op, value));
	}

	public QFilter and(QFilter filter) {
		nests.add(filter);
		nestIsAnd.add(true);
		return this;
	}

	public QFilter or(String property, String op, Object value) {
		return or(new QFilter(property, op, value));
	}

	public QFilter or(QFilter filter) {
		nests.add(filter);
		nestIsAnd.add(false);
		return this;
	}

	public QFilter[] toArray() {
		return new QFilter[] { this };
	}

	/** The property paths this filter reads (for the stand-in's store). */
	public void collectProperties(Collection<String> paths) {
		paths.add(property);
		for (QFilter nest : nests) {
			nest.collectProperties(paths);
		}
	}

	/** Whether a row whose values the resolver gives matches (for the stand-in's store). */
	public boolean test(Function<String, Object> resolver) {
		boolean result = testOwn(resolver.apply(property));
		for (int i = 0; i < nests.size(); i++) {
			result = nestIsAnd.get(i) ? result && nests.get(i).test(resolver) : result || nests.get(i).test(resolver);
		}
		return result;
	}

	private boolean testOwn(Object actual) {
		switch (op) {
		case "=":
			return equal(actual, value);
		case "!=":
		case "<>":
			return !equal(actual, value);
		case "in":
			return in(actual);
		case "not in":
			return !in(actual);
		case "is null":
			return actual == null;
		case "is not null":
			return actual != null;
		default:
			Object a = normalize(actual);
			Object b = normalize(value);
			if (a == null || b == null) {
				return false;
			}
			int c = compare(a, b);
			return ">".equals(op) ? c > 0 : ">=".equals(op) ? c >= 0 : "<".equals(op) ? c < 0 : c <= 0;
		}
	}

	private boolean in(Object actual) {
		Collection<?> items = value instanceof Collection ? (Collection<?>) value : null;
		if (items == null && value != null && value.getClass().isArray()) {
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < Array.getLength(value); i++) {
				list.add(Array.get(value, i));
			}
			items = list;
		}
		if (items != null) {
			for (Object item : items) {
				if (equal(actual, item)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A missing value equals "0", false and "". */
	public static boolean equal(Object x, Object y) {
		Object a = normalize(x);
		Object b = normalize(y);
		if (a == null || b == null) {
			return isEmpty(a) && isEmpty(b);
		}
		return compare(a, b) == 0;
	}

	private static boolean isEmpty(Object v) {
		return v == null || "".equals(v) || (v instanceof BigDecimal && ((BigDecimal) v).signum() == 0);
	}

	/** References become their id; booleans, numbers and numeric strings become numbers. */
	private static Object normalize(Object v) {
		if (v instanceof DynamicObject) {
			v = ((DynamicObject) v).getPkValue();
		}
		if (v instanceof Boolean) {
			return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		if (v instanceof Number || v instanceof String) {
			try {
				return new BigDecimal(v.toString().trim());
			} catch (NumberFormatException e) {
				return v;
			}
		}
		return v;
	}

	/** Orders two values: numbers and dates by value, the rest as strings; null first. */
	public static int compare(Object x, Object y) {
		Object a = normalize(x);
		Object b = normalize(y);
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof BigDecimal && b instanceof BigDecimal) {
			return ((BigDecimal) a).compareTo((BigDecimal) b);
		}
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).compareTo((Date) b);
		}
		return text(a).compareTo(text(b));
	}

	private static String text(Object v) {
		return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : String.valueOf(v);
	}
}
