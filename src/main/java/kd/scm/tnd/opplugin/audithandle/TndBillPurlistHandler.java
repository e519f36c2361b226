/*
 * When a tender bill is audited or unaudited, the purchase-list rows whose ids the context
 * supplies are updated, saved, and then passed to cost-detail handling. process delegates to
 * handlePurlist. The query leaves out rows that are already INVALID. Discarded rows become
 * DISCARDED, and every other row moves forward or back depending on context.isAudit().
 */
package kd.scm.tnd.opplugin.audithandle;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.tndaudit.ITndBillAuditHandler;
import kd.scm.pds.common.tndaudit.TndBillAuditContext;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsCostDetailUtils;

public class TndBillPurlistHandler implements ITndBillAuditHandler {

	private static final long serialVersionUID = 1L;

	public void process(TndBillAuditContext context) {

		handlePurlist(context);
	}

	protected void handlePurlist(TndBillAuditContext context) {
		QFilter qfilter = new QFilter("id", "in", context.getEntryIds());
		qfilter.and("entrystatus", "!=", ProjectStatusEnums.INVALID.getValue());
		// Only these three fields are loaded, so they are the only fields that can be read or set
		// on these rows before the save.
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_purlistf7", "quotedate,entrystatus,isdiscarded",
				qfilter.toArray());
		if (null == rows || rows.length == 0) {
			return;
		}
		for (DynamicObject row : rows) {
			boolean isdiscarded = row.getBoolean("isdiscarded");
			// The discard check comes before the audit check, so a discarded row ends as DISCARDED
			// on both audit and unaudit.
			if (isdiscarded) {
				// 弃标产生弃标已报价的记录
				row.set("entrystatus", ProjectStatusEnums.DISCARDED.getValue());
			} else {
				if (context.isAudit()) {
					row.set("quotedate", TimeServiceHelper.now());
					// Open type "9" marks the row OPENED instead of QUOTED; any other open type
					// gets QUOTED.
					if (context.getOpenType().equals("9")) {
						row.set("entrystatus", ProjectStatusEnums.OPENED.getValue());
					} else {
						row.set("entrystatus", ProjectStatusEnums.QUOTED.getValue());
					}
				} else {
					// Unaudit reverses the audit branch: the quote date is cleared and the row
					// goes back to TOQUOTE.
					row.set("quotedate", null);
					row.set("entrystatus", ProjectStatusEnums.TOQUOTE.getValue());
				}
			}
		}
		PdsCommonUtils.saveDynamicObjects(rows);

		// Cost-detail handling runs after the save and gets the same rows, now carrying their new
		// statuses, together with the audit flag.
		PdsCostDetailUtils.handleCostDetail("tnd_costdetail", rows, context.isAudit());

	}

}
