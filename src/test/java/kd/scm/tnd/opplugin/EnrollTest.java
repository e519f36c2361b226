/*
 * Tests supplier enrolment through TndBidenrollOp and the validators that guard enrolling,
 * withdrawing an enrolment and replying to an aptitude task. Each test builds tnd_enroll, project
 * or task records with TndFixtures. It then either runs the operation and queries the stored
 * src_enrollsupplier rows, or hands a bill and an operation key to check with the expected
 * message, null for cases that must pass.
 */
package kd.scm.tnd.opplugin;

import static kd.scm.tnd.opplugin.TndFixtures.*;
import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.validator.SrcValidatorData;
import kd.scm.tnd.opplugin.aptitude.TndAptutideReplyValidator;
import kd.scm.tnd.opplugin.validator.*;

/**
 * Enrolment of suppliers (TndBidenrollOp) and the validators of enrolment and its withdrawal.
 */
public class EnrollTest {

	private DynamicObject project;
	private DynamicObject supplier;

	@Before
	public void setUp() {
		reset();
		supplier = save("bd_supplier", "name", "S1");
		project = project("opentype", "1");
	}

	private DynamicObject enrollBill(DynamicObject project) {
		return obj("tnd_enroll", "project", project, "supplier", supplier);
	}

	private static String fmt(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Only enrolments with isaptitudereply "0" count, which is the value a fresh enrolment is
	 * expected to carry.
	 */
	private static boolean enrolled(Object projectId, Object supplierId) {
		return QueryServiceHelper.exists("src_enrollsupplier", new QFilter("billid", "=", projectId)
				.and("supplier", "=", supplierId).and("isaptitudereply", "=", "0").toArray());
	}

	@Test
	public void bidEnrollStoresAnEnrolmentPerBill() {
		DynamicObject other = save("bd_supplier", "name", "S2");
		DynamicObject project2 = project();
		// Two bills for different projects and suppliers go through one operation call.
		BeforeOperationArgs args = operate(new TndBidenrollOp(), "confirm", enrollBill(project),
				obj("tnd_enroll", "project", project2, "supplier", other));
		assertFalse(args.isCancel());
		assertTrue(enrolled(project.getPkValue(), supplier.getPkValue()));
		assertTrue(enrolled(project2.getPkValue(), other.getPkValue()));
		// Each bill pairs only its own project and supplier; no cross pairing is stored.
		assertFalse(enrolled(project2.getPkValue(), supplier.getPkValue()));
	}

	@Test
	public void failedEnrolmentCancelsButOtherBillsAreEnrolled() {
		// The first bill has no project. The operation cancels with that message yet still enrols
		// the second bill, leaving exactly one src_enrollsupplier row.
		BeforeOperationArgs args = operate(new TndBidenrollOp(), "confirm", obj("tnd_enroll", "supplier", supplier),
				enrollBill(project));
		assertTrue(args.isCancel());
		assertEquals("No project to enrol in.", args.getCancelMessage());
		assertTrue(enrolled(project.getPkValue(), supplier.getPkValue()));
		assertEquals(1, QueryServiceHelper.query("src_enrollsupplier", "id", null).size());
	}

	@Test
	public void aptitudeReplyBlockedByOpenAndDeadlineJoined() {
		Date deadline = days(-1);
		DynamicObject p = project("aptitudedate", deadline);
		DynamicObject task = obj("src_aptitudetask", "project", p, "supplier", supplier);
		// The deadline appears formatted to the second inside the expected message.
		String late = "资审截止时间(" + fmt("yyyy-MM-dd HH:mm:ss", deadline) + ")已过，请勿再回复或撤销回复。";
		check(late, new TndAptutideReplyValidator(), task, "audit");
		check(null, new TndAptutideReplyValidator(), obj("src_aptitudetask", "project", project("aptitudedate", days(1))), "audit");
		save("src_bidopenpackage", "billid", p.getPkValue(), "isaptopen", true);
		// Once a package of the project has its aptitude opened, both messages are joined, the
		// open-package message first.
		check("本项目已开资审标，请勿再回复或撤销回复。" + late, new TndAptutideReplyValidator(), task, "audit");
	}

	@Test
	public void expiredAptitudesListedWithTheirDate() {
		Date d1 = days(-3), d3 = days(-1);
		// A1 ended three days ago, A2 ends in five days and A3 ended yesterday, so only A1 and A3
		// should be listed.
		supplier.set("entry_aptitude", rows(obj("entry_aptitude", "aptitudename", "A1", "dateto", d1),
				obj("entry_aptitude", "aptitudename", "A2", "dateto", days(5)),
				obj("entry_aptitude", "aptitudename", "A3", "dateto", d3)));
		store(supplier);
		// Another supplier's expired aptitude must not appear in this supplier's message.
		save("bd_supplier", "entry_aptitude", rows(obj("entry_aptitude", "aptitudename", "X9", "dateto", d1)));
		SrcValidatorData data = validate(new TndAptitudeExpireValidator(), enrollBill(project), "confirm");
		assertFalse(data.isSucced());
		String m = data.getMessage();
		// Dates are formatted to the minute, and each entry ends with ";\n".
		assertTrue(m, m.contains("A1：" + fmt("yyyy-MM-dd HH:mm", d1) + ";\n"));
		assertTrue(m, m.contains("A3：" + fmt("yyyy-MM-dd HH:mm", d3) + ";\n"));
		assertFalse(m, m.contains("A2") || m.contains("X9"));
	}

	@Test
	public void repeatedEnrolmentBlocked() {
		DynamicObject p2 = project();
		save("src_enrollsupplier", "billid", project.getPkValue(), "supplier", supplier.getPkValue());
		check("已报名成功, 无需再次报名。", new TndEnRollRepeatValidator(), enrollBill(project), "confirm");
		check(null, new TndEnRollRepeatValidator(), enrollBill(p2), "confirm");
		// The same project with supplier 999, which has no enrolment, passes.
		check(null, new TndEnRollRepeatValidator(), obj("tnd_enroll", "project", project, "supplier", 999L), "confirm");
	}

	@Test
	public void aptitudeOpenBlocksPerPackageOrPerSupplier() {
		String msg = "该项目已开资审标，不允许报名。";
		save("src_bidopenpackage", "billid", project.getPkValue(), "isaptopen", true);
		for (String op : new String[] { "confirm", "unenroll" }) {
			check(msg, new TndEnrollAptOpenValidator(), enrollBill(project), op);
		}
		// The aptitude-open check is applied to "confirm" and "unenroll" but not to "audit".
		check(null, new TndEnrollAptOpenValidator(), enrollBill(project), "audit");
		// by supplier: the package row does not count, an open supplier row does
		DynamicObject flow = save("pds_flowconfig", "isopenbysupplier", true);
		DynamicObject p2 = project("srctype", flow.getPkValue());
		save("src_bidopenpackage", "billid", p2.getPkValue(), "isaptopen", true);
		// When the flow opens by supplier, an open package row alone does not block.
		check(null, new TndEnrollAptOpenValidator(), enrollBill(p2), "confirm");
		save("src_supplieropen", "billid", p2.getPkValue(), "isaptopen", true, "istender", "1", "isdiscard", "0", "isaptitude", "1");
		check(msg, new TndEnrollAptOpenValidator(), enrollBill(p2), "confirm");
	}

	@Test
	public void bidOpenBlocksConfirmOnly() {
		DynamicObject opened = project("openstatus", "2");
		check("该项目已开标，不允许报名。", new TndEnrollBidOpenValidator(), enrollBill(opened), "confirm");
		check(null, new TndEnrollBidOpenValidator(), enrollBill(opened), "unenroll");
		check(null, new TndEnrollBidOpenValidator(), enrollBill(project("openstatus", "1")), "confirm");
	}

	@Test
	public void submittedShortlistBlocksEnrolment() {
		// The shortlist is saved under the project's id with each status in turn: A passes, while
		// B, C and D block withdrawal.
		for (String status : new String[] { "A", "B", "C", "D" }) {
			save("src_selectsupplier", "id", project.getPkValue(), "billstatus", status);
			check("A".equals(status) ? null : "该项目供方入围已审核，不允许报名或撤回报名。",
					new TndEnrollSelectSupplierAuditValidator(), enrollBill(project), "unenroll");
		}
	}

	@Test
	public void unenrolledApplyCannotViewBidDoc() {
		check("当前项目需要报名后才能查看和下载标书。", new TndEnrollStatusValidator(), obj("tnd_apply", "enrollstatus", "A"), "biddoc");
		check(null, new TndEnrollStatusValidator(), obj("tnd_apply", "enrollstatus", "B"), "biddoc");
	}

	@Test
	public void replyDatePassedBlocksEnrolment() {
		Date reply = days(-1);
		check("报名截止时间(" + fmt("yyyy-MM-dd HH:mm:ss", reply) + ")已过，不允许继续投标报名。", new TndReplydateValidator(),
				enrollBill(project("replydate", reply)), "confirm");
		// A bill of another entity with no project passes.
		check(null, new TndReplydateValidator(), obj("tnd_other", "supplier", supplier), "confirm");
	}

	@Test
	public void stopBidDatePassedBlocksEnrolment() {
		Date stop = days(-1);
		DynamicObject p = project("stopbiddate", stop);
		String msg = "投标截止时间(" + fmt("yyyy-MM-dd HH:mm:ss", stop) + ")已过，不允许继续投标报名。";
		check(msg, new TndStopBidDateValidator(), enrollBill(p), "confirm");
		// The validator accepts the project record itself as well as an enrolment bill.
		check(msg, new TndStopBidDateValidator(), load("src_project", p.getPkValue()), "confirm");
		check(null, new TndStopBidDateValidator(), project("stopbiddate", days(1)), "confirm");
	}

	@Test
	public void withdrawalOfEnrolment() {
		save("bos_bizpartneruser", "user", 7L, "bizpartner", 300L);
		supplier.set("bizpartner", 300L);
		// User 7 is linked to partner 300 and the supplier to the same partner, which is how these
		// validators find the current user's supplier.
		store(supplier);
		Object pid = project.getPkValue();
		// An enrolment of supplier 999 does not count as the current supplier's, so the first
		// check reports nothing to withdraw.
		save("src_enrollsupplier", "billid", pid, "supplier", 999L);
		TndUnEnrollRecommendValidator recommend = new TndUnEnrollRecommendValidator();
		check("你未提交报名资料，无需撤回。", recommend, project, "unenroll");
		save("src_enrollsupplier", "billid", pid, "supplier", supplier.getPkValue());
		check(null, recommend, project, "unenroll");
		check(null, new TndUnEnrollAptitudeAuditValidator(), project, "unenroll");
		check(null, new TndUnEnrollSelectAuditValidator(), project, "unenroll");
		// Once the supplier is invited, withdrawal is blocked even though the enrolment exists.
		save("src_supplierinvite", "billid", pid, "supplier", supplier.getPkValue());
		check("你已被采购方推荐入围，不允许撤回报名，请采购方取消推荐后再撤回。", recommend, project, "unenroll");
		save("src_aptitudeaudit", "id", pid, "billstatus", "C");
		check("你提交报名资料已经被采购方在资质审查中提交或审核，不允许撤回，请采购方撤销后再撤回。", new TndUnEnrollAptitudeAuditValidator(), project, "unenroll");
		save("src_selectsupplier", "id", pid, "billstatus", "B");
		check("你提交报名资料已经被采购方在供方入围中提交或审核，不允许撤回，请采购方撤销后再撤回。", new TndUnEnrollSelectAuditValidator(), project, "unenroll");
	}
}
