/*
 * Before the submit transaction opens, stamps each valid payment bill with the current server time
 * as its pay date and sets its pay status to the not-confirmed value.
 */
package kd.scm.tnd.opplugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.enums.PayStatusEnums;

public class TndPayMentSubmitOp extends AbstractOperationServicePlugIn {

    /**
     * 准备属性
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Both fields written in beforeExecuteOperationTransaction are added here so they are
        // loaded into the bill objects the operation hands over.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("paystatus");
        fieldKeys.add("paydate");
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
            // Only entities that passed validation are iterated, so invalid bills keep their
            // earlier pay date and status.
            paymentObj.set("paydate", TimeServiceHelper.now());
            paymentObj.set("paystatus", PayStatusEnums.NOCONFIRM.getValue());
        }
    }
}
