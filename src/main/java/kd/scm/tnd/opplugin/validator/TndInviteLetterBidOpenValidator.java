/*
 * Blocks accepting or refusing an invitation letter once its project has opened bids. It asks
 * src_projectf7 whether the project exists with openstatus above 1 and opentype not 9. A match
 * fails validation, with the message chosen by the operation.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * @description: 投标邀请函——接受邀请/拒绝邀请校验器
 *
 */
public class TndInviteLetterBidOpenValidator implements ISrcValidator {
	@Override
	public void validate(SrcValidatorData validatorData) {
		// Success is set first, so a project with no matching row passes.
		validatorData.setSucced(true);
		long projectId = validatorData.getBillObj().getDynamicObject("project").getLong("id");
		QFilter qFilter = new QFilter("id", "=", projectId);
		qFilter.and("openstatus", ">", "1");
		qFilter.and("opentype", "!=", "9");
		boolean exists = QueryServiceHelper.exists("src_projectf7", qFilter.toArray());
		if (exists) {
			validatorData.setSucced(false);
			String operation = validatorData.getOperation();
			// Any operation other than confirm or refuse still fails, but no message is set for
			// it.
			if (Objects.equals(operation, "confirm")) {
				validatorData.setMessage(ResManager.loadKDString("该项目已开标，不允许接受邀请。", "TndInviteLetterBidOpenValidator_0", "scm-tnd-opplugin"));
			} else if (Objects.equals(operation, "refuse")) {
				validatorData.setMessage(ResManager.loadKDString("该项目已开标，不允许拒绝邀请。", "TndInviteLetterBidOpenValidator_1", "scm-tnd-opplugin"));
			}
		}
	}
}
