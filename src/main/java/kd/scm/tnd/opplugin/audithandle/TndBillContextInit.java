/*
 * Fills the shared audit context from the bill so the handlers can read it: entity name, audit
 * flag, ids, supplier type, open type, package flag and turn, then the component data gathered by
 * TndBillAuditUtils.
 */
package kd.scm.tnd.opplugin.audithandle;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.tndaudit.ITndBillAuditHandler;
import kd.scm.pds.common.tndaudit.TndBillAuditContext;

/**
 * 上下文初始化
 *
 */
public class TndBillContextInit implements ITndBillAuditHandler{

	private static final long serialVersionUID = 1L;

	@Override
	public void process(TndBillAuditContext context) {
		initContext(context);
	}

	protected void initContext(TndBillAuditContext context){
		DynamicObject billObj = context.getBillObj();
		context.setEntityName(billObj.getDataEntityType().getName());
		// Any operation key other than "audit" is treated as unaudit.
		context.setAudit(context.getOperationKey().equals("audit"));
		context.setBillId(SrmCommonUtil.getPkValue(billObj));
		context.setProjectId(SrmCommonUtil.getPkValue(billObj.getDynamicObject("project")));
		context.setSuppliertype(billObj.getString("suppliertype"));
		context.setSupplierId(SrmCommonUtil.getPkValue(billObj.getDynamicObject("supplier")));
		// Quote bills carry their own open type, while other bills take it from the project.
		if(context.getEntityName().equals("tnd_quotebill")){
			context.setOpenType(billObj.getString("opentype"));
		}else{
			context.setOpenType(billObj.getString("project.opentype"));
		}
		context.setMultipackage(billObj.getBoolean("project.ismultipackage"));
		context.setTurns(billObj.getString("turns"));
		TndBillAuditUtils.getQuoteBillInfo(context);
		// The quote index reads the entry ids collected just above, so this call must stay after
		// getQuoteBillInfo.
		if(context.getOpenType().equals("9")){
			TndBillAuditUtils.getNegId_QuoteMap(context);
		}
	}
}
