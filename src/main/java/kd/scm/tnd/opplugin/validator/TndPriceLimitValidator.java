/*
 * Checks each live purchase-list line of the bill against its limit price when the project
 * restricts the quote tendency. Lines are loaded from src_purlistf7 under the bill's id and must
 * be non-discarded, with a positive quote and a positive limit. Exchange rates for all lines are
 * resolved first, and any gap fails with the collected currency text. For each line, the
 * local-currency value of the field chosen by taxtype and decisiontype is passed to
 * PdsVieHelper.verifyLimitPrice, whose accumulated text becomes the failure message.
 */
package kd.scm.tnd.opplugin.validator;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.SrcNegotiatetypeEnums;
import kd.scm.pds.common.util.SrcExchangeRateUtils;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * description: 校验采购清单的报价是否超出项目报价趋势对应的限价范围
 *
 */
public class TndPriceLimitValidator implements ISrcValidator
{
    private static final long serialVersionUID = 8460831337812415389L;
    @Override
    public void validate(SrcValidatorData srcValidatorData) {
        String tendency =srcValidatorData.getBillObj().getString("project.tendency");

        // 报价趋势为空或为3（不限制）时，不进行校验
        if (null == tendency || "".equals(tendency) || "3".equals(tendency)) {
            srcValidatorData.setSucced(true);
            return;
        }

        // For negotiation bills, a missing type and the online and online-bidding types are
        // exempt. Only other negotiation types reach the limit check.
        if ("src_negotiatebill".equals(srcValidatorData.getBizObject())) {
            String negotiateType = srcValidatorData.getBillObj().getString("negotiatetype");
            if (null == negotiateType || "".equals(negotiateType)
                    || SrcNegotiatetypeEnums.ONLINE.getValue().equals(negotiateType)
                    || SrcNegotiatetypeEnums.ONLINE_VIE.getValue().equals(negotiateType)) {
                srcValidatorData.setSucced(true);
                return;
            }
        }

        // The bill id, as a string, is matched against parentid of the purchase-list lines.
        String billId = String.valueOf(SrmCommonUtil.getPkValue(srcValidatorData.getBillObj()));
        String taxtype = srcValidatorData.getBillObj().getString("project.taxtype");
        String decisiontype = srcValidatorData.getBillObj().getString("project.decisiontype");
        String selectFields = DynamicObjectUtil.getSelectfields("src_purlistf7", true);
        QFilter qfilters = new QFilter("parentid", "=", billId);
        qfilters.and("isdiscarded", "=", "0");
        // Lines whose four quote fields are all zero or below are excluded, so unquoted lines are
        // never checked.
        qfilters.and(new QFilter("price",">", BigDecimal.ZERO).or("taxprice",">",BigDecimal.ZERO).or("amount",">" ,BigDecimal.ZERO).or("taxamount",">" ,BigDecimal.ZERO));

        // 限价字段均为0时不控制
        qfilters.and(new QFilter("maxprice",">", BigDecimal.ZERO).or("maxtaxprice",">",BigDecimal.ZERO).or("maxamount",">",BigDecimal.ZERO).or("maxtaxamount",">",BigDecimal.ZERO));

        // Loading by purlistseq means lines are visited, and their text appended, in list order.
        DynamicObject[] purlistObjs = BusinessDataServiceHelper.load("src_purlistf7", selectFields,
                qfilters.toArray(), "purlistseq");
        if (purlistObjs == null || purlistObjs.length==0) {
            srcValidatorData.setSucced(true);
            return;
        }
        StringBuilder currMsgSb = new StringBuilder();
        // currMsgSb and cacheMap are passed to every call, so text about missing rates from all
        // lines collects in one builder.
        Map<String, Object> cacheMap = new HashMap<>(8);
        for (DynamicObject purlistObj : purlistObjs) {
            SrcExchangeRateUtils.getExchangeRate(purlistObj, currMsgSb,  cacheMap);
        }
        // Any missing rate stops validation before a single limit is compared.
        if (currMsgSb.length() > 0) {
            srcValidatorData.setSucced(false);
            srcValidatorData.setMessage(String.format(
                    ResManager.loadKDString("请联系采购方维护汇率: %1$s",
                            "TndPriceLimitValidator_3", "scm-tnd-opplugin"), currMsgSb.toString()));
            return;
        }

        StringBuilder builder = new StringBuilder();

        for (DynamicObject purlistObj : purlistObjs) {

            BigDecimal locPrice;
            BigDecimal maxPrice;
            // taxtype 2 uses the fields without the tax prefix, and any other value uses the
            // tax-prefixed ones. decisiontype 2 compares totals, otherwise unit prices. For
            // example, taxtype 1 with decisiontype 1 compares the local taxprice with maxtaxprice.
            if ("2".equals(taxtype)) {
                if ("2".equals(decisiontype)) {
                    // 金额
                    locPrice = SrcExchangeRateUtils.calcLocalValue(purlistObj, "amount", "priceprecision");
                   maxPrice = purlistObj.getBigDecimal("maxamount");
                } else {
                    // 单价
                    locPrice = SrcExchangeRateUtils.calcLocalValue(purlistObj, "price", "priceprecision");
                    maxPrice = purlistObj.getBigDecimal("maxprice");
                }
            } else {
                if ("2".equals(decisiontype)) {
                    // 金额
                    locPrice = SrcExchangeRateUtils.calcLocalValue(purlistObj, "taxamount", "priceprecision");
                    maxPrice = purlistObj.getBigDecimal("maxtaxamount");
                } else {
                    // 单价
                    locPrice = SrcExchangeRateUtils.calcLocalValue(purlistObj, "taxprice", "priceprecision");
                    maxPrice = purlistObj.getBigDecimal("maxtaxprice");
                }
            }
            int locpriceprecision = purlistObj.getInt("loccurr.priceprecision");
            // The returned builder is reassigned, so text from every line accumulates across the
            // loop.
            builder = PdsVieHelper.verifyLimitPrice(builder, taxtype, tendency, purlistObj, locPrice, maxPrice, locpriceprecision);

        }

        if (builder.length() > 0) {
            srcValidatorData.setSucced(false);
            // Tendency 1 and tendency 2 get different wording. For any other tendency value the
            // bill fails with no message set here.
            if("1".equals(tendency)){
                srcValidatorData.setMessage(String.format(
                        ResManager.loadKDString("当前报价趋势为只允许降价，报价不能高于最高限价：%1$s",
                                "TndPriceLimitValidator_1", "scm-tnd-opplugin"), builder.toString()));
            }
            if("2".equals(tendency)){
                srcValidatorData.setMessage(String.format(
                        ResManager.loadKDString("当前报价趋势为只允许加价，报价不能低于最低限价：%1$s",
                                "TndPriceLimitValidator_2", "scm-tnd-opplugin"), builder.toString()));
            }
            return;
        }

        // Reached only when every loaded line produced no text from verifyLimitPrice.
        srcValidatorData.setSucced(true);


    }

}
