/*
 * Audits tender quote bills by running two chains of extension handlers, each looked up from
 * ExtPluginFactory by interface simple name. Inside the transaction, each bill is wrapped in its
 * own TndBillAuditContext with the operation key and passed to every ITndBillAuditHandler. After
 * the transaction, each bill gets an ExtPluginContext carrying its project id, the bill and the
 * key, and goes through every ITndBillAfterAuditHandler. onPreparePropertys loads the header
 * fields and tplentry columns the bills carry into both phases.
 */
package kd.scm.tnd.opplugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.tndaudit.ITndBillAfterAuditHandler;
import kd.scm.pds.common.tndaudit.ITndBillAuditHandler;
import kd.scm.pds.common.tndaudit.TndBillAuditContext;

/**
 * 
 * 投标报价单审核服务化插件
 *
 */
public class TndTenderQuoteBillAuditOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        List<String> fields = args.getFieldKeys();
        fields.add("project");
        fields.add("suppliertype");
        fields.add("supplier");
        fields.add("opentype");
        fields.add("template");
        fields.add("supplierip");
        fields.add("iscompete");
        fields.add("isfinish");
        fields.add("turns");
        fields.add("bizstatus");
        fields.add("billdate");
        fields.add("deadline");
        fields.add("istender");
        fields.add("isquote");
        fields.add("isneedbiddoc");
        fields.add("ispuragent");
        fields.add("tplentry");
        fields.add("number");
        fields.add("tplentry.tmp_component");
        fields.add("tplentry.tmp_bizobject");
        fields.add("tplentry.tmp_template");
        fields.add("tplentry.srctplid");
    }

    /**
     * Each bill gets a fresh context, so nothing a handler stores on the context carries over to
     * the next bill.
     */
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] billObjs = args.getDataEntities();
        for (DynamicObject billObj : billObjs) {
            TndBillAuditContext context = new TndBillAuditContext();
            context.setBillObj(billObj);
            context.setOperationKey(args.getOperationKey());
            doAuditOperation(context);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        DynamicObject[] billObjs = args.getDataEntities();
        for (DynamicObject billObj : billObjs) {
            ExtPluginContext context = new ExtPluginContext();
            String openType = null;
            // Bills of type tnd_quotebill hold the open type themselves; any other bill type reads
            // it through its project reference as project.opentype.
            if ("tnd_quotebill".equals(billObj.getDataEntityType().getName())) {
                openType = billObj.getString("opentype");
            } else {
                openType = billObj.getString("project.opentype");
            }
            // Open type "9" directs the after-audit handlers to the src_compare entity; for any
            // other value the entity id stays unset.
            if ("9".equals(openType)) {
                context.setEntityId("src_compare");
            }
            // project is in the prepared field list, which lets getPkValue read the project's id
            // from the loaded bill.
            context.setProjectId(SrmCommonUtil.getPkValue(billObj.getDynamicObject("project")));
            context.setBillObj(billObj);
            context.setOperationKey(args.getOperationKey());
            afterAuditHandle(context);
        }
    }

    /**
     * 
     * 执行审核插件
     * 
     * @param context
     */
    private void doAuditOperation(TndBillAuditContext context) {
        // Handlers are fetched again on every call, once per bill, and run in the order the
        // factory returns them; an empty list leaves the bill unchanged by this step.
        List<ITndBillAuditHandler> handlers = ExtPluginFactory.getInstance()
            .getExtPluginInstancesSingle(ITndBillAuditHandler.class.getSimpleName(), null);
        for (ITndBillAuditHandler handler : handlers) {
            handler.process(context);
        }

    }

    private void afterAuditHandle(ExtPluginContext context) {
        // The list is typed as IExtPluginHandler but looked up under the ITndBillAfterAuditHandler
        // name, so each handler found receives the ExtPluginContext built in
        // afterExecuteOperationTransaction.
        List<IExtPluginHandler> handlers = ExtPluginFactory.getInstance()
            .getExtPluginInstancesSingle(ITndBillAfterAuditHandler.class.getSimpleName(), null);
        for (IExtPluginHandler handler : handlers) {
            handler.process(context);
        }
    }
}
