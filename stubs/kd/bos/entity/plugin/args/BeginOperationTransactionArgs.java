// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The operation's key and its bills.
 */
public class BeginOperationTransactionArgs {

	private final String operationKey;
	private final DynamicObject[] dataEntities;

	public BeginOperationTransactionArgs(String operationKey, DynamicObject[] dataEntities) {
		this.operationKey = operationKey;
		this.dataEntities = dataEntities;
	}

	public String getOperationKey() {
		return operationKey;
	}

	public DynamicObject[] getDataEntities() {
		return dataEntities;
	}
}
