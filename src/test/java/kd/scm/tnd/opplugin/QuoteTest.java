/*
 * Tests the tender and quote validators by building bills and their related records with
 * TndFixtures, then running each validator through check, which asserts the expected message for
 * one operation key (audit, unaudit or submit), or success when the message is null. Each test
 * starts from setUp, which empties the in-memory store and stores supplier S1. Records made with
 * save can be found by the validators' lookups, while those made with obj cannot. Several tests
 * use that difference to show which copy of a value a validator reads. The empty-tab tests also
 * load the rebuilt rows back from the store.
 */
package kd.scm.tnd.opplugin;

import static kd.scm.tnd.opplugin.TndFixtures.*;
import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.tnd.opplugin.validator.*;

/**
 * Validators of tender and quote bills: aptitude result, bid document, prices, deadlines, bid
 * opening and the rebuild of empty quote tabs.
 */
public class QuoteTest {

	/**
	 * Supplier S1, stored afresh for each test; most bills quote or tender as this supplier.
	 */
	private DynamicObject supplier;

	@Before
	public void setUp() {
		// Clearing must come before any save, so that S1 is the only record a test starts with and
		// no rows from an earlier test reach the lookups.
		reset();
		supplier = save("bd_supplier", "name", "S1");
	}

	/**
	 * Prices are built from strings so their values are exact, and check can compare formatted
	 * output such as 84.00.
	 */
	private static BigDecimal dec(String value) {
		return new BigDecimal(value);
	}

	/**
	 * An unstored purchase-list reference that holds only its id; the rebuild tests identify lines
	 * by these ids (501, 502, 503).
	 */
	private static DynamicObject ref(long id) {
		return obj("src_purlist_entry", "id", id);
	}

	@Test
	public void unqualifiedAptitudeBlocksTender() {
		DynamicObject project = project();
		DynamicObject other = save("bd_supplier", "name", "S2");
		// S1 is stored with isaptitude "2" and is expected to be blocked; S2, stored with "1", is
		// expected to pass on the same project.
		save("src_bidopensupplier", "billid", project.getPkValue(), "supplier", supplier.getPkValue(), "isaptitude", "2");
		save("src_bidopensupplier", "billid", project.getPkValue(), "supplier", other.getPkValue(), "isaptitude", "1");
		TndAptitudeStatusValidator v = new TndAptitudeStatusValidator();
		check("资审或评标 不合格，请勿再投标/报价/竞价。", v, obj("tnd_tenderbill", "project", project, "supplier", supplier), "audit");
		check(null, v, obj("tnd_tenderbill", "project", project, "supplier", other), "audit");
	}

	@Test
	public void bidDocRowsWithoutAttachmentNumberedAmongValidRows() {
		// The bill is stored so the validator can find its bid-document record through parentid.
		DynamicObject bill = save("tnd_tenderbill", "isneedbiddoc", true);
		save("src_biddoc_tnd", "parentid", bill.getPkValue(), "entryentity", rows(
				obj("entryentity", "entrystatus", "A", "bidattach", rows(obj("bidattach", "fbasedataid", 1L))),
				obj("entryentity", "entrystatus", "F"), obj("entryentity", "entrystatus", "A"),
				obj("entryentity", "entrystatus", "B")));
		// Of the four rows, the F row is left out of the numbering, so the A and B rows are rows 1
		// to 3. Rows 2 and 3 have no bidattach, while row 1 has one.
		check("供应商投标文件第2行,附件未上传;供应商投标文件第3行,附件未上传;", new TndBidDocValidator(), bill, "audit");
		// With isneedbiddoc off, the same rows pass, so the attachment check depends on this flag.
		bill.set("isneedbiddoc", false);
		check(null, new TndBidDocValidator(), bill, "audit");
	}

