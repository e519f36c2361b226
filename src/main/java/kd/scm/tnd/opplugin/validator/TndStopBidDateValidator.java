/*
 * Fails a bill when its project's stop-bid date lies before the current server time. The project
 * id comes from the bill's project field or, for a project bill, from the bill's own primary key,
 * and the date is read from src_project. With no project row or no date the method returns without
 * setting a result.
 */
package kd.scm.tnd.opplugin.validator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * 
 * 校验投标截止时间
 *
 */
public class TndStopBidDateValidator implements ISrcValidator {

	private static final long serialVersionUID = 1L;
	
	@Override
	public void validate(SrcValidatorData srcValidatorData) {
		DynamicObject billObj = srcValidatorData.getBillObj();
		long projectId = 0L;
		
		// The entity name decides where the project id lives: ordinary bills reference the project
		// through a field, while a project bill's own key is the project id.
		if(PdsCommonUtils.isNotProjectBill(billObj.getDataEntityType().getName())) {
			 projectId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("project"));
		}else {
			 projectId = SrmCommonUtil.getPkValue(billObj);
		}
		QFilter qfilter = new QFilter("id", "=", projectId);
		DynamicObject projectObj = QueryServiceHelper.queryOne("src_project", "stopbiddate", qfilter.toArray());
		if(null == projectObj) {
			return;
		}
		
		Date stopBidDate = projectObj.getDate("stopbiddate");
		if(Objects.isNull(stopBidDate)) {
			return;
		}
		
		// Date.before is strict, so a deadline equal to now still passes; the deadline is
		// formatted to the second for the message.
		if(stopBidDate.before(TimeServiceHelper.now())){
			srcValidatorData.setSucced(false);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			srcValidatorData.setMessage(String.format(ResManager.loadKDString("投标截止时间(%1$s)已过，不允许继续投标报名。", "TndStopBidDateValidator_0", "scm-tnd-opplugin", new Object[0]),sdf.format(stopBidDate)));
			return;
		}
	}
}
