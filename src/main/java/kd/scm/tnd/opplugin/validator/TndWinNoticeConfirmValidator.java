/*
 * Confirms a win notice only when the project's pds_noticesupplier record is audited. It queries
 * one notice by project id and fails when there is none or its billstatus differs from the AUDIT
 * value. Otherwise it sets success explicitly.
 */
package kd.scm.tnd.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * 招标管理-中标通知校验
 * 项目的供应商通知单据状态须为C，否则校验不通过
 *
 */
public class TndWinNoticeConfirmValidator implements ISrcValidator {

	private static final long serialVersionUID = 1L;

	@Override
	public void validate(SrcValidatorData context) {
    	long projectId = context.getBillObj().getDynamicObject("project").getLong("id");
    	// queryOne yields a single row, so if one project has several notices only the row it
    	// returns is checked.
    	DynamicObject noticeObj = QueryServiceHelper.queryOne("pds_noticesupplier","billstatus",new QFilter[] {new QFilter("project","=",projectId)});
    	// The null test comes first, so getString is never called on a missing notice.
    	if(null==noticeObj || !noticeObj.getString("billstatus").equals(BillStatusEnum.AUDIT.getVal())) {
    		context.setSucced(false);
    		context.setMessage(ResManager.loadKDString("您要读取的数据在系统中不存在，可能已经被删除。","TndWinNoticeConfirmValidator_0","scm-tnd-opplugin", new Object[0]));
    	}else {
    		context.setSucced(true);
    	}
    	
	}

	
}
