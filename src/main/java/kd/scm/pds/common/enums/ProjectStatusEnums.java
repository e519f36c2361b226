/*
 * Project status codes running from TOQUOTE "A" through INVALID "F", read through getValue.
 */
package kd.scm.pds.common.enums;

public enum ProjectStatusEnums {
	TOQUOTE("A"), QUOTED("B"), OPENED("C"), CLOSED("D"), DISCARDED("E"), INVALID("F");

	private final String value;

	ProjectStatusEnums(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
