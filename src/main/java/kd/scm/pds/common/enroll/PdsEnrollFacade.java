package kd.scm.pds.common.enroll;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;

/** Enrols a supplier in a project. */
public class PdsEnrollFacade {

	/** Stores a src_enrollsupplier record for the bill's project and supplier. */
	public static PdsEnrollContext enrollHandle(DynamicObject bill) {
		PdsEnrollContext context = new PdsEnrollContext();
		// A tnd_apply bill is the project itself.
		long projectId = "tnd_apply".equals(bill.getDataEntityType().getName()) ? SrmCommonUtil.getPkValue(bill)
				: bill.getLong("project");
		if (projectId == 0) {
			return fail(context, ResManager.loadKDString("No project to enrol in.", "PdsEnrollFacade_0", "scm-pds-common"));
		}
		// Without a supplier on the bill, the current user's business partner supplier is used.
		long supplierId = bill.getLong("supplier");
		if (supplierId == 0) {
			List<Long> supplierIds = PdsCommonUtils.getSupplierByUserOfBizPartner();
			if (!supplierIds.isEmpty()) {
				supplierId = supplierIds.get(0);
			}
		}
		if (supplierId == 0) {
			return fail(context, ResManager.loadKDString("No supplier to enrol.", "PdsEnrollFacade_1", "scm-pds-common"));
		}
		DynamicObject enroll = BusinessDataServiceHelper.newDynamicObject("src_enrollsupplier");
		enroll.set("billid", projectId);
		enroll.set("supplier", supplierId);
		enroll.set("isaptitudereply", "0");
		SaveServiceHelper.save(new DynamicObject[] { enroll });
		return context;
	}

	private static PdsEnrollContext fail(PdsEnrollContext context, String message) {
		context.setSucced(false);
		context.getMessage().append(message);
		return context;
	}
}
