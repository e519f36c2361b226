package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

// Flow config node checks.
public class PdsFlowConfigUtils {

	// True when the flow config of obj's srctype has the given node.
	public static boolean existsSpecificNode(DynamicObject obj, String node) {
		if (obj == null) {
			return false;
		}
		QFilter filter = new QFilter("id", "=", obj.getLong("srctype.id")).and("entryentity.biznode", "=", node);
		return QueryServiceHelper.exists("pds_flowconfig", filter.toArray());
	}
}