	@Test
	public void clarifyNeedsPositiveFieldOfTaxAndDecisionType() {
		// taxtype 2, decisiontype 2: amount_new
		DynamicObject bill = obj("tnd_quotebill", "project", project("taxtype", "2", "decisiontype", "2"), "isclarify", true,
				"entryentity", rows(obj("entryentity", "isnew", true, "amount_new", dec("5")),
						obj("entryentity", "isnew", true, "isdiscarded_new", true), obj("entryentity", "isnew", false)));
		TndPriceClarifyValidator v = new TndPriceClarifyValidator();
		// Passes: the new row has amount_new 5, the new row marked as discarded is expected not to
		// count, and the isnew false row is expected not to count either.
		check(null, v, bill, "submit");
		// The added row has non-zero price_new and taxamount_new but no amount_new. The expected
		// failure shows that only amount_new is tested for this tax and decision type.
		bill.getDynamicObjectCollection("entryentity")
				.add(obj("entryentity", "isnew", true, "price_new", dec("9"), "taxamount_new", dec("9")));
		check("需要澄清，且非去标的时，Amount 不允许为0", v, bill, "submit");
	}

	/** A quoted row of the bill with a tax price limit, in local currency cny. */
	private static void limitRow(DynamicObject bill, int seq, DynamicObject currency, DynamicObject cny, String price, String max) {
		// purlistseq and materialnane make up the "Row n Mn" text of the message; each row is tied
		// to its bill by parentid.
		save("src_purlistf7", "parentid", bill.getPkValue(), "purlistseq", seq, "materialnane", "M" + seq, "currency", currency,
				"loccurr", cny, "taxprice", dec(price), "maxtaxprice", dec(max));
	}

	@Test
	public void quotesInLocalCurrencyMustNotExceedMaxPrice() {
		DynamicObject bill = save("tnd_quotebill", "project", project("tendency", "1", "taxtype", "1", "decisiontype", "1"));
		// Both currencies have priceprecision 2, which yields the two decimals in the message.
		DynamicObject cny = save("bd_currency", "number", "CNY", "priceprecision", 2);
		DynamicObject usd = save("bd_currency", "number", "USD", "priceprecision", 2);
		save("bd_exrate", "currency", usd.getPkValue(), "tocurrency", cny.getPkValue(), "rate", dec("7"));
		// Row 3 is in CNY: 110 is above its limit of 100.
		limitRow(bill, 3, cny, cny, "110", "100");
		// Row 1 is in USD: 10 × rate 7 = 70, within its limit of 80.
		limitRow(bill, 1, usd, cny, "10", "80");
		// Row 2 is in USD: 12 × 7 = 84, above its limit of 80.
		limitRow(bill, 2, usd, cny, "12", "80");
		// This row belongs to another bill, so its 500 over 100 is absent from the message.
		limitRow(save("tnd_quotebill"), 4, cny, cny, "500", "100");
		// Row 2 appears before row 3 even though row 3 was saved first, so the expected lines
		// follow purlistseq.
		check("当前报价趋势为只允许降价，报价不能高于最高限价：Row 2 M2: quote 84.00, reference 80.00;\n"
				+ "Row 3 M3: quote 110.00, reference 100.00;\n", new TndPriceLimitValidator(), bill, "submit");
	}

	@Test
	public void missingExchangeRateReportedBeforeAnyLimit() {
		DynamicObject bill = save("tnd_quotebill", "project", project("tendency", "1"));
		DynamicObject cny = save("bd_currency", "number", "CNY", "priceprecision", 2);
		// This row would break its limit (500 over 100), yet the expected message names only the
		// missing rate.
		limitRow(bill, 1, cny, cny, "500", "100");
		// No bd_exrate record links EUR to CNY, which produces the EUR-CNY entry.
		limitRow(bill, 2, save("bd_currency", "number", "EUR"), cny, "1", "100");
		check("请联系采购方维护汇率: EUR-CNY;", new TndPriceLimitValidator(), bill, "submit");
	}

