/*
 * Checks that each template tab of a quote bill has entry rows; when some are empty, it fails the
 * check and rebuilds those tabs. validate walks the tab keys from the bill's template and collects
 * the empty tabs through isEmpty. reCreateCompData then picks a source for the rebuild. For round
 * NEGOTIATE00 or a blank round, it copies rows from the project's purchase list (src_purlist),
 * filtered by the supplier's purchase-list lines or packages. For any other round, it copies this
 * supplier's rows from the matching negotiation bill. Each rebuilt tab is saved at once with
 * SaveServiceHelper, so the validator writes data even though the check still reports failure.
 */
package kd.scm.tnd.opplugin.validator;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * description: 报价单校验页签内容是否为空，为空时重新填充页签
 * 
 */
public class TndQuoteBillPurlistValidator implements ISrcValidator {

    private static final long serialVersionUID = 1L;

    public void validate(SrcValidatorData validatorData) {
        // Success stays true only if no tab turns out to be empty.
        validatorData.setSucced(true);
        DynamicObject billObj = validatorData.getBillObj();
        // 清空的页签
        Map<String, DynamicObject> emptyCompMap = new HashMap<>(4);
        // 获取模板中的页签集合和单据明细
        List<String> compKeyList = TemplateUtil.getCompKeyListByTplEntry(billObj);
        // Each key is looked up on the bill itself; a key whose tab object is null is not counted
        // as empty by isEmpty.
        for (String compKey : compKeyList) {
            // 获取报价中页签信息
            DynamicObject compDataObj = TemplateUtil.getCompData(billObj, compKey);
            // 判断页签内容是否为空
            if (this.isEmpty(compDataObj, compKey)) {
                // Failure is set on the first empty tab; later empty tabs are only added to the
                // map.
                if (emptyCompMap.size() == 0) {
                    validatorData.setSucced(false);
                }
                // Keyed by tab key, so the map holds one tab object per key.
                emptyCompMap.put(compKey, compDataObj);
            }
        }
        // Rebuilding after the full scan lets every empty tab be refilled from a single load of
        // the source bill.
        if (emptyCompMap.size() > 0) {
            // 处理页签null = compData.get("entryentity")的数据问题
            this.reCreateCompData(billObj, emptyCompMap);
        }
    }

    /**
     * Chooses where the rows come from based on the bill's round, loads that source's tabs once,
     * and refills each empty tab from them.
     */
    public void reCreateCompData(DynamicObject billObj, Map<String, DynamicObject> emptyCompMap) {
        String turns = billObj.getString("turns");
        // A null round matches neither test, so it takes the negotiation-bill path below.
        if (QuoteTurnsEnums.NEGOTIATE00.getValue().equals(turns) || "".equals(turns)) {
            // 重新塞值
            DynamicObject project = billObj.getDynamicObject("project");
            String manageType = project.getString("managetype");
            // 采购清单的数据
            DynamicObject purlistObj = this.getPurlistObj(project.getLong("id"));
            boolean isItemSupplier = false;
            // 采购清单中对应的页签信息
            Map<String, DynamicObject> compKey_objMap = this.getBillCompGroupData(purlistObj);
            // Only management types "1" and "2" read isitemsupplier from the purchase list; any
            // other type is treated as item-supplier, so its rows are filtered by purchase-list
            // line.
            if ("1".equals(manageType) || "2".equals(manageType)) {
                isItemSupplier = purlistObj.getBoolean("isitemsupplier");
            } else {
                isItemSupplier = true;
            }
            Map<String, Object> pkgOrPurListIdMap = null;
            // The map holds either the purchase-list line ids assigned to this supplier or the ids
            // of the packages it is invited to, keyed by each id's string form.
            if (isItemSupplier) {
                // 按物料指定供应商 获取采购清单列表
                pkgOrPurListIdMap = this.getPurlistIdMapByItemSup(billObj);
            } else {
                // 根据资格预审供应商邀请登记获取标包ID
                pkgOrPurListIdMap = this.getPackageIdMapByInviteSup(billObj);
            }
            // Each empty tab is filled only from source tabs whose key equals its entity name.
            for (Map.Entry<String, DynamicObject> emptyCompMapEntry : emptyCompMap.entrySet()) {
                this.createCompData(billObj, emptyCompMapEntry.getValue(), pkgOrPurListIdMap, compKey_objMap,
                        isItemSupplier);
            }
        } else {
            // 重新塞值
            DynamicObject negObj = this.getNegBillObj(billObj);
            if (null == negObj) {
                return;
            }
            // 议价单中对应的页签信息
            Map<String, DynamicObject> compKey_objMap = this.getBillCompGroupData(negObj);
            for (Map.Entry<String, DynamicObject> emptyCompMapEntry : emptyCompMap.entrySet()) {
                this.createCompData(billObj, emptyCompMapEntry.getValue(), compKey_objMap);
            }
        }
    }

