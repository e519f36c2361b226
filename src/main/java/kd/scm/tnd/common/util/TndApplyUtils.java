/*
 * Queries the supplier master for aptitude entries of the given suppliers whose end date lies
 * strictly before the current server time, returning each entry's name and end date.
 */
package kd.scm.tnd.common.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

public class TndApplyUtils {

	/** The suppliers' expired aptitudes (rows with entry_aptitude.aptitudename and entry_aptitude.dateto). */
	public static List<DynamicObject> isSupplierAptitude(List<Long> supplierIds) {
		QFilter filter = new QFilter("id", "in", supplierIds);
		// The comparison is strict, so an entry ending exactly now is not returned; entries with a
		// later end date are filtered out row by row.
		filter.and("entry_aptitude.dateto", "<", TimeServiceHelper.now());
		return QueryServiceHelper.query("bd_supplier", "entry_aptitude.aptitudename,entry_aptitude.dateto", filter.toArray());
	}
}
