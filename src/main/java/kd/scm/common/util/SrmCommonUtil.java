package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class SrmCommonUtil {

	/** The record's id as a long; 0 for no record. */
	public static long getPkValue(DynamicObject obj) {
		if (obj == null || obj.getPkValue() == null) {
			return 0L;
		}
		Object pk = obj.getPkValue();
		return pk instanceof Number ? ((Number) pk).longValue() : Long.parseLong(pk.toString());
	}
}
