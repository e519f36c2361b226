/*
 * Payment status codes A, B, D and E. No constant uses "C".
 */
package kd.scm.pds.common.enums;

public enum PayStatusEnums {
	NOPAY("A"), NOCONFIRM("B"), DISCARDED("D"), TERMINATED("E");

	private final String value;

	PayStatusEnums(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
