/*
 * After an audit operation, the bill's node is marked in the sourcing plan of its project. Quote
 * bills update the QUOTEBILL node, but only when their turns equals NEGOTIATE00. Any other bill
 * type updates the TENDERBILL node. updateSourcePlan passes the bill's createtime and auditdate as
 * the begin and end dates.
 */
package kd.scm.tnd.opplugin.audithandle;

import java.util.Date;

import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.tndaudit.ITndBillAfterAuditHandler;
import kd.scm.pds.common.util.PdsSourcePlanUtils;

public class TndBillSourcePlanHandler implements ITndBillAfterAuditHandler {

	private static final long serialVersionUID = 1L;

	public void process(ExtPluginContext context) {
		String entityName = context.getBillObj().getDataEntityType().getName();
		// Operations other than audit fall through and leave the plan unchanged.
		if ("audit".equals(context.getOperationKey())) {
			if ("tnd_quotebill".equals(entityName)) {
				if (QuoteTurnsEnums.NEGOTIATE00.getValue().equals(context.getBillObj().getString("turns"))) {
					updateSourcePlan(context, PdsBizNodeEnums.QUOTEBILL.getId());
				}

			} else {
				updateSourcePlan(context, PdsBizNodeEnums.TENDERBILL.getId());
			}

		}
	}

	/**
	 * 
	 * @Desc 更新寻源计划
	 * @param context
	 * @param nodeId
	 */
	public void updateSourcePlan(ExtPluginContext context, long nodeId) {
		long projectId = context.getProjectId();
		Date beginDate = context.getBillObj().getDate("createtime");
		Date endDate = context.getBillObj().getDate("auditdate");
		// When ispuragent is set, the bill's pk and entity name go to the plan; otherwise pk 0 and
		// a null entity name are passed.
		if (context.getBillObj().getBoolean("ispuragent")) {
			PdsSourcePlanUtils.updatePlan(projectId, nodeId, beginDate, endDate, true, SrmCommonUtil.getPkValue(context.getBillObj()), context.getBillObj().getDataEntityType().getName(), null);
		} else {
			PdsSourcePlanUtils.updatePlan(projectId, nodeId, beginDate, endDate, true, 0L, null, null);
		}
	}
}
