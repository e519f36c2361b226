/*
 * Rejects audit or unaudit of a quote bill once the negotiation bill for the same project and
 * round has been quote-opened. validate looks up one src_negotiatebill record by the bill's
 * project and turns, reading only isquotebidopen and opentype. The check fails only when such a
 * record exists, its isquotebidopen flag is set and its opentype is not "9". Unlike the
 * project-level check, this one runs for every round.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * 议价已开标，不允许报价
 */
public class TndQuoteBillNegotiateValidator implements ISrcValidator {

    private static final long serialVersionUID = 1L;

    public void validate(SrcValidatorData validatorData) {
        validatorData.setSucced(true);
        long projectId = validatorData.getBillObj().getDynamicObject("project").getLong("id");
        String turns = validatorData.getBillObj().getString("turns");
        // Matching on project and round together means an opening in another round does not affect
        // this bill.
        QFilter qFilter = new QFilter("project", "=", projectId).and("turns", "=", turns);
        DynamicObject negotiateBill = QueryServiceHelper.queryOne("src_negotiatebill",
                "isquotebidopen,opentype", new QFilter[] { qFilter });
        // When no negotiation bill exists for this round, nothing has been opened and the check
        // passes.
        if (null != negotiateBill && negotiateBill.getBoolean("isquotebidopen")
                && !"9".equals(negotiateBill.getString("opentype"))) {
            // Any operation other than audit or unaudit fails without a message.
            String operation = validatorData.getOperation();
            if (Objects.equals(operation, "audit")) {
                // 议价已开标，不允许报价
                validatorData.setMessage(
                        ResManager.loadKDString("议价已开标，不允许报价。", "TndQuoteBillNegotiateValidator_2", "scm-tnd-opplugin", new Object[]{}));
            } else if (Objects.equals(operation, "unaudit")) {
                // 议价已开标，不允许撤回
                validatorData.setMessage(
                        ResManager.loadKDString("议价已开标，不允许撤回。", "TndQuoteBillNegotiateValidator_3", "scm-tnd-opplugin", new Object[]{}));
            }
            validatorData.setSucced(false);
        }
    }

}