	@Test
	public void quoteAfterStoredDeadlineFails() {
		// The stored bill has a deadline of yesterday; only the loaded copy is moved to tomorrow.
		DynamicObject form = load("tnd_quotebill", save("tnd_quotebill", "turns", "1", "deadline", days(-1)).getPkValue());
		form.set("deadline", days(1));
		TndQuoteBillAuditValidator v = new TndQuoteBillAuditValidator();
		// The failure shows that the stored deadline, not the one on the form, is the one checked.
		check("报价截止时间已过，不允许报价。", v, form, "audit");
		// A stored bill of turn 2 whose deadline is still ahead passes.
		check(null, v, save("tnd_quotebill", "turns", "2", "deadline", days(1)), "audit");
	}

	@Test
	public void replenishTurnsSkipTheQuoteDeadline() {
		// All five turns pass even though their deadline has passed.
		for (String turns : new String[] { "R01", "R02", "R03", "R04", "R05" }) {
			check(null, new TndQuoteBillAuditValidator(), save("tnd_quotebill", "turns", turns, "deadline", days(-1)), "audit");
		}
	}

	@Test
	public void firstTurnQuoteBlockedOnceProjectOpened() {
		// openstatus "2" with opentype "1" is the opened state this validator is expected to
		// block.
		DynamicObject opened = project("openstatus", "2", "opentype", "1");
		TndQuoteBillBidOpenValidator v = new TndQuoteBillBidOpenValidator();
		DynamicObject bill = obj("tnd_quotebill", "project", opened, "turns", "1");
		check("该项目已开标，不允许报价。", v, bill, "audit");
		// The unaudit operation is blocked too, with its own withdrawal message.
		check("该项目已开标，不允许撤回。", v, bill, "unaudit");
		// The remaining three cases each change one value (turn 2, opentype "9", openstatus "1")
		// and are expected to pass.
		check(null, v, obj("tnd_quotebill", "project", opened, "turns", "2"), "audit");
		check(null, v, obj("tnd_quotebill", "project", project("openstatus", "2", "opentype", "9"), "turns", "1"), "audit");
		check(null, v, obj("tnd_quotebill", "project", project("openstatus", "1", "opentype", "1"), "turns", "1"), "audit");
	}

	@Test
	public void quoteBlockedOnceTurnNegotiationOpened() {
		DynamicObject project = project();
		// The turn-2 negotiation is opened with opentype "1", which blocks quotes of that turn.
		save("src_negotiatebill", "project", project.getPkValue(), "turns", "2", "isquotebidopen", true, "opentype", "1");
		// The turn-3 negotiation has opentype "9", so the turn-3 bill below is expected to pass.
		save("src_negotiatebill", "project", project.getPkValue(), "turns", "3", "isquotebidopen", true, "opentype", "9");
		TndQuoteBillNegotiateValidator v = new TndQuoteBillNegotiateValidator();
		DynamicObject bill = obj("tnd_quotebill", "project", project, "turns", "2");
		check("议价已开标，不允许报价。", v, bill, "audit");
		check("议价已开标，不允许撤回。", v, bill, "unaudit");
		check(null, v, obj("tnd_quotebill", "project", project, "turns", "3"), "audit");
		// A new project has no negotiation, so the same turn passes.
		check(null, v, obj("tnd_quotebill", "project", project(), "turns", "2"), "audit");
	}

	/** A stored quote bill of the turn with an empty purchase-list tab. */
	private DynamicObject quoteBill(DynamicObject project, String turns) {
		// tplentry names src_purlist_stand as the bill's only tab, and suppliertype gives the
		// entity of the supplier value.
		DynamicObject bill = save("tnd_quotebill", "project", project, "supplier", supplier, "suppliertype", "bd_supplier",
				"turns", turns, "tplentry", rows(obj("tplentry", "tmp_bizobject", "src_purlist_stand")));
		// The stored tab record has no rows, which is the state the validator is expected to
		// reject and rebuild.
		save("src_purlist_stand", "parentid", bill.getPkValue());
		return bill;
	}

