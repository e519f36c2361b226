/*
 * Lets a tender bill pass only while its project's stop-bid date has not been reached. The bill is
 * reloaded as tnd_tenderbill by primary key, so project.stopbiddate comes from stored data rather
 * than the bill in hand. A missing date passes.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 *	检验投标截止时间是否已过
 *
 */
public class TndTenderBillAuditValidator implements ISrcValidator{
    private static final long serialVersionUID = 1L;
	@Override
	public void validate(SrcValidatorData validatorData) {
		// The result starts as failed, so success is recorded only by the two explicit passing
		// exits below.
		validatorData.setSucced(false);
		DynamicObject tenderObj = BusinessDataServiceHelper.loadSingle(validatorData.getBillObj().getPkValue(),"tnd_tenderbill");
		Date stopbiddate = tenderObj.getDate("project.stopbiddate");
		if(stopbiddate==null) {
			validatorData.setSucced(true);
			return;
		}
		//当前时间
		Date now = TimeServiceHelper.now();
		if(stopbiddate.before(now)) {
			validatorData.setSucced(false);
			validatorData.setMessage(ResManager.loadKDString("投标截止时间已过，不允许投标。","TndTenderBillAuditValidator_0","scm-tnd-opplugin", new Object[0]));
			return;
		}
		validatorData.setSucced(true);
	}

}
