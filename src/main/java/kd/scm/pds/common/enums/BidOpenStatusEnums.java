/*
 * Bid-open status codes: NOOPEN is "1" and OPEN is "2", both read through getValue.
 */
package kd.scm.pds.common.enums;

public enum BidOpenStatusEnums {
	NOOPEN("1"), OPEN("2");

	private final String value;

	BidOpenStatusEnums(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
