package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

// Component field config reader.
public class PdsCompConfigUtil {

	// Field keys of the config rows of entryKey whose flag equals value; null without a config.
	public static List<String> getPros(DynamicObject bill, String compKey, String entryKey, String flag, boolean value) {
		DynamicObject config = BusinessDataServiceHelper.loadSingle("pds_compconfig", "id",
				new QFilter("compkey", "=", compKey).toArray());
		if (config == null) {
			return null;
		}
		List<String> fields = new ArrayList<>();
		for (DynamicObject row : config.getDynamicObjectCollection("entryentity")) {
			if (entryKey.equals(row.getString("entrykey")) && row.getBoolean(flag) == value) {
				fields.add(row.getString("fieldkey"));
			}
		}
		return fields;
	}
}
