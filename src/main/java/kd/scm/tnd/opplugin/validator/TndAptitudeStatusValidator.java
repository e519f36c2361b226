/*
 * The bill fails when TndCommonUtils.isAptitudeResultValid returns false for the project and
 * supplier read from it. Otherwise the context is left as it came, without setting success
 * explicitly.
 */
package kd.scm.tnd.opplugin.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;
import kd.scm.tnd.common.util.TndCommonUtils;

public class TndAptitudeStatusValidator implements ISrcValidator {
	
	private static final long serialVersionUID = 1L;

	@Override
	public void validate(SrcValidatorData context) {
    	
    	// Both ids are read through the bill's project.id and supplier.id paths.
    	long projectId = context.getBillObj().getLong("project.id");
    	long supplierId = context.getBillObj().getLong("supplier.id");
    	
    	if(!TndCommonUtils.isAptitudeResultValid(projectId, supplierId)){
    		context.setSucced(false);
			context.setMessage(ResManager.loadKDString("资审或评标 不合格，请勿再投标/报价/竞价。", "TndAptitudeStatusValidator_0",
					"scm-tnd-opplugin", new Object[0]));
	    	return;
    	}
	}
}
