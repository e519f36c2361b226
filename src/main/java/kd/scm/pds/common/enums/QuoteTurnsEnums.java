/*
 * Quote round codes. NEGOTIATE00 stores "1", and the REPLENISH constants store "R01" through
 * "R05".
 */
package kd.scm.pds.common.enums;

public enum QuoteTurnsEnums {
	NEGOTIATE00("1"), REPLENISH01("R01"), REPLENISH02("R02"), REPLENISH03("R03"), REPLENISH04("R04"), REPLENISH05("R05");

	private final String value;

	QuoteTurnsEnums(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
