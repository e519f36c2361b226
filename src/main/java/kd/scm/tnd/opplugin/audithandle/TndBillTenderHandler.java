/*
 * A supplier is marked as having tendered and quoted, or unmarked on unaudit, on the project's
 * invitation rows and bid-opening support rows. process calls updateTenderStatus first for
 * src_supplierinvite and then for src_bidopensupplier. Each call loads the supplier's
 * non-discarded rows for the project, limited to the context's packages when the project is
 * multipackage. It sets flags from context.isAudit() and saves. Bid-opening rows also receive the
 * current user as bidder and two attachment counts.
 */
package kd.scm.tnd.opplugin.audithandle;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.tndaudit.ITndBillAuditHandler;
import kd.scm.pds.common.tndaudit.TndBillAuditContext;
import kd.scm.pds.common.util.PdsCommonUtils;

public class TndBillTenderHandler implements ITndBillAuditHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(TndBillAuditContext context) {
		// 更新投标邀请
		updateTenderStatus(context, "src_supplierinvite");
		// 更新开标支持
		updateTenderStatus(context, "src_bidopensupplier");
	}

	protected void updateTenderStatus(TndBillAuditContext context, String entityName) {
		QFilter tenderQFilter = new QFilter("billid", "=", context.getProjectId());
		tenderQFilter.and("supplier", "=", context.getSupplierId());
		// Rows with isdiscard "1" are left out of the load, so discarded rows keep their flags.
		tenderQFilter.and("isdiscard", "=", "0");
		if (context.isMultipackage()) {
			tenderQFilter.and("package", "in", context.getPackageIds());
		}
		String billType = context.getBillObj().getDataEntityType().getName();
		boolean isQuoteBill = "tnd_quotebill".equals(billType);

		DynamicObject[] tenderRows = null;
		int count = 0;
		Map<String, Integer> attachMap = null;
		if (entityName.equals("src_bidopensupplier")) {
			tenderRows = BusinessDataServiceHelper.load(entityName,
					"isquote,istender,isnegotiate,supplierip,count,count2,bidder,supplier,package,isaptitude,aptitudenote",
					new QFilter[] { tenderQFilter });
			// count is the supplier's bill-level attachment count and is the same on every row.
			// attachMap holds purchase-list attachment counts keyed the way the loop builds its
			// key.
			count = AttachmentUtils.getBillAttachCount(billType, context.getProjectId(), context.getSupplierId(), null);
			attachMap = AttachmentUtils.getPurlistAttachCount(context.getProjectId(), context.getSupplierId(), 0L,
					"purlistentry_supfj");
		} else {
			// Invitation rows load fewer fields, so bidder, count, count2, supplier and package
			// must not be touched on them.
			tenderRows = BusinessDataServiceHelper.load(entityName,
					"isquote,istender,isnegotiate,supplierip,isaptitude,aptitudenote",
					new QFilter[] { tenderQFilter });
		}
		if (null == tenderRows || tenderRows.length == 0) {
			return;
		}
		for (DynamicObject tenderRow : tenderRows) {
			tenderRow.set("istender", context.isAudit());
			tenderRow.set("isquote", context.isAudit());

			if (entityName.equals("src_bidopensupplier")) {
				tenderRow.set("bidder", RequestContext.get().getCurrUserId());
				tenderRow.set("count", count);
				// For example, supplier 101 and package 7 give the key "101_7". If the map has no
				// entry for a key, count2 is set to 0.
				String key = tenderRow.getString("supplier.id") + '_' + tenderRow.getString("package.id");
				if (null != attachMap) {
					tenderRow.set("count2", attachMap.get(key) == null ? 0 : attachMap.get(key));
				}

			}
			if (context.isAudit()) {
				tenderRow.set("supplierip", PdsCommonUtils.getLoginIp());
			} else {
				// Unaudit also clears the aptitude result and note, which the audit branch leaves
				// untouched.
				tenderRow.set("supplierip", null);
				tenderRow.set("isaptitude", null);
				tenderRow.set("aptitudenote", null);
			}

			// isnegotiate changes only for quote bills whose context turns is not NEGOTIATE00;
			// tender bills and NEGOTIATE00 quotes keep their current value.
			if (isQuoteBill && !QuoteTurnsEnums.NEGOTIATE00.getValue().equals(context.getTurns()) ) {
				tenderRow.set("isnegotiate", context.isAudit());
			}

		}
		PdsCommonUtils.saveDynamicObjects(tenderRows);

	}

}
