/*
 * Rejects a quote whose current-round prices break the project's price trend against earlier
 * rounds. It reads the trend, tax mode and decision mode from the bill's project. It then queries
 * the project's non-discarded quote lines that carry a positive price or amount, and splits them
 * by whether parentid equals the current bill id. Earlier-round lines are folded into one best
 * value per supplier and purchase-list line. Each current line with a nonzero best value goes to
 * PdsVieHelper.verifyTendency, whose accumulated text decides failure and fills the message.
 */
package kd.scm.tnd.opplugin.validator;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.SrcNegotiatetypeEnums;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 
 * 趋势报价校验
 *
 */
public class TndQuoteTendencyValidator implements ISrcValidator {

	private static final long serialVersionUID = 5668872498785675048L;

	@Override
	public void validate(SrcValidatorData srcValidatorData) {
		
		// 获取项目趋势
		String tendency = srcValidatorData.getBillObj().getString("project.tendency");
		
		// 趋势为空或为3时不做趋势校验
		if(null == tendency || "".equals(tendency) || "3".equals(tendency)) {
			// An empty trend or trend 3 passes here before any query runs; only other trend values
			// reach the comparison below.
			srcValidatorData.setSucced(true);
			return;
		}
		
		// 谈判单：未指定谈判方式或为线上谈判时不做趋势校验
		if("src_negotiatebill".equals(srcValidatorData.getBizObject())) {
			String negotiateType = srcValidatorData.getBillObj().getString("negotiatetype");
			
			if(null == negotiateType || "".equals(negotiateType) 
					|| SrcNegotiatetypeEnums.ONLINE.getValue().equals(negotiateType) 
					|| SrcNegotiatetypeEnums.ONLINE_VIE.getValue().equals(negotiateType)) {
				srcValidatorData.setSucced(true);
				return;
			}
		}
		// 获取单据id，判断为当前轮次数据
		String billId = String.valueOf(SrmCommonUtil.getPkValue(srcValidatorData.getBillObj()));
		// 获取当前项目id
		long projectId = SrmCommonUtil.getPkValue(srcValidatorData.getBillObj().getDynamicObject("project"));	
		// 趋势判断是否考虑税 2:不含税
		String taxtype = srcValidatorData.getBillObj().getString("project.taxtype");
		
		// 决标方式为2时按总价比较，否则按单价比较
		boolean isDecisionByAmount = "2".equals(srcValidatorData.getBillObj().getString("project.decisiontype"));
		// 获取趋势报价物料明细数据
		String selectFields = "purlistseq,materialnane,price,taxprice,amount,taxamount,purlist.id,turns,currency.priceprecision priceprecision,"
				+ "currency.amtprecision amtprecision,parentid,suppliertype,supplier.id,project.taxtype taxtype";
		// The filter keeps this project's non-discarded lines where at least one of price,
		// taxprice, amount or taxamount is above zero, so a line with all four at zero enters
		// neither round.
		QFilter qfilters = new QFilter("project", "=", projectId);
		qfilters.and("isdiscarded", "=", "0");
		qfilters.and(new QFilter("price", ">", BigDecimal.ZERO).or("taxprice", ">", BigDecimal.ZERO)
				// 总价大于0
				.or("amount", ">", BigDecimal.ZERO).or("taxamount", ">", BigDecimal.ZERO));
		// 非谈判单只比较当前供应商的报价
		if(!"src_negotiatebill".equals(srcValidatorData.getBizObject())) {
			long supplierId = SrmCommonUtil.getPkValue(srcValidatorData.getBillObj().getDynamicObject("supplier"));
			// Only non-negotiation bills are narrowed to the bill's own supplier; a negotiation
			// bill compares every supplier of the project, each against its own history.
			qfilters = qfilters.and("supplier", "=", supplierId);
		}
		// Rows come back ordered by purlistseq, so any failure text built below follows
		// purchase-list sequence.
		DynamicObjectCollection purlists = QueryServiceHelper.query("src_purlistf7", selectFields, qfilters.toArray(), "purlistseq");
		// 获取当前最新轮次数据
		List<DynamicObject> currPurlist = purlists.stream().filter(row -> row.getString("parentid").equals(billId)).collect(Collectors.toList());
		// 获取历史轮次数据
		List<DynamicObject> hisPurlist = purlists.stream().filter(row -> !row.getString("parentid").equals(billId)).collect(Collectors.toList());
		// With no current-round line or no earlier-round line there is nothing to compare, so the
		// check passes; a quote with no earlier round takes this exit.
		if(currPurlist == null || currPurlist.size() == 0 || hisPurlist == null || hisPurlist.size() == 0) {
			srcValidatorData.setSucced(true);
			return;
		}
		// Maps a "supplierId|purlistId" key to the best earlier value: the lowest positive value
		// when tendency is 1, otherwise the highest.
		Map<String, BigDecimal> priceMap =new HashMap<>();
		// 拼装历史最优报价数据
		for (DynamicObject obj : hisPurlist) {
			// A key such as "1001|2002" ties a value to one supplier and one purchase-list line,
			// so different suppliers quoting the same line never share a baseline.
			StringBuilder key = new StringBuilder();
			key.append(obj.getString("supplier.id"));
			key.append('|');
			key.append(obj.getString("purlist.id"));
 
			BigDecimal price = BigDecimal.ZERO;
			// taxtype 2 selects the tax-excluded fields (amount or price), any other value the
			// tax-included ones; the decision type then chooses total amount over unit price.
			if("2".equals(taxtype)) {
				// 如果为不含税\不考虑税，判断是按总价报价还是按单价报价
				price = isDecisionByAmount ? obj.getBigDecimal("amount") : obj.getBigDecimal("price");
			}else {
				// 如果为含税，判断是按总价报价还是按单价报价
				price = isDecisionByAmount ? obj.getBigDecimal("taxamount") : obj.getBigDecimal("taxprice");
			}
			BigDecimal hisPrice = priceMap.get(key.toString());
			// A missing or zero entry is replaced by this row's value, even a zero, so a zero in
			// an early round does not stop a later positive value from becoming the baseline.
			if(hisPrice == null || hisPrice.compareTo(BigDecimal.ZERO) == 0) {
				// 如果不存在（没有有效报价）直接放进去
				priceMap.put(key.toString(), price);
			}else {
				// Example with tendency 1: earlier values 100, 0 and 90 for one key leave 90,
				// because a zero never replaces a positive value; with any other trend the same
				// rows leave 100.
				if ("1".equals(tendency)) {
					// 本轮报价不能高于前一轮报价，保留历史最低报价
					if(price.compareTo(BigDecimal.ZERO) > 0 && price.compareTo(hisPrice)<0)
						priceMap.put(key.toString(), price);
				}else {
					// 本轮报价不能低于前一轮报价，保留历史最高报价
					if(price.compareTo(hisPrice)>0)
						priceMap.put(key.toString(), price);
				}
			}
		}
		// 当前轮次报价与同一供应商/物料的历史最优报价对比
		StringBuilder sb = new StringBuilder();
		for (DynamicObject obj : currPurlist) {
			StringBuilder key = new StringBuilder();
			key.append(obj.getString("supplier.id"));
			key.append('|');
			key.append(obj.getString("purlist.id"));
			
			// The precision comes from the line's currency and is passed to the helper together
			// with the two values.
			int priceprecision = obj.getInt("priceprecision");
			
			BigDecimal price = BigDecimal.ZERO;
			// The field is chosen the same way as in the history loop, so both sides compare the
			// same column.
			if("2".equals(taxtype)) {
				// 如果为不含税\不考虑税，判断是按总价报价还是按单价报价
				price = isDecisionByAmount ? obj.getBigDecimal("amount") : obj.getBigDecimal("price");
			}else {
				// 如果为含税，判断是按总价报价还是按单价报价
				price = isDecisionByAmount ? obj.getBigDecimal("taxamount") : obj.getBigDecimal("taxprice");
			}
			BigDecimal hisPrice = priceMap.get(key.toString());
			// Lines with no earlier value, or whose earlier best is zero, are not checked.
			if(hisPrice != null && hisPrice.compareTo(BigDecimal.ZERO) != 0) {
				// The helper receives the builder and returns it; its result replaces sb, and any
				// content left after the loop counts as a violation.
				sb = PdsVieHelper.verifyTendency(sb,taxtype,tendency,obj,hisPrice,price,priceprecision);
			}
		}
		if(sb.length() > 0) {
			srcValidatorData.setSucced(false);
			// The message depends only on whether the trend is 1 (not higher than before) or any
			// other value (not lower), and the accumulated details fill its %1$s slot.
			if("1".equals(tendency)) {
				srcValidatorData.setMessage(String.format(ResManager.loadKDString("本轮报价不能高于前一轮报价：%1$s", "TndQuoteTendencyValidator_0", "scm-tnd-opplugin", new Object[0]),sb));
			}else {
				srcValidatorData.setMessage(String.format(ResManager.loadKDString("本轮报价不能低于前一轮报价：%1$s", "TndQuoteTendencyValidator_1", "scm-tnd-opplugin", new Object[0]),sb));
			}
		}
		else {
			srcValidatorData.setSucced(true);
		}
	}

}