	/** Checks the tab fails, then returns its rebuilt rows read back from the store. */
	private static List<DynamicObject> rebuilt(DynamicObject bill) {
		// The submit must fail. The rows are then read from the store by parentid, so the test
		// sees what the validator saved.
		assertFalse(validate(new TndQuoteBillPurlistValidator(), bill, "submit").isSucced());
		return BusinessDataServiceHelper.loadSingle("src_purlist_stand", "id",
				new QFilter("parentid", "=", bill.getPkValue()).toArray()).getDynamicObjectCollection("entryentity");
	}

	@Test
	public void emptyFirstTurnTabRebuiltByItemSupplier() {
		DynamicObject other = save("bd_supplier", "name", "S2");
		DynamicObject project = project("managetype", "1", "isitemsupplier", true,
				"tplentry", rows(obj("tplentry", "tmp_bizobject", "src_purlist_stand")));
		Object pid = project.getPkValue();
		save("src_purlist_stand", "parentid", pid, "entryentity", rows(obj("entryentity", "purlist", ref(501)),
				obj("entryentity", "purlist", ref(502)), obj("entryentity", "purlist", ref(503))));
		// Item suppliers: 501 goes to S2 and S1, 502 only to S2, and 503 only to S1.
		save("src_itemsupplier", "parentid", pid, "entryentity", rows(
				obj("entryentity", "purlist", ref(501), "supplier", rows(obj("s", "fbasedataid", other), obj("s", "fbasedataid", supplier))),
				obj("entryentity", "purlist", ref(502), "supplier", rows(obj("s", "fbasedataid", other))),
				obj("entryentity", "purlist", ref(503), "supplier", rows(obj("s", "fbasedataid", supplier)))));
		List<DynamicObject> rows = rebuilt(quoteBill(project, "1"));
		// Only 501 and 503 list S1, so two rows are expected, in the project's line order.
		assertEquals(2, rows.size());
		assertEquals(501L, rows.get(0).getLong("purlist.id"));
		assertEquals(503L, rows.get(1).getLong("purlist.id"));
		for (DynamicObject row : rows) {
			// Each rebuilt row carries S1, billtype "2" and the bill's turn "1".
			assertEquals(supplier.getLong("id"), row.getLong("supplier"));
			assertEquals("2", row.getString("billtype"));
			assertEquals("1", row.getString("turns"));
		}
	}

	@Test
	public void emptyLaterTurnTabRebuiltFromTheNegotiation() {
		DynamicObject other = save("bd_supplier", "name", "S2");
		DynamicObject project = project();
		DynamicObject neg = save("src_negotiatebill", "project", project.getPkValue(), "turns", "2",
				"tplentry", rows(obj("tplentry", "tmp_bizobject", "src_purlist_stand"), obj("tplentry", "tmp_bizobject", "src_tech")));
		// another tab of the negotiation does not fill the purchase-list tab
		save("src_tech", "parentid", neg.getPkValue(), "entryentity", rows(obj("entryentity", "supplier", supplier)));
		// Of the three rows, S1 owns the first (501) and the third (503).
		List<DynamicObject> src = save("src_purlist_stand", "parentid", neg.getPkValue(), "entryentity", rows(
				obj("entryentity", "supplier", supplier, "purlist", ref(501)), obj("entryentity", "supplier", other, "purlist", ref(502)),
				obj("entryentity", "supplier", supplier, "purlist", ref(503)))).getDynamicObjectCollection("entryentity");
		List<DynamicObject> rows = rebuilt(quoteBill(project, "2"));
		assertEquals(2, rows.size());
		// srcentryid links each rebuilt row to the id of its source negotiation row, here rows 0
		// and 2.
		assertEquals(src.get(0).getPkValue(), rows.get(0).get("srcentryid"));
		assertEquals(src.get(2).getPkValue(), rows.get(1).get("srcentryid"));
		assertEquals(503L, rows.get(1).getLong("purlist.id"));
	}

