/*
 * Blocks withdrawing (unaudit) a quote bill after its deadline has passed. validate reloads the
 * bill from tnd_quotebill by primary key and fails when the stored deadline is earlier than the
 * server time.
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
 * description: 截止时间后提交撤回时，不允许撤回
 * 
 */
public class TndQuoteBillUnAuditStopDateValidator implements ISrcValidator{

    public void validate(SrcValidatorData validatorData) {
        validatorData.setSucced(true);
        DynamicObject quoteObj = BusinessDataServiceHelper.loadSingle(validatorData.getBillObj().getPkValue(),
                "tnd_quotebill");
        Date stopbiddate = quoteObj.getDate("deadline");
        // Without a deadline, withdrawal is always allowed.
        if (stopbiddate == null) {
            return;
        }
        Date now = TimeServiceHelper.now();
        // Unlike the audit check, no round is exempt here, and a deadline equal to now still
        // passes.
        if (stopbiddate.before(now)) {
            validatorData.setSucced(false);
            validatorData.setMessage(
                    ResManager.loadKDString("投标截止时间已过，不允许撤回。", "TndQuoteBillUnAuditStopDateValidator_1","scm-tnd-opplugin", new Object[0]));
            return;
        }
    }
    
}
