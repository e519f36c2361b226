/*
 * Lets a tender bill be withdrawn only while its project's stop-bid date has not passed. The
 * stored tnd_tenderbill is loaded by primary key and its project.stopbiddate compared with
 * TimeServiceHelper.now(). A missing date passes; an earlier date fails with the withdrawal
 * message.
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
 * 检测投标截止时间是否已过
 */
public class TndTenderBillUnAuditValidator implements ISrcValidator {
    @Override
    public void validate(SrcValidatorData validatorData) {
        // Starting from failed means only the missing-date exit and the final line record success.
        validatorData.setSucced(false);
        DynamicObject tenderObj = BusinessDataServiceHelper.loadSingle(validatorData.getBillObj().getPkValue(),"tnd_tenderbill");
        Date stopbiddate = tenderObj.getDate("project.stopbiddate");
        if(stopbiddate==null) {
            validatorData.setSucced(true);
            return;
        }
        //当前时间
        Date now = TimeServiceHelper.now();
        // before is strict, so a deadline equal to the current time still allows withdrawal.
        if(stopbiddate.before(now)) {
            validatorData.setSucced(false);
            validatorData.setMessage(ResManager.loadKDString("投标截止时间已过，不允许撤标。","TndTenderBillUnAuditValidator_1","scm-tnd-opplugin", new Object[0]));
            return;
        }
        validatorData.setSucced(true);
    }
}