    /**
     * description: 根据资格预审供应商邀请登记获取标包ID
     * 
     * @param billObj 报价单
     * @return Map<String, Object>
     */
    public Map<String, Object> getPackageIdMapByInviteSup(DynamicObject billObj) {
        // 标包IDMap
        Map<String, Object> packageIdMap = new HashMap<>(8);
        // 获取项目
        DynamicObject project = billObj.getDynamicObject("project");
        // 获取对应的供应商邀请页签
        DynamicObject compObj = TemplateUtil.getCompData(project, "src_supplier_invite");
        // A project without a supplier-invite tab yields an empty map.
        if (null == compObj) {
            return packageIdMap;
        }
        // 报价供应商
        DynamicObject quoSupplier = billObj.getDynamicObject("supplier");
        // 邀请供应商分录
        DynamicObjectCollection cols = compObj.getDynamicObjectCollection("entrysupplier");
        for (DynamicObject col : cols) {
            DynamicObject supplier = col.getDynamicObject("supplier");
            // Keeps only invited rows whose supplier has the same primary key as the quoting
            // supplier.
            if (!col.getBoolean("isinvite") || null == supplier
                    || !Objects.equals(supplier.getPkValue(), quoSupplier.getPkValue())) {
                continue;
            }
            // 获取标包
            DynamicObject packageObj = col.getDynamicObject("package");
            if (null == packageObj) {
                continue;
            }
            Object packageId = packageObj.getPkValue();
            // Keyed by the id's string form so createCompData can look it up with
            // getPkValue().toString(); repeated packages collapse into one entry.
            packageIdMap.put(String.valueOf(packageId), packageId);
        }
        return packageIdMap;
    }

    /**
     * description: 按物料指定供应商 获取采购清单列表
     * 
     * @param billObj 报价单
     * @return Map<String, Object>
     */
    public Map<String, Object> getPurlistIdMapByItemSup(DynamicObject billObj) {
        Map<String, Object> purlistIdMap = new HashMap<>(8);
        // 获取项目
        DynamicObject project = billObj.getDynamicObject("project");
        // 获取对应的采购清单供应商
        DynamicObject compObj = TemplateUtil.getCompData(project, "src_itemsupplier");
        // Without an item-supplier tab the map stays empty, so in item-supplier mode every row is
        // later skipped.
        if (null == compObj) {
            return purlistIdMap;
        }
        // 报价供应商
        DynamicObject quoSupplier = billObj.getDynamicObject("supplier");
        // 物供关系
        DynamicObjectCollection cols = compObj.getDynamicObjectCollection("entryentity");
        for (DynamicObject col : cols) {
            // Each entry row lists the suppliers assigned to one purchase-list line, and each item
            // in that list holds its supplier in fbasedataid.
            DynamicObjectCollection supplierCols = col.getDynamicObjectCollection("supplier");
            if (null == supplierCols) {
                continue;
            }
            DynamicObject purlistObj = col.getDynamicObject("purlist");
            for (DynamicObject supplierCol : supplierCols) {
                // 获取供应商
                Object supObj = supplierCol.get("fbasedataid");
                if (!(supObj instanceof DynamicObject)) {
                    continue;
                }
                Object supId = ((DynamicObject) supObj).getPkValue();
                // On the first matching supplier the line's id is recorded and the inner loop
                // stops, because one match is enough for that line.
                if (Objects.equals(supId, quoSupplier.getPkValue())) {
                    purlistIdMap.put(purlistObj.getPkValue().toString(), purlistObj.getPkValue());
                    break;
                }
            }
        }
        return purlistIdMap;
    }

