package kd.scm.tnd.common.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TndCommonUtils {

	/** False when the supplier's aptitude result in the project is unqualified ("2"). */
	public static boolean isAptitudeResultValid(long projectId, long supplierId) {
		QFilter filter = new QFilter("billid", "=", projectId);
		filter.and("supplier", "=", supplierId);
		filter.and("isaptitude", "=", "2");
		return !QueryServiceHelper.exists("src_bidopensupplier", filter.toArray());
	}
}
