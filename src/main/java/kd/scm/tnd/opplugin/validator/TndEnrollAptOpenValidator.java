/*
 * For confirm and unenroll, the operation fails when the project has opened its aptitude bid. The
 * project is the bill itself for tnd_apply, and the bill's project field for any other bill.
 * isOpenApt chooses the table by how the project opens. When PdsCommonUtils.isOpenBySupplier is
 * true, it checks src_supplieropen rows narrowed by addSupplierOpenFilter; otherwise it checks
 * src_bidopenpackage. Any row matching the project and the true openField blocks the operation.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * @Description 项目开资审标后，报名前、报名后撤回不能操作数据校验
 */
public class TndEnrollAptOpenValidator implements ISrcValidator {

	private static final long serialVersionUID = 1L;

    @Override
    public void validate(SrcValidatorData validatorData) {

        // Success is set first, so other operations and projects that have not opened end as
        // passed.
        validatorData.setSucced(true);
        String operation = validatorData.getOperation();


        DynamicObject projectObj = null;
        if("tnd_apply".equals(validatorData.getBillObj().getDataEntityType().getName())) {
            projectObj = validatorData.getBillObj();
        }else {
            projectObj = validatorData.getBillObj().getDynamicObject("project");
        }


        // The operation test sits first in the condition, so isOpenApt runs its query only for
        // confirm and unenroll.
        if( (Objects.equals(operation, "confirm") || Objects.equals(operation, "unenroll") ) && isOpenApt(projectObj, "isaptopen")){
            validatorData.setSucced(false);
            validatorData.setMessage(ResManager.loadKDString("该项目已开资审标，不允许报名。", "TndEnrollAptOpenValidator_0",
                    "scm-tnd-opplugin", new Object[0]));
        }
    }

    /**
     * openField names the boolean flag tested. Supplier-opened projects check per-supplier rows
     * that are tendered, not discarded and whose aptitude is not "2". Other projects check
     * package-level rows.
     */
    public boolean isOpenApt(DynamicObject projectObj, String openField){
        long pkValue = PdsCommonUtils.object2Long(projectObj.getPkValue());
        QFilter aptFilter = new QFilter("billid", "=",pkValue);  //资审标开标支持主表

        aptFilter.and(openField,"=",true); // 开资审标标
        if(PdsCommonUtils.isOpenBySupplier(projectObj)) { //供应商开标支持
            // The filter is changed in place, so the supplier conditions combine with the billid
            // and openField conditions already on it.
            addSupplierOpenFilter(aptFilter);
            return QueryServiceHelper.exists("src_supplieropen",aptFilter.toArray());
        }else{
            return QueryServiceHelper.exists("src_bidopenpackage",aptFilter.toArray());
        }
    }

    /**
     * The conditions are appended to the given filter and nothing is returned, so callers must
     * keep using the same filter object.
     */
    public void addSupplierOpenFilter(QFilter qfilters){
        qfilters.and("istender","=","1");
        qfilters.and("isdiscard","=","0");
        qfilters.and("isaptitude","!=","2");
    }


}
