/*
 * Reverses the submit step for payment bills: before the unsubmit transaction opens, each valid
 * bill's pay status goes back to the not-paid value. Unlike submit, the pay date is left as it is,
 * so only paystatus is added to the loaded fields.
 */
package kd.scm.tnd.opplugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.scm.pds.common.enums.PayStatusEnums;

public class TndPayMentUnSubmitOp extends AbstractOperationServicePlugIn {

    /**
     * 准备属性
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("paystatus");
    }

    /**
     * 操作开启事务之前触发服务端事件
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        List<ExtendedDataEntity> validExtDataEntities = e.getValidExtDataEntities();
        for (ExtendedDataEntity extendedDataEntity : validExtDataEntities) {
            DynamicObject paymentObj = extendedDataEntity.getDataEntity();
            // Bills that failed validation are not in getValidExtDataEntities and keep their
            // current status.
            paymentObj.set("paystatus", PayStatusEnums.NOPAY.getValue());
        }
    }
}