    public DynamicObject getPurlistObj(long projectId) {
        QFilter filter = new QFilter("id", "=", projectId);
        // Loads only the listed fields, including isitemsupplier, which reCreateCompData reads.
        return BusinessDataServiceHelper.loadSingle("src_purlist",
                "id,template,ismustapply,managetype,isitemsupplier,stopbiddate,"
                        + "tplentry.tmp_template,tplentry.tmp_component,tplentry.tmp_bizobject",
                filter.toArray());
    }

    /**
     * description: 获取模板中，对应的页签集合
     * 
     * @param obj
     * @return
     */
    public Map<String, DynamicObject> getBillCompGroupData(DynamicObject obj) {
        // Source tabs whose data object is null are left out, so the map can have fewer entries
        // than the template lists.
        Map<String, DynamicObject> compKey_objMap = new HashMap<>(4);
        // 适用模板的业务实体key，即src_supplier_invite等
        List<String> compKeyList = TemplateUtil.getCompKeyListByTplEntry(obj);
        for (String compKey : compKeyList) {
            // 获取对应的页签数据
            DynamicObject compObj = TemplateUtil.getCompData(obj, compKey);
            if (null == compObj) {
                continue;
            }
            compKey_objMap.put(compKey, compObj);
        }
        return compKey_objMap;
    }

