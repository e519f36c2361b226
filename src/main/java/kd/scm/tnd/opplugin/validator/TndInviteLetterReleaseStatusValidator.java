/*
 * Rejects accepting or refusing an invitation letter unless the letter's stored entrystatus is C.
 * The letter is reloaded by its primary key and entity name, so the status checked is the
 * persisted one rather than the in-memory value.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * @description: 投标邀请函——接受邀请/拒绝邀请时校验邀请函是否有效
 *
 */
public class TndInviteLetterReleaseStatusValidator implements ISrcValidator {
	@Override
	public void validate(SrcValidatorData validatorData) {
		// Passing is the default; only a status other than C changes it.
		validatorData.setSucced(true);
		DynamicObject letterObj = BusinessDataServiceHelper.loadSingle(validatorData.getBillObj().getPkValue(), validatorData.getBillObj().getDynamicObjectType().getName());
		if (!Objects.equals(letterObj.getString("entrystatus"), "C")) {
			validatorData.setSucced(false);
			String operation = validatorData.getOperation();
			// Other operations fail without a message.
			if (Objects.equals(operation, "confirm")) {
				validatorData.setMessage(ResManager.loadKDString("该邀请函已失效，不能接受邀请。", "TndInviteLetterReleaseStatusValidator_0", "scm-tnd-opplugin"));
			} else if (Objects.equals(operation, "refuse")) {
				validatorData.setMessage(ResManager.loadKDString("该邀请函已失效，不能拒绝邀请。", "TndInviteLetterReleaseStatusValidator_1", "scm-tnd-opplugin"));
			}
		}
	}
}
