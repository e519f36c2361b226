/*
 * Static helpers shared by the bill code. They cover null-tolerant conversions, save wrappers that
 * skip empty input, and a flow-config flag and an entity check. They also map the current user to
 * supplier ids and pick which price or amount field must be entered.
 */
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

// Shared conversion, save and lookup helpers.
public class PdsCommonUtils {

	/**
	 * null and blank text give 0. Numbers are truncated by longValue, so 3.9 becomes 3. Any other
	 * text must parse as a long, or Long.parseLong throws NumberFormatException.
	 */
	public static long object2Long(Object value) {
		if (value == null) {
			return 0L;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		String text = value.toString().trim();
		return text.isEmpty() ? 0L : Long.parseLong(text);
	}

	public static String object2String(Object value, String defaultValue) {
		// Only null gets the default, so an empty string comes back as an empty string.
		return value == null ? defaultValue : value.toString();
	}

	public static Set<String> buildSet(String... values) {
		return new HashSet<>(Arrays.asList(values));
	}

	public static String getLoginIp() {
		return RequestContext.get().getLoginIP();
	}

	/**
	 * The save call is skipped for null or empty input, so callers need not check first. The same
	 * holds for the two overloads below.
	 */
	public static void saveDynamicObjects(DynamicObject[] objs) {
		if (objs != null && objs.length > 0) {
			SaveServiceHelper.save(objs);
		}
	}

	public static void saveDynamicObjects(DynamicObject obj) {
		if (obj != null) {
			SaveServiceHelper.save(new DynamicObject[] { obj });
		}
	}

	public static void saveDynamicObjects(List<DynamicObject> objs) {
		if (objs != null && !objs.isEmpty()) {
			SaveServiceHelper.save(objs.toArray(new DynamicObject[0]));
		}
	}

	// Reads isopenbysupplier from the project's flow config.
	public static boolean isOpenBySupplier(DynamicObject project) {
		// The config record is looked up by the project's srctype.id. A missing record or a blank
		// value falls back to false.
		return ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
				project.getLong("srctype.id"), "isopenbysupplier", false, object2Long(project.getPkValue())));
	}

	public static boolean isNotProjectBill(String entity) {
		// True for every entity except src_project and tnd_apply.
		return !"src_project".equals(entity) && !"tnd_apply".equals(entity);
	}

	// Suppliers of the current user's business partners.
	public static List<Long> getSupplierByUserOfBizPartner() {
		QFilter userFilter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
		// The LinkedHashSet keeps partners in the order the query returns them and drops
		// duplicates. PdsEnrollFacade.enrollHandle takes the first supplier id from the result.
		Set<Long> partnerIds = new LinkedHashSet<>();
		for (DynamicObject row : QueryServiceHelper.query("bos_bizpartneruser", "bizpartner", userFilter.toArray())) {
			partnerIds.add(row.getLong("bizpartner"));
		}
		List<Long> supplierIds = new ArrayList<>();
		// Returning early avoids querying suppliers with an empty "in" list.
		if (partnerIds.isEmpty()) {
			return supplierIds;
		}
		DynamicObjectCollection rows = QueryServiceHelper.query("bd_supplier", "id",
				new QFilter("bizpartner", "in", partnerIds).toArray());
		for (DynamicObject row : rows) {
			supplierIds.add(row.getLong("id"));
		}
		return supplierIds;
	}

	// Price or amount field (with or without tax) that must be entered.
	public static Map<String, String> getMustInputPriceOrAmountField(String taxType, String decisionType,
			String prefix, String suffix) {
		// decisionType "2" selects an amount; anything else selects a price. taxType "2" selects
		// the field without tax; anything else, null included, selects the field with tax. For
		// example, taxType "1", decisionType "2", prefix "a_" and suffix "_b" give fieldid
		// "a_taxamount_b" with the localised "Amount with tax" name.
		boolean byAmount = "2".equals(decisionType);
		String base;
		String name;
		if ("2".equals(taxType)) {
			base = byAmount ? "amount" : "price";
			name = byAmount ? ResManager.loadKDString("Amount", "PdsCommonUtils_0", "scm-pds-common")
					: ResManager.loadKDString("Price", "PdsCommonUtils_1", "scm-pds-common");
		} else {
			base = byAmount ? "taxamount" : "taxprice";
			name = byAmount ? ResManager.loadKDString("Amount with tax", "PdsCommonUtils_2", "scm-pds-common")
					: ResManager.loadKDString("Price with tax", "PdsCommonUtils_3", "scm-pds-common");
		}
		Map<String, String> map = new HashMap<>(4);
		// A null prefix or suffix is joined in as the text "null".
		map.put("fieldid", prefix + base + suffix);
		map.put("fieldname", name);
		return map;
	}
}
