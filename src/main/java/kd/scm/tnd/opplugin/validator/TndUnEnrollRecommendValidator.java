/*
 * Checks a supplier's enrollment withdrawal in two steps that share one filter. The suppliers must
 * appear in src_enrollsupplier for the bill and must not appear in src_supplierinvite. The first
 * failing step sets its message and stops; when both pass, no result is set.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * 招标管理-撤回校验
 * 供应商报名撤回时，当前用户的供应商须存在于【报名供应商】中
 * 校验不通过，提示：你未提交报名资料，无需撤回。 
 * 供应商报名撤回时，当前用户的供应商不能存在于供应商推荐中
 * 校验不通过，提示：你已被采购方推荐入围，不允许撤回报名，请采购方取消推荐后再撤回。
 *
 */
public class TndUnEnrollRecommendValidator implements ISrcValidator {

	private static final long serialVersionUID = 1L;

	@Override
	public void validate(SrcValidatorData context) {
		QFilter qfilters = getQFilter(context);
		//供应商须存在于【报名供应商】中
		if(!QueryServiceHelper.exists("src_enrollsupplier", qfilters.toArray())) {
			context.setMessage(ResManager.loadKDString("你未提交报名资料，无需撤回。","TndUnEnrollRecommendValidator_0","scm-tnd-opplugin", new Object[0]));
			context.setSucced(false);
			return;
		}
		//供应商已被推荐则不能撤回
		if(QueryServiceHelper.exists("src_supplierinvite", qfilters.toArray())) {
			context.setMessage(ResManager.loadKDString("你已被采购方推荐入围，不允许撤回报名，请采购方取消推荐后再撤回。","TndUnEnrollRecommendValidator_1","scm-tnd-opplugin", new Object[0]));
			context.setSucced(false);
			return;
		}
		
	}

	/**
	 * The filter matches billid to the bill's primary key and supplier to the ids from
	 * getSupplierByUserOfBizPartner, so both lookups use exactly that supplier list.
	 */
	private QFilter getQFilter(SrcValidatorData context) {
		long projectId = SrmCommonUtil.getPkValue(context.getBillObj());
		List<Long> supplierIds = PdsCommonUtils.getSupplierByUserOfBizPartner();
		QFilter qfilters = new QFilter("billid", "=", projectId);
		qfilters.and("supplier","in", supplierIds);
		return qfilters;
	}

}
