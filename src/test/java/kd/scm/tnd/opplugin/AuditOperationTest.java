/*
 * Tests the audit and unaudit of tender and quote bills through TndTenderQuoteBillAuditOp, and the
 * aptitude reply handler, against records stored with TndFixtures. setUp gives each test one
 * supplier and one project. The helpers build bills whose purchase-list component links stored
 * src_purlistf7 rows to the bill, then run the operation. Assertions reload records to read the
 * status codes it wrote. Most tests audit, check each touched record, then unaudit and check that
 * each value is restored, so the pairs state what the reversal must undo.
 */
package kd.scm.tnd.opplugin;

import static kd.scm.tnd.opplugin.TndFixtures.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.tnd.opplugin.aptitude.TndAptutideReplyHandler;

/**
 * The audit of tender and quote bills (TndTenderQuoteBillAuditOp with the registered handlers) and
 * the aptitude reply handler.
 */
public class AuditOperationTest {

	private DynamicObject project;
	private DynamicObject supplier;

	@Before
	public void setUp() {
		reset();
		supplier = save("bd_supplier", "name", "S1");
		// The default project is single-package with open type "1"; the test that needs other
		// settings replaces this field before building its bill.
		project = project("opentype", "1", "ismultipackage", false);
	}

	/** A bill (quote bills: open type 9, given turns) with a purchase-list tab of the given rows (src_purlistf7 records too). */
	private DynamicObject bill(String entity, String turns, DynamicObject... purlistRows) {
		// Every bill, the tender bill included, is saved with open type 9 and status A. The two
		// template rows name the component entities src_purlist_stand and src_biddoc_tnd; the
		// tender test stores a src_biddoc_tnd record whose parent is this bill.
		DynamicObject bill = save(entity, "project", project, "supplier", supplier, "suppliertype", "bd_supplier",
				"opentype", "9", "turns", turns, "template", obj("src_template"), "billstatus", "A",
				"tplentry", rows(obj("tplentry", "tmp_bizobject", "src_purlist_stand"), obj("tplentry", "tmp_bizobject", "src_biddoc_tnd")));
		// The purchase-list component is tied to the bill through parentid. Its entries copy each
		// row's id, list, package and source entry id, so every entry points at a stored
		// src_purlistf7 row.
		DynamicObject comp = obj("src_purlist_stand", "parentid", bill.getPkValue());
		for (DynamicObject row : purlistRows) {
			// Each row gets the bill as parent and is stored before its entry is built, so the
			// entry copies the stored primary key.
			row.set("parentid", bill.getPkValue());
			store(row);
			comp.getDynamicObjectCollection("entryentity").add(obj("entryentity", "id", row.getPkValue(), "purlist", row.get("purlist"),
					"package", row.get("package"), "srcentryid", row.get("srcentryid")));
		}
		// The component is stored even with no rows, as for the turn-1 quote bills built with no
		// arguments.
		store(comp);
		return bill;
	}

	/**
	 * All given bills go through one operation call; the tests pass "audit" or "unaudit".
	 */
	private static void audit(String op, DynamicObject... bills) {
		operate(new TndTenderQuoteBillAuditOp(), op, bills);
	}

	/** Audits a turn-2 quote bill of the rows; only "price" is configured for write-back. */
	private DynamicObject quote(DynamicObject... quoteRows) {
		// Only price is marked for write-back, while amount is listed without the flag. This is
		// why the negotiation test expects price copied to the negotiation row and amount left
		// null.
		save("pds_compconfig", "compkey", "src_purlist_stand", "entryentity", rows(
				obj("entryentity", "entrykey", "entryentity", "fieldkey", "price", "iswriteback", true),
				obj("entryentity", "entrykey", "entryentity", "fieldkey", "amount")));
		// Turn "2" marks a negotiation turn. In the tests below, that makes the audit write back
		// to the rows named by srcentryid and raise the negotiate bill's bidcount.
		DynamicObject bill = bill("tnd_quotebill", "2", quoteRows);
		audit("audit", bill);
		return bill;
	}

	/** A quote row answering the negotiation row. */
	private static DynamicObject quoteRow(DynamicObject negRow, int price) {
		// srcentryid holds the negotiation row's primary key as a string. amount 99 is set so the
		// tests can show that a field without write-back is not copied.
		return obj("src_purlistf7", "srcentryid", String.valueOf(negRow.getPkValue()), "price", price, "amount", 99);
	}

