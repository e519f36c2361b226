/*
 * Under open type "9", updates the project's bid opening bill and, when its open state flips, the
 * package opening rows. setProjectOpenStatus recalculates the open count and records in the
 * context whether the state became open (1) or not open (2). process then passes that value to
 * setPackageOpenStatus for the package table. It also does so for the supplier opening table when
 * the flow parameter isopenbysupplier is set.
 */
package kd.scm.tnd.opplugin.audithandle;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.tndaudit.ITndBillAuditHandler;
import kd.scm.pds.common.tndaudit.TndBillAuditContext;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 更新包对应的开标状态
 *
 */
public class TndBillPackageOpenHandler implements ITndBillAuditHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(TndBillAuditContext context) {
		if(!context.getOpenType().equals("9")){
			//只有谈判开标才需要考虑其他包的情况
			return;
		}
		// The opening bill is updated for every bill type, but the package step below is skipped
		// for quote bills in turns other than NEGOTIATE00.
		setProjectOpenStatus(context);
		//生成报价单，包不变
		if(context.getEntityName().equals("tnd_quotebill")
				&&!context.getTurns().equals(QuoteTurnsEnums.NEGOTIATE00.getValue())){
			return;
		}
		// A value above zero is set only when setProjectOpenStatus changed the open state.
		if (context.getPackageOpenType() > 0) {
			// 开标包表
			setPackageOpenStatus(context, "src_bidopenpackage");
			long sourceFlowId = SrmCommonUtil.getPkValue(context.getBillObj().getDynamicObject("project").getDynamicObject("srctype"));
			// The flag is read from the pds_flowconfig parameters of the project's source type,
			// with the project id also passed in.
			boolean isOpenBySupplier =ExtParameterUtils.convertToBoolen( ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isopenbysupplier", false, SrmCommonUtil.getPkValue( context.getBillObj().getDynamicObject("project"))));
			if (isOpenBySupplier) {
				// 供应商开标表
				setPackageOpenStatus(context, "src_supplieropen");
			}
		}
	}
	
	protected void setProjectOpenStatus(TndBillAuditContext context){
		// The opening bill is loaded with the project id as its own primary key.
		DynamicObject openBillObj = BusinessDataServiceHelper.loadSingle(context.getProjectId(), 
				"src_bidopen_open");
		if(null == openBillObj){
			return ;
		}
		int bidCount = TndBillAuditUtils.calcBidCount(context, openBillObj);
		String openStatus = openBillObj.getString("openstatus");
		
		// An audit taking the count from 0 to 1 while not open sets OPEN and type 1. An unaudit
		// taking 1 to 0 sets NOOPEN and type 2. If the status already matches, no type is set, but
		// the count is still saved.
		if(bidCount > 0 && !openStatus.equals(BidOpenStatusEnums.OPEN.getValue())){
			openBillObj.set("openstatus", BidOpenStatusEnums.OPEN.getValue());
			context.setPackageOpenType(1);
		}else if(bidCount == 0 && !openStatus.equals(BidOpenStatusEnums.NOOPEN.getValue())){
			openBillObj.set("openstatus", BidOpenStatusEnums.NOOPEN.getValue());
			context.setPackageOpenType(2);
		}
		openBillObj.set("bidcount", bidCount);
		PdsCommonUtils.saveDynamicObjects(openBillObj);
	}
	
	protected void setPackageOpenStatus(TndBillAuditContext context,String entityName){
		String selectFields = "istecopen,tecopendate,tecopenuser,isbizopen,"
				+ "bizopendate,bizopenuser,isaptopen,aptopendate,aptopenuser";
		QFilter qfilter = new QFilter("billid", "=", context.getProjectId());
		DynamicObject[] packageObjs = BusinessDataServiceHelper.load(entityName, 
				selectFields, qfilter.toArray());
		for(DynamicObject packageObj : packageObjs){
			// Type 1 sets the tec, biz and apt open flags to "1" with the current time. Any other
			// value sets them to "0" and clears the dates. The open users are cleared in both
			// cases.
			if(context.getPackageOpenType() == 1){
				packageObj.set("istecopen","1");
				packageObj.set("tecopendate", TimeServiceHelper.now());
				packageObj.set("tecopenuser", null);
				packageObj.set("isbizopen","1");
				packageObj.set("bizopendate", TimeServiceHelper.now());
				packageObj.set("bizopenuser", null);
				packageObj.set("isaptopen","1");
				packageObj.set("aptopendate", TimeServiceHelper.now());
				packageObj.set("aptopenuser", null);
			}else{
				packageObj.set("istecopen","0");
				packageObj.set("tecopendate", null);
				packageObj.set("tecopenuser", null);
				packageObj.set("isbizopen","0");
				packageObj.set("bizopendate", null);
				packageObj.set("bizopenuser", null);
				packageObj.set("isaptopen","0");
				packageObj.set("aptopendate",null);
				packageObj.set("aptopenuser", null);
			}
		}
		
		PdsCommonUtils.saveDynamicObjects(packageObjs);
	}
}