    /**
     * description: 校验项目的管理方式,重新填充页签
     * 
     * @param billObj            报价单
     * @param compObj            已经校验过的页签
     * @param pkgOrPurListIdMap  标包Map
     * @param compKey_objMap     对应单据的页签
     * @param isItemSupplier     是否按物料指定供应商提交
     */
    public void createCompData(DynamicObject billObj, DynamicObject compObj, Map<String, Object> pkgOrPurListIdMap,
                               Map<String, DynamicObject> compKey_objMap, boolean isItemSupplier) {
        // 校验项目的管理方式，如果是按包管理，需要校验是否需要报价
        DynamicObject project = billObj.getDynamicObject("project");
        // Management type "2" turns on the package filter below, and only when isItemSupplier is
        // false.
        String manageType = project.getString("managetype");
        String supType = billObj.getString("suppliertype");
        long supplierId = billObj.getLong("supplier.id");
        // The supplier is loaded from the entity named by the bill's suppliertype so its tax rate
        // can be set on each new row.
        DynamicObject supplier = BusinessDataServiceHelper.loadSingle(supplierId, supType);
        DynamicObject taxRate = supplier.getDynamicObject("taxrate");
        // Every source tab is visited; with a non-null target, only the tab whose key equals the
        // target's entity name fills it.
        for (Map.Entry<String, DynamicObject> compKey_obj : compKey_objMap.entrySet()) {
            // 采购清单页签
            DynamicObject compData = compKey_obj.getValue();
            // 页签key
            String compKey = compKey_obj.getKey();
            // 新的采购清单页签
            DynamicObject newCompData = null;
            // 如果compObj为null，则新建页签，否则直接进行填充
            if (null == compObj) {
                // With a null target, a copy of the source tab is made with this bill as parent;
                // validate never passes null here, because isEmpty reports only non-null tabs.
                newCompData = (DynamicObject) OrmUtils.clone(compData, false, true);
                newCompData.set("parentid", billObj.getPkValue());
                newCompData.set("entitykey", compKey);
            } else {
                if (!compKey.equals(compObj.getDataEntityType().getName())) {
                    continue;
                }
                newCompData = compObj;
            }
            // 填充数据
            DynamicObjectCollection newCols = null;
            // If the tab has no entryentity collection, the lookup throws; the tab is then saved
            // as it is and no rows are copied.
            try {
                newCols = newCompData.getDynamicObjectCollection("entryentity");
            } catch (Exception e) {
                SaveServiceHelper.save(new DynamicObject[]{newCompData});
                continue;
            }
            // Clears any leftover rows so the target ends up holding only the copies.
            if (null != newCols && newCols.size() > 0) {
                newCols.clear();
            }
            DynamicObjectCollection cols = compData.getDynamicObjectCollection("entryentity");
            for (DynamicObject col : cols) {
                // In item-supplier mode a row is kept only if its purchase-list line is in the
                // supplier's map; rows with no purlist object are dropped.
                if (isItemSupplier) {
                    // 是否按物料指定供应商 获取采购清单列表
                    Object purListObj = col.get("purlist");
                    if (!(purListObj instanceof DynamicObject)) {
                        continue;
                    }
                    String purlistId = String.valueOf(((DynamicObject) purListObj).getPkValue());
                    if (null == pkgOrPurListIdMap.get(purlistId)) {
                        continue;
                    }
                } else {
                    // In package mode, rows whose package value is a String are dropped and rows
                    // with no package are kept. A package row is kept when the supplier is invited
                    // to that package or the package is named ByItem: with rows for P1 and P2 and
                    // the supplier invited only to P1, P1's rows are copied and P2's are not.
                    // Other management types copy every row.
                    if ("2".equals(manageType)) {
                        // 按包进行管理
                        Object packageObj = col.get("package");
                        if (packageObj instanceof String) {
                            continue;
                        }
                        DynamicObject packageDyObj = (DynamicObject) packageObj;
                        if (null != packageObj) {
                            String packageName = packageDyObj.getString("packagename");
                            if (null == pkgOrPurListIdMap.get(packageDyObj.getPkValue().toString())
                                    && !Objects.equals(packageName, "ByItem")) {
                                continue;
                            }
                        }
                    }
                }
                // Copies the source row, then sets it to this supplier and tab with billtype "2".
                DynamicObject newCol = (DynamicObject) OrmUtils.clone(col, true, true);
                // 报价供应商
                newCol.set("suppliertype", supType);
                newCol.set("supplier", supplierId);
                newCol.set("supplier_id", supplierId);
                newCol.set("billtype", "2");
                newCol.set("compkey", compKey);
                String turns = newCol.getString("turns");
                // A blank or missing round on the copied row defaults to NEGOTIATE00.
                if (null == turns || turns.trim().length() == 0) {
                    newCol.set("turns", QuoteTurnsEnums.NEGOTIATE00.getValue());
                }
                // 税率
                if (null != taxRate) {
                    // When the supplier has a tax rate, it replaces the copied tax item and rate.
                    newCol.set("taxitem", taxRate.getPkValue());
                    newCol.set("taxitem_id", taxRate.getPkValue());
                    BigDecimal taxRateVal = taxRate.getBigDecimal("taxrate");
                    newCol.set("taxrate", taxRateVal);
                }
                newCols.add(newCol);
            }
            // Saves each filled tab at once, so there is one save per matching source tab.
            SaveServiceHelper.save(new DynamicObject[]{newCompData});
        }
    }