	/**
	 * Loads a fresh copy by entity name and primary key, so assertions see what the operation
	 * stored, not the object passed in.
	 */
	private static DynamicObject reload(DynamicObject obj) {
		return load(obj.getDataEntityType().getName(), obj.getPkValue());
	}

	@Test
	public void tenderBillAuditThenUnauditRestoresEveryRecord() {
		// Rows 901 and 902 are live (A), 903 is live but flagged discarded, and 904 is already F.
		// Audit moves the live rows to B and the discarded one to E, and leaves F alone.
		DynamicObject row1 = obj("src_purlistf7", "id", 901L, "entrystatus", "A", "purlist", 501L);
		DynamicObject row2 = obj("src_purlistf7", "id", 902L, "entrystatus", "A", "purlist", 502L);
		DynamicObject discarded = obj("src_purlistf7", "id", 903L, "entrystatus", "A", "isdiscarded", true);
		DynamicObject invalid = obj("src_purlistf7", "id", 904L, "entrystatus", "F");
		DynamicObject bill = bill("tnd_tenderbill", null, row1, row2, discarded, invalid);
		// The cost detail is tied to row 901 by entryid and follows that row's status, A to B and
		// back.
		DynamicObject cost = save("tnd_costdetail", "entryid", 901L, "entrystatus", "A");
		DynamicObject invite = save("src_supplierinvite", "billid", project.getPkValue(), "supplier", supplier.getPkValue(), "isdiscard", "0");
		// The audit expects count2 cleared from 5 to 0 and bidder set to 7, the same user id the
		// aptitude test expects as auditor.
		DynamicObject bidOpen = save("src_bidopensupplier", "billid", project.getPkValue(), "supplier", supplier.getPkValue(), "count2", 5);
		DynamicObject docComp = save("src_biddoc_tnd", "parentid", bill.getPkValue());
		// The bid document row is reached through the src_biddoc_tnd component of the bill; audit
		// sets it to B with the bill's billdate.
		DynamicObject doc = save("src_biddoctplf7", "billid", docComp.getPkValue(), "entrystatus", "A");
		// A source plan of the project at biznode 3 is expected to be marked finished by the
		// audit.
		DynamicObject plan = save("src_sourceplan", "project", project.getPkValue(), "biznode", 3L);

		audit("audit", bill);

		DynamicObject stored = load("tnd_tenderbill", bill.getPkValue());
		assertEquals("C", stored.getString("billstatus"));
		assertEquals("B", stored.getString("bizstatus"));
		// supplierip is expected to be the loopback address of the test request, and it is cleared
		// again by unaudit.
		assertEquals("127.0.0.1", stored.getString("supplierip"));
		assertNotNull(stored.getDate("billdate"));
		assertEquals("B", load("src_purlistf7", 901L).getString("entrystatus"));
		assertEquals("B", load("src_purlistf7", 902L).getString("entrystatus"));
		assertNotNull(load("src_purlistf7", 901L).getDate("quotedate"));
		assertEquals("E", load("src_purlistf7", 903L).getString("entrystatus"));
		assertEquals("F", load("src_purlistf7", 904L).getString("entrystatus"));
		assertEquals("B", load("tnd_costdetail", cost.getPkValue()).getString("entrystatus"));
		assertTrue(load("src_supplierinvite", invite.getPkValue()).getBoolean("istender"));
		assertTrue(load("src_supplierinvite", invite.getPkValue()).getBoolean("isquote"));
		DynamicObject storedBidOpen = load("src_bidopensupplier", bidOpen.getPkValue());
		assertEquals(7L, storedBidOpen.getLong("bidder"));
		assertEquals(0, storedBidOpen.getInt("count2"));
		DynamicObject storedDoc = load("src_biddoctplf7", doc.getPkValue());
		assertEquals("B", storedDoc.getString("entrystatus"));
		assertEquals(stored.getDate("billdate"), storedDoc.getDate("billdate"));
		assertTrue(load("src_sourceplan", plan.getPkValue()).getBoolean("isfinish"));

		// Unaudit runs on the stored copy, so it starts from the statuses the audit wrote.
		audit("unaudit", stored);

		stored = load("tnd_tenderbill", bill.getPkValue());
		assertEquals("A", stored.getString("billstatus"));
		assertEquals("A", stored.getString("bizstatus"));
		assertNull(stored.getString("supplierip"));
		assertEquals("A", load("src_purlistf7", 901L).getString("entrystatus"));
		assertNull(load("src_purlistf7", 901L).getDate("quotedate"));
		// The discarded and invalid rows keep E and F after unaudit; only the rows moved to B
		// return to A.
		assertEquals("E", load("src_purlistf7", 903L).getString("entrystatus"));
		assertEquals("F", load("src_purlistf7", 904L).getString("entrystatus"));
		assertEquals("A", load("tnd_costdetail", cost.getPkValue()).getString("entrystatus"));
		assertFalse(load("src_supplierinvite", invite.getPkValue()).getBoolean("istender"));
		assertNull(load("src_bidopensupplier", bidOpen.getPkValue()).getString("supplierip"));
		assertEquals("A", load("src_biddoctplf7", doc.getPkValue()).getString("entrystatus"));
		assertNull(load("src_biddoctplf7", doc.getPkValue()).getString("turns"));
	}

