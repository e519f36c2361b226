package kd.scm.pds.common.enums;

/** Flow nodes: id (source plan biznode) and value (flow config biznode). */
public enum PdsBizNodeEnums {
	PAYMANAGE(1L, "PAYMANAGE"), QUOTEBILL(2L, "QUOTEBILL"), TENDERBILL(3L, "TENDERBILL");

	private final long id;
	private final String value;

	PdsBizNodeEnums(long id, String value) {
		this.id = id;
		this.value = value;
	}

	public long getId() {
		return id;
	}

	public String getValue() {
		return value;
	}
}