	@Test
	public void quoteWithdrawalBlockedAfterStoredDeadline() {
		// As in the quote-deadline test, the stored deadline is past and the in-memory one is
		// moved ahead.
		DynamicObject form = load("tnd_quotebill", save("tnd_quotebill", "deadline", days(-1)).getPkValue());
		form.set("deadline", days(1));
		TndQuoteBillUnAuditStopDateValidator v = new TndQuoteBillUnAuditStopDateValidator();
		check("投标截止时间已过，不允许撤回。", v, form, "unaudit");
		check(null, v, save("tnd_quotebill", "deadline", days(1)), "unaudit");
	}

	/** A src_purlistf7 row of the tendency test. */
	private static void quoted(DynamicObject project, DynamicObject sup, Object parent, long purlist, String taxprice, DynamicObject cur) {
		save("src_purlistf7", "project", project.getPkValue(), "supplier", sup.getPkValue(), "parentid", parent, "purlist", purlist,
				"purlistseq", purlist - 500, "materialnane", "M" + (purlist - 500), "taxprice", dec(taxprice), "currency", cur);
	}

	@Test
	public void quoteAboveBestEarlierQuoteOfSameSupplierAndLineFails() {
		DynamicObject project = project("tendency", "1", "taxtype", "1", "decisiontype", "1");
		DynamicObject other = save("bd_supplier", "name", "S2");
		// The currency has no number; priceprecision 2 formats the quote as 9.00.
		DynamicObject cur = save("bd_currency", "priceprecision", 2);
		DynamicObject bill = save("tnd_quotebill", "project", project, "supplier", supplier);
		quoted(project, supplier, 1L, 501, "10", cur);
		quoted(project, supplier, 2L, 501, "8", cur);
		// a later zero in the compared field does not replace the best earlier quote
		save("src_purlistf7", "project", project.getPkValue(), "supplier", supplier.getPkValue(), "parentid", 3L, "purlist", 501,
				"purlistseq", 1, "taxprice", dec("0"), "price", dec("1"));
		quoted(project, supplier, 1L, 502, "5", cur);
		quoted(project, other, 1L, 501, "3", cur);
		quoted(project, supplier, bill.getPkValue(), 501, "9", cur);
		quoted(project, supplier, bill.getPkValue(), 502, "5", cur);
		quoted(project, supplier, bill.getPkValue(), 503, "100", cur);
		check("本轮报价不能高于前一轮报价：Row 1 M1: quote 9.00, reference 8.00;\n", new TndQuoteTendencyValidator(), bill, "submit");
	}

	@Test
	public void noTenderNoWithdrawalAfterStoredBidDeadline() {
		DynamicObject project = project("stopbiddate", days(-1));
		// An unstored bill that carries only the stored bill's id, so the validators must take its
		// project and stopbiddate from the store.
		DynamicObject bill = obj("tnd_tenderbill", "id", save("tnd_tenderbill", "project", project).getPkValue());
		check("投标截止时间已过，不允许投标。", new TndTenderBillAuditValidator(), bill, "audit");
		check("投标截止时间已过，不允许撤标。", new TndTenderBillUnAuditValidator(), bill, "unaudit");
		// the deadline moved later on the stored project is the one read
		project.set("stopbiddate", days(1));
		store(project);
		check(null, new TndTenderBillAuditValidator(), bill, "audit");
		check(null, new TndTenderBillUnAuditValidator(), bill, "unaudit");
	}

	@Test
	public void tenderBlockedOnceProjectOpened() {
		TndTenderBillBidOpenValidator v = new TndTenderBillBidOpenValidator();
		DynamicObject bill = obj("tnd_tenderbill", "project", project("openstatus", "2", "opentype", "1"));
		check("该项目已开标，不允许投标。", v, bill, "audit");
		check("该项目已开标，不允许撤标。", v, bill, "unaudit");
		// Only the openstatus "2" project is blocked; openstatus "1" passes for the same opentype.
		check(null, v, obj("tnd_tenderbill", "project", project("openstatus", "1", "opentype", "1")), "audit");
	}
}
