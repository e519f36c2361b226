/*
 * Tests the payment submit and unsubmit operations and the fee validators that run before bidding.
 * setUp gives every test an auto-publish flow with a PAYMANAGE node and a project using it with a
 * fee way. The tests store payments and the project's fee management record in various statuses,
 * then run an operation or a validator and read the stored statuses, messages and package ids.
 */
package kd.scm.tnd.opplugin;

import static kd.scm.tnd.opplugin.TndFixtures.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.validator.SrcValidatorData;
import kd.scm.tnd.opplugin.validator.TndFeemanageAuditValidator;
import kd.scm.tnd.opplugin.validator.TndPayIsAuditValidator;
import kd.scm.tnd.opplugin.validator.TndPayStatusValidator;

/**
 * Payments: submit/unsubmit operations and the fee checks before bidding.
 */
public class PaymentTest {

	/**
	 * Message shared by the fee-management and payment-status validators when the project's fee
	 * management is not audited.
	 */
	private static final String UNAUDITED = "当前项目需要缴费，但缴费管理未审核，请先联系采购方审核缴费管理。";

	private DynamicObject flow;
	private DynamicObject project;

	@Before
	public void setUp() {
		reset();
		// auto publish flow with a payment node
		flow = save("pds_flowconfig", "isautopublish", true, "entryentity", rows(obj("entryentity", "biznode", "PAYMANAGE")));
		project = project("srctype", flow, "feeway", obj("bd_feeway", "number", "C020703"));
	}

	private DynamicObject payManage(String billstatus) {
		// The fee management record is keyed by the project's own id, with no separate project
		// field.
		return save("src_paymanage", "id", project.getPkValue(), "billstatus", billstatus);
	}

	@Test
	public void submitStampsDateAndAwaitsConfirmation() {
		DynamicObject p1 = save("tnd_payment", "paystatus", "A");
		DynamicObject p2 = save("tnd_payment", "paystatus", "A");
		// Taken before the operation, so the stored paydate must be at or after this instant.
		long before = System.currentTimeMillis();
		assertFalse(operate(new TndPayMentSubmitOp(), "submit", p1, p2).isCancel());
		for (DynamicObject p : new DynamicObject[] { p1, p2 }) {
			DynamicObject stored = load("tnd_payment", p.getPkValue());
			assertEquals("B", stored.getString("paystatus"));
			assertTrue(stored.getDate("paydate").getTime() >= before);
		}
	}

	@Test
	public void unsubmitBackToNoPayKeepsDate() {
		Date paid = days(-1);
		DynamicObject p1 = save("tnd_payment", "paystatus", "B", "paydate", paid);
		DynamicObject p2 = save("tnd_payment", "paystatus", "B", "paydate", paid);
		// Unsubmit returns status B to A but keeps the earlier paydate.
		operate(new TndPayMentUnSubmitOp(), "unsubmit", p1, p2);
		for (DynamicObject p : new DynamicObject[] { p1, p2 }) {
			DynamicObject stored = load("tnd_payment", p.getPkValue());
			assertEquals("A", stored.getString("paystatus"));
			assertEquals(paid, stored.getDate("paydate"));
		}
	}

	@Test
	public void feeManageMustBeAuditedWhenAutoPublished() {
		DynamicObject bill = obj("tnd_tenderbill", "project", project);
		// Status B is not enough; only C passes while the flow auto-publishes.
		DynamicObject manage = payManage("B");
		SrcValidatorData data = validate(new TndFeemanageAuditValidator(), bill, "submit");
		assertFalse(data.isSucced());
		assertEquals(UNAUDITED, data.getMessage());
		manage.set("billstatus", "C");
		store(manage);
		assertTrue(validate(new TndFeemanageAuditValidator(), bill, "submit").isSucced());
		// not auto published: no check
		manage.set("billstatus", "B");
		store(manage);
		flow.set("isautopublish", false);
		store(flow);
		assertTrue(validate(new TndFeemanageAuditValidator(), bill, "submit").isSucced());
	}

	@Test
	public void payIsAuditNeedsAuditedFeeManage() {
		DynamicObject bill = obj("tnd_tenderbill", "project", project);
		DynamicObject manage = payManage("A");
		SrcValidatorData data = validate(new TndPayIsAuditValidator(), bill, "submit");
		assertFalse(data.isSucced());
		assertTrue(data.getMessage().contains("存在未审核的收费单"));
		manage.set("billstatus", "C");
		store(manage);
		assertTrue(validate(new TndPayIsAuditValidator(), bill, "submit").isSucced());
	}

	@Test
	public void pendingPaymentsBlockWhileDiscardedOnlyWarn() {
		DynamicObject supplier = save("bd_supplier", "name", "S1");
		// The bill is stored with a supplier because payments are matched by project and supplier.
		DynamicObject bill = save("tnd_tenderbill", "project", project, "supplier", supplier);
		// the project's flow needs the payment bill audited
		DynamicObject manage = payManage("B");
		// The payment-status validator first applies the same fee-management audit rule.
		assertEquals(UNAUDITED, validate(new TndPayStatusValidator(), bill, "submit").getMessage());
		manage.set("billstatus", "C");
		store(manage);
		Object pid = project.getPkValue(), sid = supplier.getPkValue();
		// A discarded payment (D) on package 11 passes with a warning message and reports package
		// 11.
		save("tnd_payment", "project", pid, "supplier", sid, "paystatus", "D", "package", 11L);
		// another supplier's pending payment is not ours
		save("tnd_payment", "project", pid, "supplier", 99L, "paystatus", "A", "package", 13L);
		SrcValidatorData data = validate(new TndPayStatusValidator(), bill, "submit");
		assertTrue(data.isSucced());
		assertEquals("已废弃标段的标段，不能再查看附件。", data.getMessage());
		assertEquals(new HashSet<>(Arrays.asList(11L)), data.getPackageIds());

		// A submitted payment (B) on package 12 blocks, and both packages 11 and 12 are reported.
		DynamicObject pending = save("tnd_payment", "project", pid, "supplier", sid, "paystatus", "B", "package", 12L,
				"packfeeitem", 775219867547625472L);
		data = validate(new TndPayStatusValidator(), bill, "submit");
		assertFalse(data.isSucced());
		assertEquals("当前项目未完成缴费，请先缴费后再操作。", data.getMessage());
		assertEquals(new HashSet<>(Arrays.asList(11L, 12L)), data.getPackageIds());
		// For "biddoc" the same state gives a message specific to viewing bid documents.
		data = validate(new TndPayStatusValidator(), bill, "biddoc");
		assertFalse(data.isSucced());
		assertEquals("当前项目需要缴纳标书费后才能查看和下载标书。", data.getMessage());

		pending.set("paystatus", "A");
		store(pending);
		// A payment moved back to A still blocks, so both A and B count as unfinished.
		assertFalse(validate(new TndPayStatusValidator(), bill, "submit").isSucced());
	}
}
