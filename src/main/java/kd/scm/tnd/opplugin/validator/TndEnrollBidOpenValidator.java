/*
 * The check applies only to confirm: it fails when the bill's project has a src_project openstatus
 * greater than "1". Every other operation passes, because success is set first.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * @Description 项目开标后，不能报名
 */
public class TndEnrollBidOpenValidator implements ISrcValidator {

	private static final long serialVersionUID = 1L;

	@Override
	public void validate(SrcValidatorData validatorData) {
		validatorData.setSucced(true);
		String operation = validatorData.getOperation();

		if (!Objects.equals(operation, "confirm")) {
			return;
		}

		// The project always comes from the bill's project field, whatever the bill type.
		long projectId = validatorData.getBillObj().getDynamicObject("project").getLong("id");
		QFilter qFilter = new QFilter("id", "=", projectId);
		// openstatus is compared against the string "1" with ">", so the ORM's comparison rules
		// decide which statuses match.
		qFilter.and("openstatus", ">", "1");

		if (QueryServiceHelper.exists("src_project", qFilter.toArray())) {
			validatorData.setSucced(false);
			validatorData.setMessage(ResManager.loadKDString("该项目已开标，不允许报名。", "TndEnrollBidOpenValidator_1",
					"scm-tnd-opplugin", new Object[0]));
		}
	}
}
