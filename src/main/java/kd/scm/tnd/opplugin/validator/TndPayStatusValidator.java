/*
 * Decides whether a supplier may act on a tendering bill given the project's fee settings. Apply
 * bills and unsaved bills pass at once. Otherwise the saved bill is reloaded, and its project's
 * payment-management record must be audited when the flow has a payment node. Then tnd_payment
 * rows for this project and supplier in four statuses are queried. Unpaid or unconfirmed rows fail
 * the check, and when feeway is C020703 the packages of the matched rows are handed back through
 * setPackageIds.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PayStatusEnums;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsFlowConfigUtils;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * description: 校验项目缴费状态：缴费管理需已审核，且供应商不存在待缴费或待确认的缴费记录
 *
 */
public class TndPayStatusValidator implements ISrcValidator {
	private static final long serialVersionUID = 1L;

	@Override
	public void validate(SrcValidatorData context) {
		// Success is the default, so every early return below that does not reset it passes.
		context.setSucced(true);
		if (context.getBillObj().getDataEntityType().getName().equals("tnd_apply")) {
			return;
		}
		// A pk of 0 means there is no saved row to reload.
		if (PdsCommonUtils.object2Long(context.getBillObj().getPkValue()) == 0) {
			// 新增保存
			return;
		}

		// The bill is reloaded so that project, supplier and feeway come from stored data.
		DynamicObject billObj = BusinessDataServiceHelper.loadSingle(context.getBillObj().getPkValue(),
				context.getBillObj().getDataEntityType().getName());
		DynamicObject projectObj = billObj.getDynamicObject("project");
		long projectId = SrmCommonUtil.getPkValue(projectObj);

		DynamicObject payManageObj = BusinessDataServiceHelper.loadSingle(projectId, "src_paymanage");
		// 需要缴费还需要看缴费管理是否已经审核
		if (PdsFlowConfigUtils.existsSpecificNode(projectObj, PdsBizNodeEnums.PAYMANAGE.getValue())) {
			if (null == payManageObj || !payManageObj.getString("billstatus").equals(BillStatusEnum.AUDIT.getVal())) {
				// 缴费管理未审核
				context.setSucced(false);
				context.setMessage(
						ResManager.loadKDString("当前项目需要缴费，但缴费管理未审核，请先联系采购方审核缴费管理。", "TndPayStatusValidator_8", "scm-tnd-opplugin"));
				return;
			}
		}

		// 查询缴费状态
		String feeway = projectObj.getString("feeway.number");
		// A null feeway or C020701 skips the payment-record query entirely.
		if(null != feeway && !"C020701".equals(feeway)) {
			long supplierId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("supplier"));
			QFilter qfilters = new QFilter("project", "=", projectId);
			qfilters.and("supplier", "=", supplierId);

			// 缴费状态为待缴费、待确认、已废弃、作废
			Set<String> statusSet = PdsCommonUtils.buildSet(PayStatusEnums.NOPAY.getValue(), PayStatusEnums.NOCONFIRM.getValue(), PayStatusEnums.DISCARDED.getValue(), PayStatusEnums.TERMINATED.getValue());
			qfilters.and("paystatus", "in", statusSet);
			if("biddoc".equals(context.getOperation())) {
				// 当操作为查看标书时，仅校验标书费缴费项
				qfilters.and("packfeeitem", "=", 775219867547625472L);
			}
			
			// Only paystatus and package id are fetched, which is all the branches below read.
			DynamicObjectCollection rows = QueryServiceHelper.query("tnd_payment", "paystatus,package.id", qfilters.toArray());
			if (null != rows && rows.size() > 0) {

				// 存在待缴费或待确认的缴费记录时不允许操作
				if (rows.stream().anyMatch(e -> e.getString("paystatus").equals(PayStatusEnums.NOPAY.getValue())
						|| e.getString("paystatus").equals(PayStatusEnums.NOCONFIRM.getValue()))) {
					// 存在待缴费
					context.setSucced(false);

					if("biddoc".equals(context.getOperation())) {
						context.setMessage(
								ResManager.loadKDString("当前项目需要缴纳标书费后才能查看和下载标书。", "TndPayStatusValidator_6", "scm-tnd-opplugin"));
					}else {
						context.setMessage(
								ResManager.loadKDString("当前项目未完成缴费，请先缴费后再操作。", "TndPayStatusValidator_7", "scm-tnd-opplugin"));
					}
				} else {
					// This branch leaves success true, so the message accompanies a passing
					// result. For example, rows whose statuses are only DISCARDED and TERMINATED
					// land here.
					context.setMessage(
							ResManager.loadKDString("已废弃标段的标段，不能再查看附件。", "TndPayStatusValidator_9", "scm-tnd-opplugin"));
				}
				// 记录缴费记录涉及的标段
				if("C020703".equals(feeway)) {
					// Ids come from every matched row, whether unpaid or discarded, and are set
					// whichever branch ran above.
					Set<Long> packageIds = rows.stream().map(e-> e.getLong("package.id")).collect(Collectors.toSet());
					context.setPackageIds(packageIds);
				}
			}
		} else {
			// Reached when feeway is null or C020701.
			context.setSucced(true);
		}
	}
}
