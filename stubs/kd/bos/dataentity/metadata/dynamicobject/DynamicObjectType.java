// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An entity type: its name and the properties that records of it have been given.
 */
public class DynamicObjectType {

	private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();

	private final String name;
	private final Map<String, DynamicProperty> properties = new ConcurrentHashMap<>();

	public DynamicObjectType(String name) {
		this.name = name;
	}

	/** The shared type of an entity; its properties grow as records of it are set. */
	public static DynamicObjectType of(String name) {
		return TYPES.computeIfAbsent(name, DynamicObjectType::new);
	}

	/** Forgets every entity's properties (with the store). */
	public static void reset() {
		TYPES.clear();
	}

	public String getName() {
		return name;
	}

	public DynamicProperty getProperty(String name) {
		return properties.get(name);
	}

	public List<DynamicProperty> getProperties() {
		return new ArrayList<>(properties.values());
	}

	public void addProperty(String name) {
		properties.computeIfAbsent(name, DynamicProperty::new);
	}
}
