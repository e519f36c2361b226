/*
 * Gathers and reuses the data the tender and quote audit handlers share. getQuoteBillInfo reads
 * the bill's price-list components into the context: the component objects plus the entry, source
 * entry, price list and package id sets. getNegId_QuoteMap then indexes those entries by source
 * entry id. The writeback helpers use that index and the cached field lists to copy values onto
 * negotiation rows, while calcBidCount turns the audit direction into a new open count.
 */
package kd.scm.tnd.opplugin.audithandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.tndaudit.TndBillAuditContext;
import kd.scm.pds.common.util.PdsCompConfigUtil;
import kd.scm.pds.common.util.TemplateUtil;

public class TndBillAuditUtils {
	
	/**
	 * 计算开标次数
	 */
	public static int calcBidCount(TndBillAuditContext context,DynamicObject billObj){
		// Audit adds one and unaudit subtracts one. An unaudit on a stored count of 0 gives -1,
		// which the clamp below turns back into 0, while auditing a count of 2 gives 3.
		int bidCount = billObj.getInt("bidcount");
		if(context.isAudit()){
			bidCount++;
		}else{
			bidCount--;
		}
		if(bidCount < 0){
			bidCount = 0;
		}
		return bidCount;
	}
	
	/**
	 * 获取投标单中的内容
	 */
	public static void getQuoteBillInfo(TndBillAuditContext context){
		DynamicObject billObj = context.getBillObj();
	
		Set<Long> entryIds = new HashSet<>(16);
		Set<Long> srcEntryIds = new HashSet<>(16);
		Set<Long> purlistIds = new HashSet<>(16);
		Set<Long> packageIds = new HashSet<>(8);
	
		DynamicObject template =  billObj.getDynamicObject("template");
		// With no template there are no components to read, so the context id sets are not
		// replaced.
		if(null == template){
			return ;
		}
		
		List<String> compKeyList = TemplateUtil.getCompKeyListByTplEntry(billObj);
		Set<String> purlistCompKeyList = TemplateUtil.getPurListCompKeySet();
		DynamicObject compObj = null;
		for(String compKey : compKeyList){
			// Only components whose key is in the price-list component set carry the entry rows
			// collected here.
			if(!purlistCompKeyList.contains(compKey)){
				continue;
			}
			QFilter filter = TemplateUtil.getComponentQfilter(String.valueOf(billObj.getPkValue()), context.getEntityName(), compKey);
			String selectFields = "id,entryentity.purlist,entryentity.package,entryentity.srcentryid";
			compObj = BusinessDataServiceHelper.loadSingle(compKey, selectFields, new QFilter[] { filter });
			
			if(null == compObj){
				continue;
			}
			// Each loaded component is kept by key so later handlers can loop over the components
			// without reloading them.
			context.getCompKey_compObjMap().put(compKey, compObj);
			DynamicObjectCollection rows = null;
			try {
				rows = compObj.getDynamicObjectCollection("entryentity");
			}catch (Exception e) {
				// A component without an entryentity collection is skipped rather than stopping
				// the whole collection.
				continue;
			}
			for (DynamicObject row : rows) {
				entryIds.add(row.getLong("id"));
				// Blank or non-numeric source entry ids are dropped, so srcEntryIds can hold fewer
				// ids than entryIds.
				if(!StringUtils.isBlank(row.getString("srcentryid"))){
					try{
						long srcEntryId = Long.parseLong(row.getString("srcentryid"));
						srcEntryIds.add(srcEntryId );
					}catch (Exception e) {
					}
				}
				purlistIds.add(SrmCommonUtil.getPkValue(row.getDynamicObject("purlist")));
				packageIds.add(SrmCommonUtil.getPkValue(row.getDynamicObject("package")));
			}
		}
		context.setEntryIds(entryIds);
		context.setSrcEntryIds(srcEntryIds);
		context.setPurlistIds(purlistIds);
		context.setPackageIds(packageIds);
	}
	
