/*
 * When the bill requires a bid document, the supplier's bid-document component is checked: every
 * row that is not INVALID must carry at least one bidattach entry. All failing rows are collected
 * into one message so the user sees them together. The check passes without change when
 * isneedbiddoc is false, when there is no component data, or when the entry table is empty.
 */
package kd.scm.tnd.opplugin.validator;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * @Description 投标文件校验是否填写
 */
public class TndBidDocValidator implements ISrcValidator {

	private static final long serialVersionUID = 1L;

	@Override
	public void validate(SrcValidatorData srcValidatorData) {
		DynamicObject billObj = srcValidatorData.getBillObj();
		// 项目中 要求标书
		if (!billObj.getBoolean("isneedbiddoc"))
			return;

		long billId = SrmCommonUtil.getPkValue(billObj);

		// 获取供应商填写的标书
		DynamicObject supBidDocObj = TemplateUtil.getComponentData(String.valueOf(billId), "src_biddoc_tnd");
		if (null == supBidDocObj) {
			return;
		}

		DynamicObjectCollection docRows = supBidDocObj.getDynamicObjectCollection("entryentity");

		if (null == docRows || docRows.size() == 0) {
			return;
		}

		// i counts only non-INVALID rows, starting at 1, so the reported row numbers skip invalid
		// rows. For example, with rows valid, invalid, then valid without an attachment, the third
		// row is reported as row 2.
		int i = 1;
		StringBuilder sb = new StringBuilder();
		for (DynamicObject docRow : docRows) {
			String entryStatus = docRow.getString("entrystatus");
			if (ProjectStatusEnums.INVALID.getValue().equals(entryStatus))
				continue;

			DynamicObjectCollection bidattachs = docRow.getDynamicObjectCollection("bidattach");
			if (bidattachs.size() == 0) {
				sb.append(MessageFormat.format(ResManager.loadKDString("供应商投标文件第{0}行,附件未上传;",
						"TndBidDocValidator_1", "scm-tnd-opplugin", new Object[0]), i));
			}
			i++;
		}

		// The bill fails only when at least one row was reported; otherwise srcValidatorData is
		// not touched.
		if (sb.length() > 0) {
			srcValidatorData.setSucced(false);
			srcValidatorData.setMessage(sb.toString());
		}

	}
}
