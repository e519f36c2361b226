package kd.scm.pds.common.tndaudit;

import java.io.Serializable;

/** One step of a tender/quote bill audit. */
public interface ITndBillAuditHandler extends Serializable {

	void process(TndBillAuditContext context);
}
