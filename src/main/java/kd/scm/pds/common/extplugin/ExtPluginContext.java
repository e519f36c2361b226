/*
 * A mutable holder passed to IExtPluginHandler.process. Each field stays unset (null, or 0 for
 * projectId) until a caller fills it through its setter. Handlers can also change the bill object
 * it holds.
 */
package kd.scm.pds.common.extplugin;

import kd.bos.dataentity.entity.DynamicObject;

/** What an extension step works on. */
public class ExtPluginContext {

	private DynamicObject billObj;
	private String operationKey;
	/**
	 * 0 until set. This is the same value SrmCommonUtil.getPkValue returns when there is no
	 * record.
	 */
	private long projectId;
	private String entityId;

	public DynamicObject getBillObj() {
		return billObj;
	}

	public void setBillObj(DynamicObject billObj) {
		this.billObj = billObj;
	}

	public String getOperationKey() {
		return operationKey;
	}

	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}

	public long getProjectId() {
		return projectId;
	}

	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
}
