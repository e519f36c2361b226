/*
 * Enrollment is rejected when a src_enrollsupplier record already exists whose billid is the
 * bill's project id and whose supplier is the bill's supplier. Only existence is checked, so a
 * record in any state counts. When no record is found, success is not set here.
 */
package kd.scm.tnd.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * @Description 投标报名重复校验
 * 
 */
public class TndEnRollRepeatValidator implements ISrcValidator {

	@Override
	public void validate(SrcValidatorData validatorData) {
		DynamicObject billObj = validatorData.getBillObj();
		long billId = billObj.getLong("project.id");
		long supplierId = billObj.getLong("supplier.id");
		// billid on src_enrollsupplier is matched against the project id, not against this bill's
		// own pk.
		QFilter qFilter = new QFilter("billid", "=", billId).and("supplier.id", "=", supplierId);
		if (QueryServiceHelper.exists("src_enrollsupplier", qFilter.toArray())) {
			validatorData.setSucced(false);
			validatorData.setMessage(ResManager.loadKDString("已报名成功, 无需再次报名。", "TndEnRollRepeatValidator_0",
					"scm-tnd-opplugin", new Object[0]));
			return;
		}

	}

}
