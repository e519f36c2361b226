/*
 * One method counts attachments: it gathers the ids of the supplier's bills of one type in a
 * project, then counts the bos_attachment rows that point at them. The other sums the sizes of an
 * attachment collection field over the supplier's purchase-list rows, grouped under a
 * supplier-and-package key.
 */
package kd.scm.pds.common.attach;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

// Attachment counts of a supplier's bills and purchase-list rows.
public class AttachmentUtils {

	// Attachments on the supplier's billType records of the project.
	public static int getBillAttachCount(String billType, long projectId, long supplierId, String attachKey) {
		// Bills are narrowed by both project and supplier, so other suppliers' bills in the
		// project are never counted.
		QFilter billFilter = new QFilter("project", "=", projectId).and("supplier", "=", supplierId);
		List<Long> billIds = new ArrayList<>();
		for (DynamicObject bill : QueryServiceHelper.query(billType, "id", billFilter.toArray())) {
			billIds.add(bill.getLong("id"));
		}
		// Returning 0 here skips an "in" filter with no values.
		if (billIds.isEmpty()) {
			return 0;
		}
		QFilter filter = new QFilter("billtype", "=", billType).and("billid", "in", billIds);
		// A null attachKey counts every attachment on these bills, whatever their key.
		if (attachKey != null) {
			filter.and("attachkey", "=", attachKey);
		}
		return QueryServiceHelper.query("bos_attachment", "id", filter.toArray()).size();
	}

	// Attachment rows of collection field per "supplier_package" key.
	public static Map<String, Integer> getPurlistAttachCount(long projectId, long supplierId, long packageId,
			String field) {
		QFilter filter = new QFilter("project", "=", projectId).and("supplier", "=", supplierId);
		// A packageId of 0 means rows from every package are counted.
		if (packageId != 0) {
			filter.and("package", "=", packageId);
		}
		Map<String, Integer> countMap = new HashMap<>(8);
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_purlistf7", "package," + field, filter.toArray());
		for (DynamicObject row : rows) {
			// For supplier 5 and package 12 the key is "5_12". Two rows of that package holding 2
			// and 3 attachments add up to 5 under it.
			String key = supplierId + "_" + row.getString("package.id");
			Integer count = countMap.get(key);
			countMap.put(key, (count == null ? 0 : count) + row.getDynamicObjectCollection(field).size());
		}
		return countMap;
	}
}
