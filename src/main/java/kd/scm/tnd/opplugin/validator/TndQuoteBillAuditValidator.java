/*
 * Blocks auditing a quote bill once its quote deadline has passed, except for bills in the five
 * supplementary rounds. validate reloads the bill from tnd_quotebill by primary key and checks its
 * round first. It then compares the stored deadline with the server time and reports the outcome
 * through the validator data's success flag and message.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * description: 审核操作，校验报价截止时间已过，不允许报价
 * 
 */
public class TndQuoteBillAuditValidator implements ISrcValidator {
    
    /**
     * Starts from success, so every early return (a supplementary round, or no deadline) lets the
     * audit through; only an elapsed deadline turns it into a failure.
     */
    public void validate(SrcValidatorData validatorData) {
        validatorData.setSucced(true);
    
        // Reloads by primary key so that the round and deadline are read from the saved bill.
        DynamicObject quoteObj = BusinessDataServiceHelper.loadSingle(validatorData.getBillObj().getPkValue(), "tnd_quotebill");
        String turns=quoteObj.getString("turns");
        Set<String> turnsSet = new HashSet<>();
        turnsSet.add(QuoteTurnsEnums.REPLENISH01.getValue());
        turnsSet.add(QuoteTurnsEnums.REPLENISH02.getValue());
        turnsSet.add(QuoteTurnsEnums.REPLENISH03.getValue());
        turnsSet.add(QuoteTurnsEnums.REPLENISH04.getValue());
        turnsSet.add(QuoteTurnsEnums.REPLENISH05.getValue());
        // Rounds REPLENISH01 to REPLENISH05 skip the deadline check entirely.
        if(turnsSet.contains(turns)){
            return;
        }
        Date stopbiddate = quoteObj.getDate("deadline");
        // A bill with no deadline is never blocked.
        if (null == stopbiddate) {
            return;
        }
        Date now = TimeServiceHelper.now();
        // The comparison is strictly before now, so a deadline equal to the current instant still
        // passes.
        if (stopbiddate.before(now)) {
            validatorData.setSucced(false);
            validatorData.setMessage(
                    ResManager.loadKDString("报价截止时间已过，不允许报价。", "TndQuoteBillAuditValidator_0","scm-tnd-opplugin", new Object[0]));
        }
    }
}
