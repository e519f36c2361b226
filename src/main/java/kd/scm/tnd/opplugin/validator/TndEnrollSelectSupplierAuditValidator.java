/*
 * For confirm and unenroll, the operation fails when a src_selectsupplier record with the
 * project's id is in SUBMIT, AUDIT or CLOSED status. The project is the bill itself for tnd_apply,
 * and the bill's project field for any other bill. Other operations, and records in any other
 * status, pass because success is set at the start.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * @Description 项目触发选供应商审核后，报名前、报名后撤回不能操作数据校验
 */
public class TndEnrollSelectSupplierAuditValidator implements ISrcValidator {

	private static final long serialVersionUID = 1L;

	@Override
	public void validate(SrcValidatorData validatorData) {
		validatorData.setSucced(true);
		String operation = validatorData.getOperation();

		DynamicObject projectObj = null;
		// A tnd_apply bill is treated as the project itself; any other bill reaches the project
		// through its project field.
		if ("tnd_apply".equals(validatorData.getBillObj().getDataEntityType().getName())) {
			projectObj = validatorData.getBillObj();
		} else {
			projectObj = validatorData.getBillObj().getDynamicObject("project");
		}

		// The project is resolved before this check but is used only after it, so other operations
		// skip the query.
		if (!(Objects.equals(operation, "confirm") || Objects.equals(operation, "unenroll"))) {
			return;
		}

		if (isSelectSupplierAudit(projectObj)) {
			validatorData.setSucced(false);
			validatorData.setMessage(ResManager.loadKDString("该项目供方入围已审核，不允许报名或撤回报名。",
					"TndEnrollSelectSupplierAuditValidator_0", "scm-tnd-opplugin", new Object[0]));

		}
	}

	/**
	 * 
	 * @Description 供方入围是否已审核
	 * @param projectObj
	 * @return
	 */
	public boolean isSelectSupplierAudit(DynamicObject projectObj) {
		long projectId = PdsCommonUtils.object2Long(projectObj.getPkValue());
		// src_selectsupplier is matched by id equal to the project's pk, so the lookup relies on
		// that record sharing the project's id.
		QFilter qfilter = new QFilter("id", "=", projectId);
		// Three statuses count as audited: SUBMIT, AUDIT and CLOSED; a saved record still allows
		// enrolling.
		qfilter.and("billstatus", "in", PdsCommonUtils.buildSet(
				new String[] { BillStatusEnum.SUBMIT.getVal(), BillStatusEnum.AUDIT.getVal(), BillStatusEnum.CLOSED.getVal() }));
		return QueryServiceHelper.exists("src_selectsupplier", qfilter.toArray());

	}

}