	@Test
	public void negotiationQuoteAuditWritesBackClosesOtherRowsAndUnauditReverses() {
		// The negotiate bill of the project in turn 2 starts at bidcount 0. Audit is expected to
		// raise it to 1 and set isquotebidopen, and unaudit brings both back.
		DynamicObject negBill = save("src_negotiatebill", "project", project.getPkValue(), "turns", "2", "bidcount", 0);
		// neg has no supplier or list of its own; it is reached only through the quote row's
		// srcentryid.
		DynamicObject neg = save("src_purlistf7", "entrystatus", "A");
		// The supplier's rows for lists 501 and 502 both go from C to D, including 502, whose
		// quote row answers no negotiation row. Unaudit returns them to C.
		DynamicObject other1 = save("src_purlistf7", "supplier", supplier.getPkValue(), "purlist", 501L, "entrystatus", "C");
		DynamicObject other2 = save("src_purlistf7", "supplier", supplier.getPkValue(), "purlist", 502L, "entrystatus", "C");
		// Quote detail rows with the same project, supplier and turn go from A to B with a
		// negotiatedate, and back again.
		DynamicObject d1 = save("src_quote_detailsf7", "billid", project.getPkValue(), "supplier", supplier.getPkValue(), "turns", "2", "entrystatus", "A");
		DynamicObject d2 = save("src_quote_detailsf7", "billid", project.getPkValue(), "supplier", supplier.getPkValue(), "turns", "2", "entrystatus", "A");
		DynamicObject q1 = quoteRow(neg, 10);
		q1.set("purlist", obj("src_purlist", "id", 501L));
		// the second row (list 502) answers no negotiation row
		DynamicObject bill = quote(q1, obj("src_purlistf7", "purlist", obj("src_purlist", "id", 502L)));

		assertEquals(1, reload(negBill).getInt("bidcount"));
		assertTrue(reload(negBill).getBoolean("isquotebidopen"));
		DynamicObject stored = reload(neg);
		assertEquals(10, stored.getInt("price"));
		assertNull(stored.get("amount")); // not a write-back field
		assertEquals("B", stored.getString("entrystatus"));
		assertNotNull(stored.getDate("quotedate"));
		assertEquals("D", reload(other1).getString("entrystatus"));
		assertEquals("D", reload(other2).getString("entrystatus"));
		for (DynamicObject d : new DynamicObject[] { d1, d2 }) {
			assertEquals("B", reload(d).getString("entrystatus"));
			assertNotNull(reload(d).getDate("negotiatedate"));
		}

		audit("unaudit", reload(bill));

		assertEquals(0, reload(negBill).getInt("bidcount"));
		assertFalse(reload(negBill).getBoolean("isquotebidopen"));
		stored = reload(neg);
		// Unaudit leaves price null, matching neg's state before the write-back.
		assertNull(stored.get("price"));
		assertEquals("A", stored.getString("entrystatus"));
		assertNull(stored.getDate("quotedate"));
		assertEquals("C", reload(other1).getString("entrystatus"));
		assertEquals("C", reload(other2).getString("entrystatus"));
		for (DynamicObject d : new DynamicObject[] { d1, d2 }) {
			assertEquals("A", reload(d).getString("entrystatus"));
			assertNull(reload(d).getDate("negotiatedate"));
		}
	}

