// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A bill handed to an operation, as the host wraps it.
 */
public class ExtendedDataEntity {

	private final DynamicObject dataEntity;

	public ExtendedDataEntity(DynamicObject dataEntity) {
		this.dataEntity = dataEntity;
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}
}
