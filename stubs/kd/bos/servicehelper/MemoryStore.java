// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.orm.query.QFilter;

/**
 * The stand-in's database: one table of records per entity key, in one JVM. Records go in and
 * come out as copies, where a reference to a stored record reads that record as it is now. A row
 * is a record, or one of its entry rows where a path names the entry.
 */
public class MemoryStore {

	private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();
	/** Entity keys that are views of the project: they name its table. */
	private static final List<String> PROJECT_VIEWS = Arrays.asList("src_projectf7", "src_project_base", "src_purlist");
	private static long lastId;

	/** Empties every table (stand-in only: for tests). */
	public static synchronized void clear() {
		TABLES.clear();
		DynamicObjectType.reset();
		lastId = 0;
	}

	/** Stores copies; a record or entry row without an id gets a new one. */
	public static synchronized void save(DynamicObject[] objs) {
		for (DynamicObject obj : objs) {
			giveIds(obj);
			table(obj.getDataEntityType().getName()).put(DynamicObject.toLong(obj.getPkValue()),
					(DynamicObject) OrmUtils.clone(obj, false, false));
		}
	}

	private static void giveIds(DynamicObject obj) {
		long id = DynamicObject.toLong(obj.getPkValue());
		if (id == 0) {
			obj.set("id", ++lastId);
		} else {
			lastId = Math.max(lastId, id);
		}
		for (Object value : obj.values().values()) {
			if (value instanceof DynamicObjectCollection) {
				for (DynamicObject row : (DynamicObjectCollection) value) {
					giveIds(row);
				}
			}
		}
	}

	static synchronized DynamicObject byId(Object pk, String entity) {
		DynamicObject obj = table(entity).get(DynamicObject.toLong(pk));
		return obj == null ? null : current(obj, new HashSet<>());
	}

	/** A copy whose references to stored records read them as stored now, except on a cycle. */
	private static DynamicObject current(DynamicObject obj, Set<DynamicObject> chain) {
		return OrmUtils.copy(obj, false, ref -> {
			DynamicObject stored = table(ref.getDataEntityType().getName()).get(DynamicObject.toLong(ref.getPkValue()));
			if (stored == null || !chain.add(stored)) {
				return current(ref, chain);
			}
			DynamicObject copy = current(stored, chain);
			chain.remove(stored);
			return copy;
		});
	}

	/** Copies of the records of which some row matches every filter, ordered by orderBy. */
	static synchronized DynamicObject[] records(String entity, QFilter[] filters, String orderBy) {
		Set<DynamicObject> records = new LinkedHashSet<>();
		for (Function<String, Object> row : rows(entity, new ArrayList<>(), filters, orderBy)) {
			records.add((DynamicObject) row.apply(null));
		}
		return records.toArray(new DynamicObject[0]);
	}

	/** Whether some row matches every filter. */
	static synchronized boolean any(String entity, QFilter[] filters) {
		return !rows(entity, new ArrayList<>(), filters, null).isEmpty();
	}

	/** Flat rows holding the select list: "path alias" under alias, else under the path. */
	static synchronized DynamicObjectCollection flatRows(String entity, String fields, QFilter[] filters, String orderBy) {
		List<String[]> select = new ArrayList<>();
		List<String> paths = new ArrayList<>();
		for (String field : fields.split(",")) {
			String[] parts = field.trim().split("\\s+");
			if (!parts[0].isEmpty()) {
				select.add(parts);
				paths.add(parts[0]);
			}
		}
		DynamicObjectCollection result = new DynamicObjectCollection();
		for (Function<String, Object> row : rows(entity, paths, filters, orderBy)) {
			DynamicObject flat = new DynamicObject(new DynamicObjectType(entity));
			for (String[] parts : select) {
				Object value = row.apply(parts[0]);
				if (value instanceof DynamicObject) {
					value = ((DynamicObject) value).getPkValue();
				}
				flat.set(parts[parts.length - 1], value);
			}
			result.add(flat);
		}
		return result;
	}

	/**
	 * The matching rows of a table as resolvers of paths (null gives the record). Where a path
	 * starts with an entry of the record, there is one row per entry row.
	 */
	private static List<Function<String, Object>> rows(String entity, List<String> paths, QFilter[] filters, String orderBy) {
		List<String> allPaths = new ArrayList<>(paths);
		for (QFilter filter : filters == null ? new QFilter[0] : filters) {
			filter.collectProperties(allPaths);
		}
		List<Function<String, Object>> rows = new ArrayList<>();
		for (DynamicObject stored : table(entity).values()) {
			DynamicObject record = current(stored, new HashSet<>());
			String entry = null;
			for (String path : allPaths) {
				int dot = path.indexOf('.');
				if (entry == null && dot > 0 && record.values().get(path.substring(0, dot)) instanceof DynamicObjectCollection) {
					entry = path.substring(0, dot);
				}
			}
			List<Function<String, Object>> candidates = new ArrayList<>();
			if (entry == null) {
				candidates.add(path -> path == null ? record : record.get(path));
			} else {
				String prefix = entry + ".";
				for (DynamicObject entryRow : record.getDynamicObjectCollection(entry)) {
					candidates.add(path -> path == null ? record
							: path.startsWith(prefix) ? entryRow.get(path.substring(prefix.length())) : record.get(path));
				}
			}
			for (Function<String, Object> row : candidates) {
				boolean matches = true;
				for (QFilter filter : filters == null ? new QFilter[0] : filters) {
					matches = matches && filter.test(row);
				}
				if (matches) {
					rows.add(row);
				}
			}
		}
		if (orderBy != null && !orderBy.trim().isEmpty()) {
			Comparator<Function<String, Object>> order = (a, b) -> 0;
			for (String item : orderBy.split(",")) {
				String[] parts = item.trim().split("\\s+");
				Comparator<Function<String, Object>> one = (a, b) -> QFilter.compare(a.apply(parts[0]), b.apply(parts[0]));
				order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? one.reversed() : one);
			}
			rows.sort(order);
		}
		return rows;
	}

	private static Map<Long, DynamicObject> table(String entity) {
		return TABLES.computeIfAbsent(PROJECT_VIEWS.contains(entity) ? "src_project" : entity, k -> new LinkedHashMap<>());
	}
}
