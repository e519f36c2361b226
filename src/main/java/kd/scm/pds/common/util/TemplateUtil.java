/*
 * Finds a bill's component records. Template rows name component entity keys, and each component
 * record points back to its bill through parentid.
 */
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

// Template component lookups.
public class TemplateUtil {

	// Component keys of the bill's template rows, in order.
	public static List<String> getCompKeyListByTplEntry(DynamicObject bill) {
		List<String> keys = new ArrayList<>();
		for (DynamicObject row : bill.getDynamicObjectCollection("tplentry")) {
			String key = row.getString("tmp_bizobject");
			// Blank keys are skipped, so a template row without a business object adds nothing.
			if (!StringUtils.isBlank(key)) {
				keys.add(key);
			}
		}
		return keys;
	}

	public static Set<String> getPurListCompKeySet() {
		// Returns an immutable one-element set, so callers cannot add keys to it.
		return Collections.singleton("src_purlist_stand");
	}

	public static QFilter getComponentQfilter(String billId, String entity, String compKey) {
		// The filter matches on parentid alone, whatever entity and compKey are passed.
		return new QFilter("parentid", "=", billId);
	}

	public static DynamicObject getComponentData(String billId, String compKey) {
		// Loads only the id field, from the entity named by compKey.
		return BusinessDataServiceHelper.loadSingle(compKey, "id", getComponentQfilter(billId, null, compKey).toArray());
	}

	public static DynamicObject getCompData(DynamicObject bill, String compKey) {
		// A bill with a null primary key is looked up with the text "null" as its parentid.
		return getComponentData(String.valueOf(bill.getPkValue()), compKey);
	}
}
