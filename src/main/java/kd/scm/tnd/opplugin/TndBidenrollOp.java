/*
 * Runs supplier enrollment for each valid bill before the operation's transaction opens, by
 * passing the bill to PdsEnrollFacade.enrollHandle and reading the outcome from the returned
 * context. A failed enrollment cancels the whole operation with that context's message and logs
 * it.
 */
package kd.scm.tnd.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.BizLog;
import kd.scm.pds.common.enroll.PdsEnrollContext;
import kd.scm.pds.common.enroll.PdsEnrollFacade;

/**
 * 
 * 供应商报名服务端插件
 *
 */
public class TndBidenrollOp extends AbstractOperationServicePlugIn {

    /**
     * 
     * 操作开启事务之前触发服务端事件
     * 
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        for (ExtendedDataEntity dataEntity : args.getValidExtDataEntities()) {
            DynamicObject billObj = dataEntity.getDataEntity();
            PdsEnrollContext context = PdsEnrollFacade.enrollHandle(billObj);
            // The loop keeps going after a failure, so a later failing bill sets the cancel
            // message again with its own text.
            if (!context.isSucced()) {
                args.setCancel(true);
                String message = context.getMessage().toString();
                args.setCancelMessage(message);
                BizLog.log("supplier enroll--" + message + "--" + this.getClass().getName());
            }
        }
    }

}
