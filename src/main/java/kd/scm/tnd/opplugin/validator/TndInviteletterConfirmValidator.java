/*
 * Allows confirm or refuse only while the letter's cfmstatus is A. It also blocks confirm once the
 * project's stopbiddate has passed. getOnPreparePropertys requests cfmstatus so that validate can
 * read it from the bill.
 */
package kd.scm.tnd.opplugin.validator;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 *描述: 只有处理状态=待回复时才允许接受或拒绝邀请；投标截止时间已过时不允许接受邀请
 */
public class TndInviteletterConfirmValidator implements ISrcValidator {

	private static final long serialVersionUID = 1L;

	@Override
	public Set<String> getOnPreparePropertys() {
		Set<String> proSet = new HashSet<>(8);
		proSet.add("cfmstatus");
		return proSet;
	}

	@Override
	public void validate(SrcValidatorData context) {
		// Any value other than A, including null, fails at once and skips the deadline check.
		if(!Objects.equals("A", context.getBillObj().getString("cfmstatus"))){
			context.setSucced(false);
			context.setMessage(ResManager.loadKDString("只有待回复的状态，才允许接受邀请 或 拒绝邀请。","TndInviteletterConfirmValidator_2",
					"scm-tnd-opplugin"));
			return;
		}

		DynamicObject project = context.getBillObj().getDynamicObject("project");
		// With no deadline set, no further check applies to either operation.
		if(project.getDate("stopbiddate")==null){
			return;
		}
		// Refuse is allowed even after the deadline. Only confirm compares the deadline against
		// the server time from TimeServiceHelper.
		if("confirm".equals(context.getOperation()) && project.getDate("stopbiddate").before(TimeServiceHelper.now())){

			context.setSucced(false);
			context.setMessage(String.format(ResManager.loadKDString("投标截止时间(%1$s)已过，不允许接受邀请。","TndInviteletterConfirmValidator_3",
					"scm-tnd-opplugin"),sdf.format(project.getDate("stopbiddate"))));

		}

	}
	
	/**
	 * Renders the deadline in the failure message using the pattern yyyy-MM-dd HH:mm:ss.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

}
