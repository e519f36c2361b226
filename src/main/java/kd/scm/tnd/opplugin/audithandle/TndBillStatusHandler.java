/*
 * The audit fields on the bill object held by the context are set or cleared according to
 * context.isAudit(). Audit stamps the login IP and the current time, then sets billstatus to AUDIT
 * and bizstatus to PROCESSED. Unaudit nulls the IP and date and returns the bill to SAVE and
 * PROCESSING. Nothing is saved here; the changes stay on the context's bill object.
 */
package kd.scm.tnd.opplugin.audithandle;

import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.tndaudit.ITndBillAuditHandler;
import kd.scm.pds.common.tndaudit.TndBillAuditContext;
import kd.scm.pds.common.util.PdsCommonUtils;

public class TndBillStatusHandler implements ITndBillAuditHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(TndBillAuditContext context) {
		// 单据状态、登录IP、日期
		setBillStatus(context);
	}

	protected void setBillStatus(TndBillAuditContext context) {
		if (context.isAudit()) {
			context.getBillObj().set("supplierip", PdsCommonUtils.getLoginIp());
			context.getBillObj().set("billdate", TimeServiceHelper.now());

			context.getBillObj().set("billstatus", BillStatusEnum.AUDIT.getVal());
			context.getBillObj().set("bizstatus", ProcessStatusEnums.PROCESSED.getValue());
		} else {
			// Each field that the audit branch sets is cleared or reset here, so an edit to one
			// branch needs a matching edit to the other.
			context.getBillObj().set("supplierip", null);
			context.getBillObj().set("billdate", null);

			context.getBillObj().set("billstatus", BillStatusEnum.SAVE.getVal());
			context.getBillObj().set("bizstatus", ProcessStatusEnums.PROCESSING.getValue());
		}
	}
}