	public static void getNegId_QuoteMap(TndBillAuditContext context){
		// Only this bill's entries that point back at a source entry are loaded.
		QFilter qfilter = new QFilter("id", "in", context.getEntryIds());
		qfilter.and("srcentryid", "is not null", "");
		String selectFields = DynamicObjectUtil.getSelectfields("src_purlistf7", false);

		DynamicObject[] rows = BusinessDataServiceHelper.load("src_purlistf7", 
				selectFields, qfilter.toArray());
		if (rows.length == 0) {
			return;
		}
		// Rows are keyed by source entry id, and when several share one, the first loaded row is
		// kept.
		Map<Long, DynamicObject> negId_QuoteMap = Arrays.asList(rows).stream().filter(e->!StringUtils.isBlank(e.getString("srcentryid")))
				.collect(Collectors.groupingBy(e -> Long.parseLong(e.getString("srcentryid")),
		                Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
		context.setNegId_QuoteMap(negId_QuoteMap);
	}
	
	public static List<String> getWriteBackFieldList(TndBillAuditContext context,String compKey,String compEntryKey){
		// Field lists are cached per component key in the context, so the configuration is read
		// once per component.
		List<String>  writebackFieldList = context.getCompKey_compConfigMap().get(compKey);
		if(null == writebackFieldList){
			writebackFieldList = PdsCompConfigUtil.getPros(context.getBillObj(), compKey, "entryentity", "iswriteback",true);
			if(null == writebackFieldList) {
				// A missing configuration is cached as an empty list, and no special fields are
				// added to it.
				writebackFieldList = new ArrayList<>();
			} else {
				addSpecialWriteBackField(writebackFieldList);
			}
			
			context.getCompKey_compConfigMap().put(compKey, writebackFieldList);
		}
		return writebackFieldList;
	}
	
	private static void addSpecialWriteBackField(List<String> writebackFieldList){
		// quotedate is always written back, and taxrate is added whenever taxitem is.
		if(!writebackFieldList.contains("quotedate")){
			writebackFieldList.add("quotedate");
		}
		if(writebackFieldList.contains("taxitem")){
			writebackFieldList.add("taxrate");
		}
	}
	
	public static  void writeBackNegotiateData(TndBillAuditContext context,DynamicObject row,List<String> writebackFieldList){
		long key = row.getLong("id");
		DynamicObject quoteRow = context.getNegId_QuoteMap().get(key);
		if(quoteRow==null){
			return;
		}
		// purlistentry_supfj is never written back. On audit each field takes the quote row's
		// value, and on unaudit it is cleared. A field that cannot be set is skipped and the rest
		// still run.
		for(int i = 0;i<writebackFieldList.size();i++){
			if(!("purlistentry_supfj".equals(writebackFieldList.get(i)))){
			    try{
			    	if(context.isAudit()){
			    		row.set(writebackFieldList.get(i), quoteRow.get(writebackFieldList.get(i)));
			    	}else{
			    		row.set(writebackFieldList.get(i), null);
			    	}
			    	
			    }catch (Exception e) {
				}
			}
		}
	}
	
	public static DynamicObject[] getNegEntryRows(TndBillAuditContext context,List<String> writebackFieldList){
		// These are the source entries the quote rows point to, not the quote rows themselves.
		QFilter qfilter = new QFilter("id", "in", context.getSrcEntryIds());
		String selectFields = getSelectFields(writebackFieldList);
		return BusinessDataServiceHelper.load("src_purlistf7", 
				selectFields, qfilter.toArray());
	}
	
	private static String getSelectFields(List<String> writebackFieldList){
		// The set merges the configured fields with the three fields the handlers always read and
		// drops duplicates, so the field order in the result is not fixed.
		Set<String> fieldsSet = new HashSet<String>(writebackFieldList.size()+4);
		fieldsSet.addAll(writebackFieldList);
		fieldsSet.add("entrystatus");
		fieldsSet.add("isdiscarded");
		fieldsSet.add("quotedate");
		return String.join(",", fieldsSet);
	}
}
