/*
 * Applies a qualification reply audit or un-audit first to an aptitude task's entry rows, and
 * then, once every row agrees, to the bill header and related supplier records. process reloads
 * the task from src_aptitudetask and moves only the rows the current user type may change. If all
 * rows then sit in the target state, it stamps or clears the header's audit fields and flags the
 * matching rows in src_enrollsupplier, src_supplierinvite and src_bidopensupplier as replied or
 * not. The operation key "audit" selects the forward direction; any other key is treated as the
 * reverse.
 */
package kd.scm.tnd.opplugin.aptitude;

import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

public class TndAptutideReplyHandler implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    public Set<String> getOnPreparePropertys() {
        Set<String> propertys = new HashSet<>(8);
        propertys.add("project");
        propertys.add("supplier");
        propertys.add("supplierip");
        propertys.add("cfmstatus");
        propertys.add("cfmstatus_pur");
        propertys.add("cfmstatus_sup");
        propertys.add("auditdate");
        propertys.add("auditor");
        return propertys;
    }

    @Override
    public void process(ExtPluginContext context) {
        // Header and reply flags change only when updateEntryStatus reports every entry row in the
        // target state; a partial result, such as a supplier moving only its own rows, leaves them
        // untouched.
        if (updateEntryStatus(context)) {
            updateBillStatus(context);
            updateReplyStatus(context);
        }
    }

    /**
     * 更新单据状态
     * 
     * @param context
     */
    public void updateBillStatus(ExtPluginContext context) {
        // Any key other than "audit" is handled as an un-audit, clearing the IP, audit date and
        // auditor and setting all three confirmation statuses back to SAVE.
        boolean isAudit = "audit".equals(context.getOperationKey());
        if (isAudit) {
            context.getBillObj().set("supplierip", PdsCommonUtils.getLoginIp());
            context.getBillObj().set("auditdate", TimeServiceHelper.now());
            context.getBillObj().set("auditor", RequestContext.get().getCurrUserId());
            context.getBillObj().set("cfmstatus", BillStatusEnum.AUDIT.getVal());
            context.getBillObj().set("cfmstatus_pur", BillStatusEnum.AUDIT.getVal());
            context.getBillObj().set("cfmstatus_sup", BillStatusEnum.AUDIT.getVal());
        } else {
            context.getBillObj().set("supplierip", null);
            context.getBillObj().set("auditdate", null);
            context.getBillObj().set("auditor", null);
            context.getBillObj().set("cfmstatus", BillStatusEnum.SAVE.getVal());
            context.getBillObj().set("cfmstatus_pur", BillStatusEnum.SAVE.getVal());
            context.getBillObj().set("cfmstatus_sup", BillStatusEnum.SAVE.getVal());
        }
    }

    /**
     * 更新回复状态
     * 
     * @param context
     */
    public void updateReplyStatus(ExtPluginContext context) {
        boolean isAudit = "audit".equals(context.getOperationKey());
        updateReplyStatus(context, "src_enrollsupplier", isAudit);
        updateReplyStatus(context, "src_supplierinvite", isAudit);
        updateReplyStatus(context, "src_bidopensupplier", isAudit);
    }

    /**
     * 更新报名邀请供应商已回复状态
     * 
     * @param context
     * @param entityName
     * @param isAudit
     */
    public void updateReplyStatus(ExtPluginContext context, String entityName, boolean isAudit) {
        // Rows are matched on project (billid) and supplier, plus package for package-managed
        // projects; only isaptitudereply is loaded from each matched row.
        QFilter qfilter = getQFilter(context);
        DynamicObject[] rows =
            BusinessDataServiceHelper.load(entityName, "isaptitudereply", qfilter.toArray());
        // When no row matches, no save is issued.
        if (null != rows && rows.length > 0) {
            for (DynamicObject row : rows) {
                if (isAudit) {
                    // The flag is stored as the string "1" on audit and "0" otherwise.
                    row.set("isaptitudereply", "1");
                } else {
                    row.set("isaptitudereply", "0");
                }
            }
            PdsCommonUtils.saveDynamicObjects(rows);
        }
    }

    public QFilter getQFilter(ExtPluginContext context) {
        DynamicObject projectObj = context.getBillObj().getDynamicObject("project");
        String manageType = projectObj.getString("managetype");
        QFilter qfilter = new QFilter("billid", "=", SrmCommonUtil.getPkValue(projectObj));
        qfilter.and("supplier", "=",
            context.getBillObj().getLong("supplier.id"));
        // Manage type "2" adds the package condition: a bill for package 5 then matches only rows
        // with package 5, while other manage types match across all packages.
        if ("2".equals(manageType)) {
            qfilter.and("package", "=",
                context.getBillObj().getLong("package.id"));
        }
        return qfilter;
    }

    public boolean updateEntryStatus(ExtPluginContext context) {
        // The task is reloaded by id so its entry rows are taken from the stored bill, not from
        // the operation's bill object.
        DynamicObject billObj = BusinessDataServiceHelper.loadSingle(
            context.getBillObj().getLong("id"), "src_aptitudetask");
        DynamicObjectCollection rows = billObj.getDynamicObjectCollection("entryentity");
        // User type "3" is treated as the supplier side: an audit by a supplier moves rows to
        // SUBMIT, an audit by anyone else moves them to AUDIT, and any un-audit moves rows to
        // SAVE.
        boolean isSupplier = "3".equals(RequestContext.get().getUserType());
        String newEntryStatus;
        if ("audit".equals(context.getOperationKey())) {
            newEntryStatus =
                isSupplier ? BillStatusEnum.SUBMIT.getVal() : BillStatusEnum.AUDIT.getVal();
        } else {
            newEntryStatus = BillStatusEnum.SAVE.getVal();
        }
        boolean isChanged = false;
        for (DynamicObject row : rows) {
            // Rows with no index item type count as type "1". Suppliers may change rows of type 1
            // or 2, and other users rows of type 1, 3 or 4. Skipped rows keep their status but are
            // still counted in the final check.
            String itemType = PdsCommonUtils.object2String(row.get("index.itemtype"), "1");
            if (isSupplier && !"1".equals(itemType) && !"2".equals(itemType)) {
                continue;
            }
            else if (!isSupplier && !"1".equals(itemType) && !"3".equals(itemType) && !"4".equals(itemType)) {
                continue;
            }
            String currEntryStatus = row.getString("entrystatus");
            // Rows already past the caller's own step are not touched: a supplier skips rows at
            // AUDIT, and others skip rows at SUBMIT. Example: a buyer un-auditing a row at SUBMIT
            // leaves it there, so the SAVE count falls short and the method returns false.
            if (!BillStatusEnum.SAVE.getVal().equals(currEntryStatus)
                && (isSupplier && BillStatusEnum.AUDIT.getVal().equals(currEntryStatus)
                    || !isSupplier && BillStatusEnum.SUBMIT.getVal().equals(currEntryStatus))) {
                continue;
            }
            if (newEntryStatus.equals(currEntryStatus)) {
                continue;
            }
            row.set("entrystatus", newEntryStatus);
            isChanged = true;
        }
        // The task is saved only when at least one row actually changed.
        if (isChanged) {
            PdsCommonUtils.saveDynamicObjects(billObj);
        }
        // Audit succeeds only when every row, including rows this user type could not change, is
        // at SUBMIT or AUDIT; un-audit requires every row at SAVE. An empty entry list gives 0 ==
        // 0 and returns true.
        if ("audit".equals(context.getOperationKey())) {
            return rows.size() ==
                rows.stream()
                    .filter(e -> e.getString("entrystatus").equals(BillStatusEnum.SUBMIT.getVal())
                        || e.getString("entrystatus").equals(BillStatusEnum.AUDIT.getVal()))
                    .count();
        } else {
            return rows.size() ==
                rows.stream().filter(e -> e.getString("entrystatus").equals(BillStatusEnum.SAVE.getVal()))
                    .count();
        }
    }

}
