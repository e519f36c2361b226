/*
 * updatePlan overwrites the dates, finish flag and bill link of one src_sourceplan record, then
 * saves it.
 */
package kd.scm.pds.common.util;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

// Source plan node updates.
public class PdsSourcePlanUtils {

	public static void updatePlan(long projectId, long nodeId, Date beginDate, Date endDate, boolean isFinish,
			long billId, String billEntity, DynamicObject planObj) {
		// A plan passed in is used as is. Only when it is null is the plan looked up by project
		// and biznode.
		DynamicObject plan = planObj;
		if (plan == null) {
			QFilter filter = new QFilter("project", "=", projectId).and("biznode", "=", nodeId);
			plan = BusinessDataServiceHelper.loadSingle("src_sourceplan",
					"begindate,enddate,isfinish,billid,billentity", filter.toArray());
		}
		// When no plan is found, the method returns without saving anything.
		if (plan == null) {
			return;
		}
		// All five fields are overwritten, even with null, so passing null dates clears them.
		plan.set("begindate", beginDate);
		plan.set("enddate", endDate);
		plan.set("isfinish", isFinish);
		plan.set("billid", billId);
		plan.set("billentity", billEntity);
		SaveServiceHelper.save(new DynamicObject[] { plan });
	}
}
