/*
 * Blocks withdrawal of an enrollment when a matching src_selectsupplier record is submitted,
 * audited or closed. The filter pairs the bill's primary key with the id field and the three
 * status codes. A match sets the failure and its message; no match leaves the result unset.
 */
package kd.scm.tnd.opplugin.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * 招标管理-报名撤回校验
 * 在供方入围中已提交或审核，不能撤回
 *
 */
public class TndUnEnrollSelectAuditValidator implements ISrcValidator {

	private static final long serialVersionUID = 1L;

	@Override
	public void validate(SrcValidatorData context) {
		QFilter qfilters = getQFilter(context);
		if(QueryServiceHelper.exists("src_selectsupplier", qfilters.toArray())) {
			context.setMessage(ResManager.loadKDString("你提交报名资料已经被采购方在供方入围中提交或审核，不允许撤回，请采购方撤销后再撤回。","TndUnEnrollSelectAuditValidator_0","scm-tnd-opplugin", new Object[0]));
			context.setSucced(false);
			return;
		}
		
	}


	/**
	 * The bill's primary key is compared with the id field, and buildSet wraps the SUBMIT, AUDIT
	 * and CLOSED values for the in condition; adding a status here widens what blocks withdrawal.
	 */
	private QFilter getQFilter(SrcValidatorData context) {
		long projectId = SrmCommonUtil.getPkValue(context.getBillObj());
		QFilter qfilters = new QFilter("id", "=", projectId);
		qfilters.and("billstatus","in", PdsCommonUtils.buildSet(new String[] {BillStatusEnum.SUBMIT.getVal(),BillStatusEnum.AUDIT.getVal(),BillStatusEnum.CLOSED.getVal()} ));
		return qfilters;
	}
}
