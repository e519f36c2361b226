/*
 * Builds sample data for a tender-bill audit and then exercises the audit code against it. It
 * saves a supplier, a project, an invite that links the two, and a tender bill whose template row
 * names the purchase-list component. It also saves two purchase-list rows and lists them on a
 * component record. Then it makes two passes, audit and then unaudit. Each pass reloads the bill,
 * runs three validators on it, and calls the operation's prepare, begin-transaction and
 * after-transaction hooks around a save. It then prints the statuses it reads back.
 */
package example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;
import kd.scm.tnd.opplugin.TndTenderQuoteBillAuditOp;
import kd.scm.tnd.opplugin.validator.TndAptitudeStatusValidator;
import kd.scm.tnd.opplugin.validator.TndTenderBillAuditValidator;
import kd.scm.tnd.opplugin.validator.TndTenderBillBidOpenValidator;

/**
 * The host's part: stores a project, a supplier and a tender bill with its purchase-list tab in the
 * stand-in's store, runs the validators that guard the audit and the audit operation, then the same
 * with unaudit, and prints what it reads back.
 */
public class TenderBillAuditExample {

	public static void main(String[] args) {
		// PdsCommonUtils.getLoginIp reads the login IP from this request context, and
		// getSupplierByUserOfBizPartner reads the current user id from it.
		RequestContext.get().setCurrUserId(7L);
		RequestContext.get().setUserType("3");
		RequestContext.get().setLoginIP("127.0.0.1");

		DynamicObject supplier = save("bd_supplier", "name", "Supplier One");
		// The stop-bid date is set 86400000 ms, exactly one day, after the current time.
		Date stopBidDate = new Date(System.currentTimeMillis() + 86400000L);
		// openstatus "1" is the code of BidOpenStatusEnums.NOOPEN.
		DynamicObject project = save("src_project", "opentype", "1", "openstatus", "1", "stopbiddate", stopBidDate);
		// This invite ties the supplier to the project through billid. Its istender and isquote
		// flags are printed after each pass.
		DynamicObject invite = save("src_supplierinvite", "billid", project.getPkValue(), "supplier", supplier.getPkValue(),
				"isdiscard", "0");

		// "src_purlist_stand" is the one key that TemplateUtil.getPurListCompKeySet returns, so
		// TemplateUtil.getCompKeyListByTplEntry yields it for this bill.
		DynamicObject tplRow = obj("tplentry", "tmp_bizobject", "src_purlist_stand");
		DynamicObject bill = obj("tnd_tenderbill", "project", project, "supplier", supplier, "suppliertype", "bd_supplier",
				"template", obj("src_template", "name", "Tender"), "billstatus", "A");
		bill.getDynamicObjectCollection("tplentry").add(tplRow);
		// The bill is saved before the component record and the rows are built, because they take
		// the bill's id as their parentid.
		save(bill);
		// TemplateUtil.getComponentQfilter matches on parentid, so this record is the component
		// that TemplateUtil.getCompData finds for the bill.
		DynamicObject tab = obj("src_purlist_stand", "parentid", bill.getPkValue());
		List<Object> rowIds = new ArrayList<>();
		for (String material : new String[] { "Steel", "Cement" }) {
			DynamicObject row = save("src_purlistf7", "parentid", bill.getPkValue(), "materialnane", material,
					"entrystatus", "A", "isdiscarded", false);
			rowIds.add(row.getPkValue());
			// Each component entry row carries the id of one src_purlistf7 row, which ties the tab
			// to the stored rows.
			tab.getDynamicObjectCollection("entryentity").add(obj("entryentity", "id", row.getPkValue()));
		}
		save(tab);

		// Unaudit runs second, so it starts from whatever the audit pass saved.
		for (String operation : new String[] { "audit", "unaudit" }) {
			System.out.println("== " + operation);
			// The bill is reloaded on each pass, so the validators see the stored state rather
			// than the objects built above.
			DynamicObject stored = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "tnd_tenderbill");
			for (ISrcValidator validator : Arrays.asList(new TndTenderBillAuditValidator(), new TndTenderBillBidOpenValidator(),
					new TndAptitudeStatusValidator())) {
				// A fresh SrcValidatorData is made for each validator. Its succed flag starts
				// true, and a failure from one validator would otherwise carry over into the next.
				SrcValidatorData data = new SrcValidatorData();
				data.setBillObj(stored);
				data.setOperation(operation);
				data.setBizObject("tnd_tenderbill");
				validator.validate(data);
				System.out.println(validator.getClass().getSimpleName() + ": " + (data.isSucced() ? "passed" : data.getMessage()));
			}
			TndTenderQuoteBillAuditOp op = new TndTenderQuoteBillAuditOp();
			DynamicObject[] bills = { stored };
			op.onPreparePropertys(new PreparePropertysEventArgs());
			op.beginOperationTransaction(new BeginOperationTransactionArgs(operation, bills));
			// The save between the two transaction hooks stores whatever beginOperationTransaction
			// put on the bill before afterExecuteOperationTransaction runs.
			SaveServiceHelper.save(bills);
			op.afterExecuteOperationTransaction(new AfterOperationArgs(operation, bills));

			stored = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "tnd_tenderbill");
			System.out.println("bill status " + stored.getString("billstatus") + ", biz status " + stored.getString("bizstatus")
					+ ", supplier IP " + stored.getString("supplierip"));
			for (Object rowId : rowIds) {
				DynamicObject row = BusinessDataServiceHelper.loadSingle(rowId, "src_purlistf7");
				System.out.println("purchase-list row " + row.getString("materialnane") + ": " + row.getString("entrystatus"));
			}
			DynamicObject storedInvite = BusinessDataServiceHelper.loadSingle(invite.getPkValue(), "src_supplierinvite");
			System.out.println("invite istender " + storedInvite.getBoolean("istender") + ", isquote "
					+ storedInvite.getBoolean("isquote"));
		}
	}

	/**
	 * pairs alternates property names and values. An odd count throws
	 * ArrayIndexOutOfBoundsException on the last pairs[i + 1], and a name that is not a String
	 * throws ClassCastException.
	 */
	private static DynamicObject obj(String entity, Object... pairs) {
		DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
		for (int i = 0; i < pairs.length; i += 2) {
			obj.set((String) pairs[i], pairs[i + 1]);
		}
		return obj;
	}

	private static DynamicObject save(String entity, Object... pairs) {
		return save(obj(entity, pairs));
	}

	/**
	 * Returns the same object it was given, after the save, so callers can read its primary key.
	 */
	private static DynamicObject save(DynamicObject obj) {
		SaveServiceHelper.save(new DynamicObject[] { obj });
		return obj;
	}
}
