/*
 * Enrollment is blocked when TndApplyUtils.isSupplierAptitude returns any aptitudes for the bill's
 * supplier. The failure message lists each aptitude's name and dateto. A bill whose supplier pk is
 * 0, or whose supplier gets an empty list back, passes without any change to validatorData.
 */
package kd.scm.tnd.opplugin.validator;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;
import kd.scm.tnd.common.util.TndApplyUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * @Description 校验供应商资质是否已过期，存在过期资质时不允许投标报名
 * 
 */
public class TndAptitudeExpireValidator implements ISrcValidator {

	private static final long serialVersionUID = 1L;

	@Override
	public void validate(SrcValidatorData validatorData) {
		DynamicObject billObj = validatorData.getBillObj();
		long supplierId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("supplier"));
		// A supplier pk of 0 skips the check entirely, leaving validatorData as it came in.
		if (supplierId == 0) {
			return;
		}
		List<DynamicObject> aptitudes = TndApplyUtils.isSupplierAptitude(Collections.singletonList(supplierId));
		if (CollectionUtils.isEmpty(aptitudes)) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (DynamicObject aptitude : aptitudes) {
			// Each aptitude adds one line: its name, a full-width colon, its dateto formatted to
			// the minute by sdf, then ";" and a newline.
			sb.append(aptitude.getString("entry_aptitude.aptitudename")).append("：")
					.append(sdf.format(aptitude.getDate("entry_aptitude.dateto"))).append(";\n");
		}
		// The collected lines fill the %1$s slot of the localized message.
		validatorData.setSucced(false);
		validatorData.setMessage(String.format(
				ResManager.loadKDString("您的这些资质已经过期，不允许投标报名：%1$s", "TndAptitudeExpireValidator_0",
						"scm-tnd-opplugin", new Object[0]),
				sb.toString()));
	}

	// 日期格式化到分钟
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
}
