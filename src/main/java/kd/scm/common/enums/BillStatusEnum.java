/*
 * Bill status constants, each holding the one-letter code that getVal returns.
 */
package kd.scm.common.enums;

/** Bill status values. */
public enum BillStatusEnum {
	SAVE("A"), SUBMIT("B"), AUDIT("C"), CLOSED("D");

	private final String val;

	BillStatusEnum(String val) {
		this.val = val;
	}

	public String getVal() {
		return val;
	}
}