	@Test
	public void negotiationRowsTakeOnlyTheirOwnQuoteRow() {
		DynamicObject neg1 = save("src_purlistf7", "entrystatus", "A");
		DynamicObject neg2 = save("src_purlistf7", "entrystatus", "A");
		// The quote rows are passed in reverse order, showing that matching goes by srcentryid
		// rather than position: neg1 gets 10 and neg2 gets 20.
		quote(quoteRow(neg2, 20), quoteRow(neg1, 10));
		assertEquals(10, reload(neg1).getInt("price"));
		assertEquals(20, reload(neg2).getInt("price"));
	}

	@Test
	public void discardedNegotiationRowsGetDiscardedAndNoData() {
		// A discarded negotiation row becomes E without price or quotedate, and unaudit leaves it
		// at E.
		DynamicObject neg = save("src_purlistf7", "entrystatus", "A", "isdiscarded", true);
		DynamicObject bill = quote(quoteRow(neg, 10));
		assertEquals("E", reload(neg).getString("entrystatus"));
		assertNull(reload(neg).get("price"));
		assertNull(reload(neg).get("quotedate"));
		audit("unaudit", reload(bill));
		assertEquals("E", reload(neg).getString("entrystatus"));
	}

	@Test
	public void firstTurnOpensProjectAndPackagesAndUnauditClosesThem() {
		DynamicObject flow = save("pds_flowconfig", "isopenbysupplier", true);
		// The project is replaced with open type 9 and the flow as source type, so the bill built
		// below belongs to this project.
		project = project("opentype", "9", "srctype", flow);
		// The bid-open record shares the project's id. Audit raises bidcount from 0 to 1 and
		// openstatus from "1" to "2", and unaudit reverses both.
		DynamicObject open = save("src_bidopen_open", "id", project.getPkValue(), "bidcount", 0, "openstatus", "1");
		// Two package rows and one supplier-open row. With isopenbysupplier set, all three get the
		// technical, business and aptitude open flags plus a technical open date.
		DynamicObject[] opens = { save("src_bidopenpackage", "billid", project.getPkValue()),
				save("src_bidopenpackage", "billid", project.getPkValue()), save("src_supplieropen", "billid", project.getPkValue()) };
		DynamicObject bill = bill("tnd_quotebill", "1");

		audit("audit", bill);
		assertEquals(1, reload(open).getInt("bidcount"));
		assertEquals("2", reload(open).getString("openstatus"));
		for (DynamicObject o : opens) {
			DynamicObject stored = reload(o);
			assertTrue(stored.getBoolean("istecopen") && stored.getBoolean("isbizopen") && stored.getBoolean("isaptopen"));
			assertNotNull(stored.getDate("tecopendate"));
		}

		audit("unaudit", reload(bill));
		assertEquals(0, reload(open).getInt("bidcount"));
		assertEquals("1", reload(open).getString("openstatus"));
		for (DynamicObject o : opens) {
			DynamicObject stored = reload(o);
			assertFalse(stored.getBoolean("istecopen") || stored.getBoolean("isbizopen") || stored.getBoolean("isaptopen"));
			assertNull(stored.getDate("tecopendate"));
		}

		// without isopenbysupplier only the package rows open
		flow.set("isopenbysupplier", false);
		store(flow);
		// The bill is audited again from its unaudited state after the flow change. The package
		// row opens while the supplier-open row stays closed.
		audit("audit", reload(bill));
		assertTrue(reload(opens[0]).getBoolean("istecopen"));
		assertFalse(reload(opens[2]).getBoolean("istecopen"));
	}

	@Test
	public void bidCountNeverBelowZero() {
		DynamicObject negBill = save("src_negotiatebill", "project", project.getPkValue(), "turns", "2", "bidcount", 0);
		DynamicObject open = save("src_bidopen_open", "id", project.getPkValue(), "bidcount", 0, "openstatus", "1");
		// Both counters start at 0 and the package is already open, so any decrement or close
		// would show.
		DynamicObject pack = save("src_bidopenpackage", "billid", project.getPkValue(), "istecopen", "1");
		// turn 2 counts both records; turn 1 would touch packages only if the status flipped
		audit("unaudit", bill("tnd_quotebill", "2"), bill("tnd_quotebill", "1"));
		// Unaudit of bills that were never audited leaves both counts at 0 instead of -1,
		// openstatus at "1" and the package still open.
		assertEquals(0, reload(negBill).getInt("bidcount"));
		assertEquals(0, reload(open).getInt("bidcount"));
		assertEquals("1", reload(open).getString("openstatus"));
		assertTrue(reload(pack).getBoolean("istecopen"));
	}

