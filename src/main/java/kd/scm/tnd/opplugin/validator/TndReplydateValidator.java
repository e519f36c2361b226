/*
 * Blocks enrollment once the project's reply deadline has passed. It looks up replydate in
 * src_project_base by the bill's project and fails when that date is before the server time from
 * TimeServiceHelper.now(). A missing bill, project property, project row or date returns without
 * setting any result.
 */
package kd.scm.tnd.opplugin.validator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * 校验报名截止时间
 *
 */
public class TndReplydateValidator implements ISrcValidator {

	private static final long serialVersionUID = 1L;

	@Override
	public void validate(SrcValidatorData context) {
		DynamicObject billObj = context.getBillObj();
		if(null == billObj) {
			return;
		}
		// Checking the entity type for a project property first lets bills without that field
		// return quietly before getDynamicObject("project") is used.
		DynamicProperty pro = billObj.getDynamicObjectType().getProperty("project");
		if(null == pro) {
			return;
		}
		QFilter qfilter = new QFilter("id", "=", SrmCommonUtil.getPkValue(billObj.getDynamicObject("project")));
		DynamicObject projectObj = QueryServiceHelper.queryOne("src_project_base", "replydate", qfilter.toArray());
		if(null == projectObj) {
			return;
		}
		Date replydate = projectObj.getDate("replydate");
		if(Objects.isNull(replydate)) {
			return;
		}
		
		// Date.before is strict, so a deadline equal to the current time still passes; the
		// formatted deadline, shown to the second, fills the message.
		if(replydate.before(TimeServiceHelper.now())){
			context.setSucced(false);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			context.setMessage(String.format(ResManager.loadKDString("报名截止时间(%1$s)已过，不允许继续投标报名。", "TndReplydateValidator_0", "scm-tnd-opplugin", new Object[0]),sdf.format(replydate)));
			return;
		}

	}

}
