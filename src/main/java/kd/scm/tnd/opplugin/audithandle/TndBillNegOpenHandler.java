/*
 * Keeps the negotiation bill and its entry rows in step with an audited or unaudited quote bill
 * under open type "9". process first updates the open count and quote flag on the negotiation bill
 * for the project and turn. Then, for each component held in the context, it makes that component
 * current and writes quote values and status onto the source entry rows.
 */
package kd.scm.tnd.opplugin.audithandle;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.tndaudit.ITndBillAuditHandler;
import kd.scm.pds.common.tndaudit.TndBillAuditContext;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 更新谈判开标表
 *
 */
public class TndBillNegOpenHandler implements ITndBillAuditHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(TndBillAuditContext context) {
		if(!context.getOpenType().equals("9")){
			return;
		}
		//生成报价单，开标次数不变
		if(context.getEntityName().equals("tnd_tenderbill") 
				|| context.getTurns().equals(QuoteTurnsEnums.NEGOTIATE00.getValue())){
			return;
		}
		//更新谈判开标表
		updateNegBillStatus(context);
		
		Map<String, DynamicObject> compKey_compObjMap = context.getCompKey_compObjMap();
		for (String compKey : compKey_compObjMap.keySet()) {
			// updateNegEntryStatus reads the component key from the context, so the key must be
			// set before each call.
			context.setCompKey(compKey);
			updateNegEntryStatus(context);
		}
	}

	private void updateNegBillStatus(TndBillAuditContext context){
		QFilter qfilter=new QFilter("project", "=", context.getProjectId());
		qfilter.and("turns", "=", context.getTurns());//修改的轮次
		DynamicObject negBillObj = BusinessDataServiceHelper.loadSingle("src_negotiatebill", 
				"id,turns,isquotebidopen,bidcount", qfilter.toArray());
		if(negBillObj == null){
			return;
		}
		//更新有无谈判轮次中是否有报价
		boolean isquotebidopen = negBillObj.getBoolean("isquotebidopen");
		
		int bidCount = TndBillAuditUtils.calcBidCount(context, negBillObj);
		// The flag follows the count across zero. An audit taking 0 to 1 sets it to "1", an
		// unaudit taking 1 to 0 sets it to "0", and other changes leave it as it is.
		if (bidCount > 0 && !isquotebidopen) {
			negBillObj.set("isquotebidopen", "1");
		} else if (bidCount == 0 && isquotebidopen) {
			negBillObj.set("isquotebidopen", "0");
		}
		negBillObj.set("bidcount", bidCount);
		PdsCommonUtils.saveDynamicObjects(negBillObj);
	}
	
	protected void updateNegEntryStatus(TndBillAuditContext context){
		
		List<String> writebackFieldList = TndBillAuditUtils.getWriteBackFieldList(context, context.getCompKey(), "entryentity");
		DynamicObject[] rows = TndBillAuditUtils.getNegEntryRows(context, writebackFieldList);
		
		for(DynamicObject row : rows){
			// Discarded rows get no quote values and are marked discarded for both operations.
			if (!row.getBoolean("isdiscarded")) {
				TndBillAuditUtils.writeBackNegotiateData(context,row,writebackFieldList);
				if (context.isAudit()) {
					row.set("entrystatus", ProjectStatusEnums.QUOTED.getValue());
					row.set("quotedate", TimeServiceHelper.now());
				} else {
					row.set("entrystatus", ProjectStatusEnums.TOQUOTE.getValue());
					row.set("quotedate", null);
				}
			} else {
				// 其他包被废标，废标供应商状态变成废标
				row.set("entrystatus", ProjectStatusEnums.DISCARDED.getValue());
			}
		}
		PdsCommonUtils.saveDynamicObjects(rows);
	}

}
