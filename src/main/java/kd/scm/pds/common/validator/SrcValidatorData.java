/*
 * Carries a bill, an operation key and a business object into ISrcValidator.validate, and carries
 * the outcome back. succed stays true unless setSucced(false) is called, as
 * ISrcValidator.getUnSuccedResult does along with setting the message.
 */
package kd.scm.pds.common.validator;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/** Input and result of a validator. */
public class SrcValidatorData {

	private DynamicObject billObj;
	private String operation;
	private String bizObject;
	/**
	 * Starts true, so an instance reused across validators keeps an earlier failure.
	 */
	private boolean succed = true;
	/**
	 * Stays null while the data has passed.
	 */
	private String message;
	/**
	 * Starts as an empty set that callers fill in place or replace through the setter.
	 */
	private Set<Long> packageIds = new HashSet<>();

	public DynamicObject getBillObj() {
		return billObj;
	}

	public void setBillObj(DynamicObject billObj) {
		this.billObj = billObj;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getBizObject() {
		return bizObject;
	}

	public void setBizObject(String bizObject) {
		this.bizObject = bizObject;
	}

	public boolean isSucced() {
		return succed;
	}

	public void setSucced(boolean succed) {
		this.succed = succed;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Set<Long> getPackageIds() {
		return packageIds;
	}

	public void setPackageIds(Set<Long> packageIds) {
		this.packageIds = packageIds;
	}
}