    /**
     * description: 获取议价单
     * 
     * @param billObj 报价单
     * @return DynamicObject 议价单
     */
    public DynamicObject getNegBillObj(DynamicObject billObj) {
        // 轮次
        String turns = billObj.getString("turns");
        // Finds the negotiation bill with the same round and project as the quote bill, loading
        // only its id, template and tplentry fields.
        QFilter negFilter = new QFilter("turns", "=", turns);
        // 所属项目
        DynamicObject project = billObj.getDynamicObject("project");
        negFilter.and("project", "=", project.getPkValue());
        // 获取议价单
        return BusinessDataServiceHelper.loadSingle("src_negotiatebill",
                "id,template,tplentry.tmp_template,tplentry.tmp_component,tplentry.tmp_bizobject",
                negFilter.toArray());
    }

    /**
     * description: 按议价单重新填充页签
     * 
     * @param billObj        报价单
     * @param compObj        已经校验过的页签
     * @param compKey_objMap 对应单据的页签
     */
    public void createCompData(DynamicObject billObj, DynamicObject compObj,
                               Map<String, DynamicObject> compKey_objMap) {
        // A missing target tab or a bill whose supplier id is 0 returns without filling anything.
        if (null == compObj) {
            return;
        }
        long supplierId = billObj.getLong("supplier.id");
        if (0L == supplierId) {
            return;
        }
        for (Map.Entry<String, DynamicObject> compKey_obj : compKey_objMap.entrySet()) {
            // 议价单页签
            DynamicObject compData = compKey_obj.getValue();
            // Only the negotiation tab whose key equals the target tab's name fills it.
            if (!compKey_obj.getKey().equals(compObj.getDataEntityType().getName())) {
                continue;
            }
            // 新的报价单页签
            DynamicObjectCollection newCols = compObj.getDynamicObjectCollection("entryentity");
            // The matching source tab clears and refills the target tab before saving it.
            newCols.clear();
            DynamicObjectCollection cols = compData.getDynamicObjectCollection("entryentity");
            for (DynamicObject col : cols) {
                // Supplier ids are compared as strings; rows for other suppliers and rows without
                // a supplier are dropped.
                DynamicObject supplier = col.getDynamicObject("supplier");
                if (null == supplier
                        || !String.valueOf(supplierId).equals(supplier.getPkValue().toString())) {
                    continue;
                }
                DynamicObject newCol = (DynamicObject) OrmUtils.clone(col, true, true);
                // srcentryid records the negotiation row that each copy came from.
                newCol.set("srcentryid", col.getPkValue());
                DynamicObject taxItem = col.getDynamicObject("taxitem");
                // The rate comes from the row's tax item; without a tax item, the copied rate is
                // kept.
                if (null != taxItem) {
                    BigDecimal taxRate = taxItem.getBigDecimal("taxrate");
                    newCol.set("taxrate", taxRate);
                }
                newCols.add(newCol);
            }
            // Saves once per matching source tab.
            SaveServiceHelper.save(new DynamicObject[]{compObj});
        }
    }

    /**
     * description: 判断页签内容是否为空
     * 
     * @param compDataObj
     * @param compKey
     * @return
     */
    public boolean isEmpty(DynamicObject compDataObj, String compKey) {
        // These four tab keys always count as filled, so they never fail the check.
        if ("src_biddoc_src".equals(compKey) || "src_biddoc_tnd".equals(compKey)
                || Objects.equals("tnd_biddoc_query", compKey)
                || Objects.equals("src_purlist_item", compKey)) {
            // 发放的标书授权书和发放招标文件无内容显示，不属于必填
            return false;
        }
        boolean isEmpty = false;
        // A null tab is not empty, so tabs missing from the bill are neither reported nor rebuilt.
        if (null != compDataObj) {
            String entryKey = "entryentity";
            if ("src_purlist_item".equals(compKey)) {
                // 物料页签的分录为itementity
                entryKey = "itementity";
            }
            DynamicObjectCollection cols = compDataObj.getDynamicObjectCollection(entryKey);
            // Only an existing entry collection with zero rows counts as empty.
            if (cols.size() == 0) {
                isEmpty = true;
            }
        }
        return isEmpty;
    }
}
