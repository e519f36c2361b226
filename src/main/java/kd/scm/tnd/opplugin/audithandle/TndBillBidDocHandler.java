/*
 * Updates the bidder document rows of a tender bill when it is audited or unaudited. handleBidDoc
 * finds the bill's bid document component and loads its rows. It then rewrites status, bill date,
 * supplier IP and turn from the context and bill, and saves all rows together.
 */
package kd.scm.tnd.opplugin.audithandle;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.tndaudit.ITndBillAuditHandler;
import kd.scm.pds.common.tndaudit.TndBillAuditContext;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 投标人文档修改单据状态
 *
 */
public class TndBillBidDocHandler implements ITndBillAuditHandler {
	
	private static final long serialVersionUID = 1L;

	@Override
	public void process(TndBillAuditContext context) {
		// Only tender bills own a bid document component, so quote bills pass through unchanged.
		if(context.getEntityName().equals("tnd_tenderbill")){
			handleBidDoc(context);
		}
	}
	
	protected void handleBidDoc(TndBillAuditContext context){
		QFilter qfilter = TemplateUtil.getComponentQfilter(String.valueOf(context.getBillId()), context.getEntityName(), "src_biddoc_tnd");
		DynamicObject compObj = BusinessDataServiceHelper.loadSingle("src_biddoc_tnd", "id", qfilter.toArray());
		if(compObj == null){
			return ;
		}
		long compId=PdsCommonUtils.object2Long(compObj.getPkValue());
		
		// Document rows point at the component through billid, not at the bill itself.
		QFilter docFilter = new QFilter("billid", "=", compId);
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_biddoctplf7", 
				"suppliertype,supplier,project,package,entrystatus,supplierip,turns,billdate",
				docFilter.toArray());
		if(rows == null || rows.length == 0){
			return;
		}
		for(DynamicObject row:rows){
			// Project and supplier are refreshed on every row, including the invalid rows skipped
			// below, and all rows are saved.
			row.set("project", context.getProjectId());
			row.set("suppliertype",context.getSuppliertype());
			row.set("supplier", context.getSupplierId());
			
			String entryStatus = row.getString("entrystatus");
			if(Objects.equals(entryStatus, ProjectStatusEnums.INVALID.getValue())){//废标的不变
				continue;
			}
			
			if(context.isAudit()){
				// Open type "9" marks the row as opened, and any other open type marks it as
				// quoted.
				if(context.getOpenType().equals("9")){
					row.set("entrystatus", ProjectStatusEnums.OPENED.getValue());
				}else{
					row.set("entrystatus", ProjectStatusEnums.QUOTED.getValue());
				}
				row.set("billdate", context.getBillObj().get("billdate"));
				row.set("supplierip", context.getBillObj().get("supplierip"));
				row.set("turns", QuoteTurnsEnums.NEGOTIATE00.getValue());
			}else{
				// Unaudit returns the row to awaiting quote and clears what audit filled in.
				row.set("entrystatus", ProjectStatusEnums.TOQUOTE.getValue());
				row.set("billdate", null);
				row.set("supplierip", null);
				row.set("turns", null);
			}
		}
		PdsCommonUtils.saveDynamicObjects(rows);
	}

}
