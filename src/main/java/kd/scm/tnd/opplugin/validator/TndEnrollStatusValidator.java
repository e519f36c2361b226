/*
 * The check applies only to tnd_apply bills: it fails with a message when enrollstatus equals
 * UNENROLL and otherwise marks success. Other bill types return without touching the context.
 */
package kd.scm.tnd.opplugin.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.enums.EnrollStatusEnums;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

public class TndEnrollStatusValidator implements ISrcValidator {

	private static final long serialVersionUID = 1L;

	@Override
	public void validate(SrcValidatorData context) {

		if (!context.getBillObj().getDataEntityType().getName().equals("tnd_apply")) {
			return;
		}

		if (EnrollStatusEnums.UNENROLL.getValue().equals(context.getBillObj().getString("enrollstatus"))) {

			context.setSucced(false);
			context.setMessage(ResManager.loadKDString("当前项目需要报名后才能查看和下载标书。", "TndEnrollStatusValidator_0",
					"scm-tnd-opplugin", new Object[0]));
			return;
		}

		// Only the passing tnd_apply path sets success explicitly.
		context.setSucced(true);
	}
}
