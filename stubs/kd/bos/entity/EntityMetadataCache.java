// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Entity metadata: the stand-in knows an entity by the properties its records have been given.
 */
public class EntityMetadataCache {

	public static DynamicObjectType getDataEntityType(String entityName) {
		return DynamicObjectType.of(entityName);
	}
}
