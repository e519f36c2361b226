/*
 * Rejects an auto-published project's bill when the project's flow includes the payment-management
 * node but its payment-management record is missing or not audited. The flow's isautopublish
 * extension parameter is read first. Only when it is true is the payment record loaded and the
 * node check made, so projects without auto-publish pass through without any lookup.
 */
package kd.scm.tnd.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsFlowConfigUtils;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * description: 投标缴费管理审核校验器
 *
 */
public class TndFeemanageAuditValidator implements ISrcValidator {
	private static final long serialVersionUID = 1L;

	@Override
	public void validate(SrcValidatorData context) {

		// The bill must carry a project with a srctype, because the flow id is taken from that
		// srctype.
		long sourceFlowId = SrmCommonUtil.getPkValue(context.getBillObj().getDynamicObject("project").getDynamicObject("srctype"));
		// isautopublish is read for this flow and project, defaulting to false, then converted to
		// a boolean.
		boolean isAutoPublish = ExtParameterUtils
				.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
						sourceFlowId, "isautopublish", false, SrmCommonUtil.getPkValue(
								context.getBillObj().getDynamicObject("project"))));
		if (isAutoPublish) {
			long projectId = context.getBillObj().getLong("project.id");
			// The payment record is loaded under the project's own id, so a project and its
			// src_paymanage record share a primary key.
			DynamicObject payManageObj = BusinessDataServiceHelper.loadSingle(projectId, "src_paymanage");
			if (PdsFlowConfigUtils.existsSpecificNode(context.getBillObj().getDynamicObject("project"), PdsBizNodeEnums.PAYMANAGE.getValue())) {
				// When the project's flow has a payment node, a missing payment bill or any billstatus
				// other than audited rejects the bill.
				if (null == payManageObj || !payManageObj.getString("billstatus").equals(BillStatusEnum.AUDIT.getVal())) {
					// 缴费管理未审核
					getUnSuccedResult(context,
							ResManager.loadKDString("当前项目需要缴费，但缴费管理未审核，请先联系采购方审核缴费管理。", "TndFeemanageAuditValidator_1", "scm-tnd-opplugin"));
				}
			}
		}

	}

}
