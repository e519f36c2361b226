package kd.scm.common.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

public class DynamicObjectUtil {

	/** Comma-separated property names of the entity ("id" when it has none). */
	public static String getSelectfields(String entity, boolean flag) {
		List<DynamicProperty> props = EntityMetadataCache.getDataEntityType(entity).getProperties();
		if (props.isEmpty()) {
			return "id";
		}
		return props.stream().map(DynamicProperty::getName).collect(Collectors.joining(","));
	}
}
