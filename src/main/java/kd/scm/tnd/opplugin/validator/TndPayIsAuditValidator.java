/*
 * Fails the bill when its project's flow contains the payment-management node but there is no
 * audited src_paymanage record whose id equals the project id. The project is reloaded from
 * src_project, so the flow check sees the stored project rather than the reference on the bill.
 */
package kd.scm.tnd.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.PdsFlowConfigUtils;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * description: 项目流程包含缴费管理节点时，校验项目的缴费管理是否已审核
 *
 */
public class TndPayIsAuditValidator implements ISrcValidator {
	@Override
	public void validate(SrcValidatorData validatorData) {
		// 项目ID
		long projectId = SrmCommonUtil.getPkValue(validatorData.getBillObj().getDynamicObject("project"));
		DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId, "src_project");
		if(PdsFlowConfigUtils.existsSpecificNode(projectObj, PdsBizNodeEnums.PAYMANAGE.getValue())) {
			// 构造校验条件过滤
			QFilter qFilter = new QFilter("billstatus","=", BillStatusEnum.AUDIT.getVal());
			// The payment record is matched on id equal to the project id, so both share a primary
			// key.
			qFilter.and("id","=", projectId);
			// 查询是否存在
			boolean isExist=QueryServiceHelper.exists("src_paymanage", qFilter.toArray());
			if (!isExist) {
				validatorData.setMessage(ResManager.loadKDString("存在未审核的收费单，请联系采购方维护后再提交。",
						"TndPayIsAuditValidator_0", "scm-tnd-opplugin"));
				validatorData.setSucced(false);
				return;
			}
		}

		// Reached by projects without the payment node and by those with an audited record.
		validatorData.setSucced(true);
	}
}