	/** Runs the reply handler as the framework does, as a user of the type; the host then saves the prepared fields. */
	private DynamicObject reply(DynamicObject task, String userType, String op) {
		// The user type decides which entry rows move. In the test below, type "3" moves the rows
		// with no item type or item type 2, and type "1" moves the item type 3 row.
		RequestContext.get().setUserType(userType);
		ExtPluginContext context = new ExtPluginContext();
		context.setBillObj(reload(task));
		context.setOperationKey(op);
		TndAptutideReplyHandler handler = new TndAptutideReplyHandler();
		handler.process(context);
		DynamicObject stored = reload(task);
		// Only the fields the handler lists as prepared are copied from its context onto a fresh
		// load and stored, so any other change the handler makes to the context object is dropped.
		for (String field : handler.getOnPreparePropertys()) {
			stored.set(field, context.getBillObj().get(field));
		}
		return store(stored);
	}

	/** Entry row states of the stored task, then the three status fields, then the reply flags. */
	private static String states(DynamicObject task, DynamicObject... replies) {
		// The result reads like "BBA AAA 000": one letter per entry row in order, a space, the
		// three status fields, a space, then isaptitudereply of each reply record.
		StringBuilder s = new StringBuilder();
		DynamicObject stored = reload(task);
		for (DynamicObject row : stored.getDynamicObjectCollection("entryentity")) {
			s.append(row.getString("entrystatus"));
		}
		s.append(' ').append(stored.getString("cfmstatus")).append(stored.getString("cfmstatus_pur")).append(stored.getString("cfmstatus_sup")).append(' ');
		for (DynamicObject reply : replies) {
			s.append(reload(reply).getString("isaptitudereply"));
		}
		return s.toString();
	}

	@Test
	public void aptitudeReplyMovesRowsByUserTypeAndFinishesWhenAllMoved() {
		// item types: none (= 1, both sides), 2 (supplier), 3 (purchaser)
		DynamicObject task = save("src_aptitudetask", "project", project, "supplier", supplier, "cfmstatus", "A", "cfmstatus_pur", "A",
				"cfmstatus_sup", "A", "entryentity", rows(obj("entryentity", "entrystatus", "A"),
						obj("entryentity", "entrystatus", "A", "index", obj("src_aptitudeindex", "itemtype", "2")),
						obj("entryentity", "entrystatus", "A", "index", obj("src_aptitudeindex", "itemtype", "3"))));
		DynamicObject[] replies = new DynamicObject[3];
		String[] entities = { "src_enrollsupplier", "src_supplierinvite", "src_bidopensupplier" };
		for (int i = 0; i < 3; i++) {
			// One record each in enrolment, invitation and bid opening for the same project and
			// supplier, all starting with isaptitudereply "0".
			replies[i] = save(entities[i], "billid", project.getPkValue(), "supplier", supplier.getPkValue(), "isaptitudereply", "0");
		}

		reply(task, "3", "audit");
		// The first reply moves the first two rows to B and leaves the statuses and flags
		// untouched.
		assertEquals("BBA AAA 000", states(task, replies));
		DynamicObject stored = reply(task, "1", "audit");
		// After the last row moves to C, all three statuses become C and every reply record's flag
		// becomes "1". Row states stay as each side left them.
		assertEquals("BBC CCC 111", states(task, replies));
		// The stamps are set when the second side replies, and the supplier side's undo clears
		// them.
		assertEquals(7L, stored.getLong("auditor"));
		assertNotNull(stored.getDate("auditdate"));
		assertEquals("127.0.0.1", stored.getString("supplierip"));

		// undo: each side takes back only its own rows
		reply(task, "1", "unaudit");
		// The type "1" undo returns only the item type 3 row to A; the statuses and flags keep
		// their finished values.
		assertEquals("BBA CCC 111", states(task, replies));
		stored = reply(task, "3", "unaudit");
		// The type "3" undo returns the other two rows and resets the statuses, flags and audit
		// fields.
		assertEquals("AAA AAA 000", states(task, replies));
		assertNull(stored.get("auditor"));
		assertNull(stored.get("auditdate"));
		assertNull(stored.get("supplierip"));
	}
}
