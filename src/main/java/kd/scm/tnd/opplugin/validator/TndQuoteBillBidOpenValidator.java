/*
 * Rejects audit or unaudit of a first-round quote bill once its sourcing project has been
 * bid-opened. validate reads the project id and round from the bill. Only for round NEGOTIATE00
 * does it query src_projectf7 for that project with openstatus above "1" and opentype other than
 * "9". A match fails the check, and the message is chosen by the operation name.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * 项目已开标，不允许报价
 */
public class TndQuoteBillBidOpenValidator implements ISrcValidator {

    private static final long serialVersionUID = 1L;

    public void validate(SrcValidatorData validatorData) {
        // Defaults to success, so bills in any round other than NEGOTIATE00 return at once and
        // pass.
        validatorData.setSucced(true);
        long projectId = validatorData.getBillObj().getDynamicObject("project").getLong("id");
        String turns = validatorData.getBillObj().getString("turns");
        if(!QuoteTurnsEnums.NEGOTIATE00.getValue().equals(turns)){
            return;
        }
        // 是否进行了开标
        QFilter qFilter = new QFilter("id", "=", projectId);
        // A project counts as opened only when openstatus is above "1" and opentype is not "9"; a
        // project with opentype "9" never blocks.
        qFilter.and("openstatus", ">", "1");
        qFilter.and("opentype", "!=", "9");
        if (QueryServiceHelper.exists("src_projectf7", qFilter.toArray())) {
            // Only audit and unaudit get a message; any other operation still fails, with no
            // message set.
            String operation = validatorData.getOperation();
            if (Objects.equals(operation, "audit")) {
                // 项目已开标，不允许报价
                validatorData.setMessage(
                        ResManager.loadKDString("该项目已开标，不允许报价。", "TndQuoteBillBidOpenValidator_2", "scm-tnd-opplugin", new Object[]{}));
            } else if (Objects.equals(operation, "unaudit")) {
                // 项目已开标，不允许撤回
                validatorData.setMessage(
                        ResManager.loadKDString("该项目已开标，不允许撤回。", "TndQuoteBillBidOpenValidator_3", "scm-tnd-opplugin", new Object[]{}));
            }
            validatorData.setSucced(false);
        }
    }

}
