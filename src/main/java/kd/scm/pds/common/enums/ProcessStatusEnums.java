/*
 * Processing state codes: PROCESSING is "A" and PROCESSED is "B".
 */
package kd.scm.pds.common.enums;

public enum ProcessStatusEnums {
	PROCESSING("A"), PROCESSED("B");

	private final String value;

	ProcessStatusEnums(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
