/*
 * Under open type "9", moves the same supplier's other price-list rows between opened and closed
 * when a bill is audited or unaudited. process picks the direction, and otherPurlistHandle loads
 * the matching rows and updates one per price list. getBaseFilter limits them to this supplier,
 * the bill's price lists and entries outside the bill.
 */
package kd.scm.tnd.opplugin.audithandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.tndaudit.ITndBillAuditHandler;
import kd.scm.pds.common.tndaudit.TndBillAuditContext;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 同一供应商的其他询价单更新状态
 *
 */
public class TndBillOtherPurlistHandler implements ITndBillAuditHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(TndBillAuditContext context) {
		if(!context.getOpenType().equals("9")){
			//只有谈判开标才需要考虑其他包的情况
			return;
		}
		// Audit closes opened rows, and unaudit reopens closed ones.
		if(context.isAudit()){
			otherPurlistHandle(context,
					ProjectStatusEnums.OPENED.getValue(),
					ProjectStatusEnums.CLOSED.getValue());
		}else{
			otherPurlistHandle(context,
					ProjectStatusEnums.CLOSED.getValue(),
					ProjectStatusEnums.OPENED.getValue());
		}
	}
	
	protected void otherPurlistHandle(TndBillAuditContext context,String preStatus,String newStatus){
		QFilter qfilter = getBaseFilter(context);
		qfilter.and("entrystatus", "=", preStatus);
		String orderBy = "purlist.id, turns desc";
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_purlistf7", 
				"purlist.id,entrystatus", qfilter.toArray(),orderBy);
		
		if (rows == null || rows.length == 0) {
			return;
		}
		// Rows arrive sorted by price list and then by turn descending, so the row kept per price
		// list is its latest turn. Only that row changes status.
		Map<Long, DynamicObject> purlistMap = Arrays.asList(rows).stream()
				.collect(Collectors.groupingBy(e->e.getLong("purlist.id"),
		                Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
		List<DynamicObject> purlistObjs = new ArrayList<DynamicObject>(purlistMap.size());
		for (Map.Entry<Long, DynamicObject> entry : purlistMap.entrySet()) {
			DynamicObject purlistObj = entry.getValue();
			if (purlistObj == null) {
				continue;
			}
			purlistObj.set("entrystatus", newStatus);
			purlistObjs.add(purlistObj);
		}
		PdsCommonUtils.saveDynamicObjects(purlistObjs);
	}
	
	protected QFilter getBaseFilter(TndBillAuditContext context){
		QFilter qfilter = new QFilter("supplier", "=", context.getSupplierId());
		qfilter.and("purlist", "in", context.getPurlistIds());
		// The current bill's own entries are excluded so that only the other rows change.
		qfilter.and("id", "not in", context.getEntryIds());
		return qfilter;
	}
}
