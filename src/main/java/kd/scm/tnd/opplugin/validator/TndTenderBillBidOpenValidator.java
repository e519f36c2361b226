/*
 * Fails tender submission or withdrawal once the bill's project has been opened. It checks
 * src_projectf7 for the project id with openstatus above "1" and opentype other than "9". If such
 * a row exists the result is set to failed; otherwise nothing is set. The message is chosen by the
 * operation name, audit or unaudit.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * 供应商在项目已开标后不能投标，不能撤标；
 */
public class TndTenderBillBidOpenValidator implements ISrcValidator {

    private static final long serialVersionUID = 1L;

    @Override
    public void validate(SrcValidatorData validatorData) {
        //过滤条件：项目已开标
        long projectId = validatorData.getBillObj().getDynamicObject("project").getLong("id");
        QFilter qFilter = new QFilter("id", "=", projectId);
        // Both conditions compare against string values, "1" for the open status and "9" for the
        // open type.
        qFilter.and("openstatus", ">", "1");//开标状态
        qFilter.and("opentype", "!=", "9");//开标方式不为9
        if (QueryServiceHelper.exists("src_projectf7", qFilter.toArray())) {
            validatorData.setSucced(false);
            // Text is set only when the bill's number field reads 0 and the operation is audit or
            // unaudit; otherwise the failure carries no message from this validator.
            if (validatorData.getBillObj().getInt("number") == 0) {
                String operation = validatorData.getOperation();
                if (Objects.equals(operation, "audit")){
                    validatorData.setMessage(ResManager.loadKDString("该项目已开标，不允许投标。", "TndTenderBillBidOpenValidator_3", "scm-tnd-opplugin", new Object[0]));
                }else if (Objects.equals(operation, "unaudit")){
                    validatorData.setMessage(ResManager.loadKDString("该项目已开标，不允许撤标。", "TndTenderBillBidOpenValidator_4", "scm-tnd-opplugin", new Object[0]));
                }
            }
        }
    }
}
