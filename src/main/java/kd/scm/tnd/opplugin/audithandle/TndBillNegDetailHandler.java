/*
 * Marks the supplier's quote detail rows for the current project and turn when a quote bill is
 * audited or unaudited. Audit stamps the negotiation date and sets the status to "B"; unaudit
 * clears the date and sets "A".
 */
package kd.scm.tnd.opplugin.audithandle;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.tndaudit.ITndBillAuditHandler;
import kd.scm.pds.common.tndaudit.TndBillAuditContext;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 统计谈判过程报价次数
 *
 */
public class TndBillNegDetailHandler implements ITndBillAuditHandler{

	private static final long serialVersionUID = 1L;

	@Override
	public void process(TndBillAuditContext context) {
		// Tender bills have no negotiation turn, so only quote bills are handled.
		if(context.getEntityName().equals("tnd_quotebill")){
			//谈判开标方式
			negDetailHandle(context);
		}
	}
	
	protected void negDetailHandle(TndBillAuditContext context){
		// On these rows, billid holds the project id.
		QFilter qfilter = new QFilter("billid", "=", context.getProjectId());
		qfilter.and("supplier", "=", context.getSupplierId());
		qfilter.and("turns", "=", context.getTurns());
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_quote_detailsf7", 
				"entrystatus,negotiatedate", qfilter.toArray());
		if(null == rows || rows.length == 0){
			return;
		}
		for (DynamicObject row : rows) {
			// Audit stamps the current time, and unaudit clears it along with the status change.
			if(context.isAudit()){
				row.set("negotiatedate", TimeServiceHelper.now());
				row.set("entrystatus", "B");
			}else{
				row.set("negotiatedate",null);
				row.set("entrystatus", "A");
			}
		}
		PdsCommonUtils.saveDynamicObjects(rows);
	}
}
