/*
 * Negotiation type codes: ONLINE is "1" and ONLINE_VIE is "2".
 */
package kd.scm.pds.common.enums;

public enum SrcNegotiatetypeEnums {
	ONLINE("1"), ONLINE_VIE("2");

	private final String value;

	SrcNegotiatetypeEnums(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
