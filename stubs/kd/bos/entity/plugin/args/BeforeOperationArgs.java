// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.entity.plugin.args;

import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

/**
 * The bills that passed validation, and the plug-in's answer whether to cancel the operation.
 */
public class BeforeOperationArgs {

	private final List<ExtendedDataEntity> validExtDataEntities;
	private boolean cancel;
	private String cancelMessage;

	public BeforeOperationArgs(List<ExtendedDataEntity> validExtDataEntities) {
		this.validExtDataEntities = validExtDataEntities;
	}

	public List<ExtendedDataEntity> getValidExtDataEntities() {
		return validExtDataEntities;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public String getCancelMessage() {
		return cancelMessage;
	}

	public void setCancelMessage(String cancelMessage) {
		this.cancelMessage = cancelMessage;
	}
}
