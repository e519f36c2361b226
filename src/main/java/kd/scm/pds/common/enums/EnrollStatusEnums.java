/*
 * Enrolment status with one constant, UNENROLL, stored as "A".
 */
package kd.scm.pds.common.enums;

public enum EnrollStatusEnums {
	UNENROLL("A");

	private final String value;

	EnrollStatusEnums(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
