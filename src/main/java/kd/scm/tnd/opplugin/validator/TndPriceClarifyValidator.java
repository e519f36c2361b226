/*
 * When the bill is marked isclarify, rejects it if any new, non-discarded entry row has a zero or
 * negative value in the price or amount field required by the project's tax and decision types.
 * getMustInputPriceOrAmountField returns a map whose fieldid names the row field to test and whose
 * fieldname is shown in the message. validate applies that field to every row.
 */
package kd.scm.tnd.opplugin.validator;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * 描述：
 * 如果设置了需要澄清，则对应的价格或金额字段须大于0
 * 非去标的时候才校验
 * 校验位置：指定单价/指定总价
 */
public class TndPriceClarifyValidator implements ISrcValidator
{
    private static final long serialVersionUID = 8460831337812415389L;
    @Override
    public void validate(SrcValidatorData srcValidatorData) {
        // Bills without isclarify return here with no row checks.
        if (!srcValidatorData.getBillObj().getBoolean("isclarify")) {
            return ;
        }
        DynamicObjectCollection rows = srcValidatorData.getBillObj().getDynamicObjectCollection("entryentity");
        // A missing or empty entry collection also skips the check.
        if (null != rows && rows.size()!=0) {
            Map<String, String> fieldNameMap = getMustInputPriceOrAmountField(srcValidatorData);

            // Rows that are not new, or are marked isdiscarded_new, are ignored. A new row holding
            // 0.00 gives compareTo 0 and fails the bill.
            boolean isZero = rows.stream().anyMatch(e->
                    e.getBoolean("isnew")
                            && !e.getBoolean("isdiscarded_new")
                            && e.getBigDecimal(fieldNameMap.get("fieldid")).compareTo(BigDecimal.ZERO) <= 0);

            if (isZero) {
                // The message names the offending field through the map's fieldname entry.
                srcValidatorData.setMessage(String.format(
                        ResManager.loadKDString("需要澄清，且非去标的时，%1$s 不允许为0",
                                "TndPriceClarifyValidator_0", "scm-tnd-opplugin"),
                        fieldNameMap.get("fieldname")));
                srcValidatorData.setSucced(false);
            }
        }
    }
    private Map<String, String> getMustInputPriceOrAmountField(SrcValidatorData srcValidatorData) {
        String taxType = srcValidatorData.getBillObj().getString("project.taxtype");
        String decisionType = srcValidatorData.getBillObj().getString("project.decisiontype");
        // The project's taxtype and decisiontype choose the field. The empty string and _new are
        // passed to the shared helper, which returns the fieldid and fieldname keys used above.
        return PdsCommonUtils.getMustInputPriceOrAmountField(taxType,decisionType, "", "_new");
    }
}
