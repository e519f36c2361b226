/*
 * handleCostDetail indexes the given rows by id and loads the records of the given entity whose
 * entryid points at one of them. It copies each row's entrystatus onto its matching records and
 * saves them in one batch.
 */
package kd.scm.pds.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

// Keeps cost detail statuses in step with purchase-list rows.
public class PdsCostDetailUtils {

	public static void handleCostDetail(String entity, DynamicObject[] rows, boolean isAudit) {
		// With null or empty rows, nothing is loaded or saved.
		if (rows == null || rows.length == 0) {
			return;
		}
		Map<Long, DynamicObject> rowMap = new HashMap<>(rows.length);
		for (DynamicObject row : rows) {
			// If two rows share an id, the later row wins the map slot.
			rowMap.put(PdsCommonUtils.object2Long(row.getPkValue()), row);
		}
		DynamicObject[] details = BusinessDataServiceHelper.load(entity, "entryid,entrystatus",
				new QFilter("entryid", "in", rowMap.keySet()).toArray());
		if (details == null || details.length == 0) {
			return;
		}
		for (DynamicObject detail : details) {
			DynamicObject row = rowMap.get(detail.getLong("entryid"));
			if (row != null) {
				detail.set("entrystatus", row.get("entrystatus"));
			}
		}
		SaveServiceHelper.save(details);
	}
}
