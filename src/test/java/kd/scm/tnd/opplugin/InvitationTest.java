/*
 * Tests the validators for accepting or refusing an invitation letter and for confirming a win
 * notice. Each test stores letters and project records through TndFixtures, runs one validator for
 * an operation key, and checks success and message.
 */
package kd.scm.tnd.opplugin;

import static kd.scm.tnd.opplugin.TndFixtures.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.validator.SrcValidatorData;
import kd.scm.tnd.opplugin.validator.TndInviteLetterBidOpenValidator;
import kd.scm.tnd.opplugin.validator.TndInviteLetterReleaseStatusValidator;
import kd.scm.tnd.opplugin.validator.TndInviteletterConfirmValidator;
import kd.scm.tnd.opplugin.validator.TndWinNoticeConfirmValidator;

/**
 * Invitation letters (accept/refuse) and the win notice confirmation.
 */
public class InvitationTest {

	@Before
	public void setUp() {
		reset();
	}

	private DynamicObject letter(Object... pairs) {
		// The letter is stored before validation because a validator may read the stored record
		// rather than the one passed in.
		return store(obj("tnd_inviteletter", pairs));
	}

	@Test
	public void openedProjectBlocksAcceptAndRefuse() {
		DynamicObject bill = letter("project", project("openstatus", "2", "opentype", "1"));
		SrcValidatorData data = validate(new TndInviteLetterBidOpenValidator(), bill, "confirm");
		assertFalse(data.isSucced());
		assertEquals("该项目已开标，不允许接受邀请。", data.getMessage());
		data = validate(new TndInviteLetterBidOpenValidator(), bill, "refuse");
		assertFalse(data.isSucced());
		assertEquals("该项目已开标，不允许拒绝邀请。", data.getMessage());
		// not opened yet, or open type 9
		assertTrue(validate(new TndInviteLetterBidOpenValidator(), letter("project", project("openstatus", "1")), "confirm").isSucced());
		assertTrue(validate(new TndInviteLetterBidOpenValidator(),
				letter("project", project("openstatus", "2", "opentype", "9")), "confirm").isSucced());
	}

	@Test
	public void storedLetterMustBeValid() {
		DynamicObject bill = letter("entrystatus", "B");
		SrcValidatorData data = validate(new TndInviteLetterReleaseStatusValidator(), bill, "confirm");
		assertFalse(data.isSucced());
		assertEquals("该邀请函已失效，不能接受邀请。", data.getMessage());
		// the stored status counts, not the one in hand
		bill = letter("entrystatus", "C");
		// The in-memory status is changed after storing, so only the stored value, C, is seen.
		bill.set("entrystatus", "B");
		assertTrue(validate(new TndInviteLetterReleaseStatusValidator(), bill, "refuse").isSucced());
	}

	@Test
	public void onlyPendingLettersAndNoAcceptAfterDeadline() {
		DynamicObject past = project("stopbiddate", days(-1));
		// Only letters in status A may be answered; status B fails for refuse too.
		SrcValidatorData data = validate(new TndInviteletterConfirmValidator(), letter("cfmstatus", "B", "project", past), "refuse");
		assertFalse(data.isSucced());
		assertTrue(data.getMessage().contains("只有待回复的状态"));
		DynamicObject bill = letter("cfmstatus", "A", "project", past);
		data = validate(new TndInviteletterConfirmValidator(), bill, "confirm");
		assertFalse(data.isSucced());
		assertTrue(data.getMessage().contains("已过，不允许接受邀请"));
		// A past stopbiddate blocks only "confirm", so "refuse" passes on the same letter.
		assertTrue(validate(new TndInviteletterConfirmValidator(), bill, "refuse").isSucced());
		bill = letter("cfmstatus", "A", "project", project("stopbiddate", days(1)));
		assertTrue(validate(new TndInviteletterConfirmValidator(), bill, "confirm").isSucced());
	}

	@Test
	public void winNoticeNeedsAuditedSupplierNotice() {
		DynamicObject project = project();
		DynamicObject bill = letter("project", project);
		// With no supplier notice at all the check fails.
		assertFalse(validate(new TndWinNoticeConfirmValidator(), bill, "confirm").isSucced());
		DynamicObject notice = save("pds_noticesupplier", "project", project.getPkValue(), "billstatus", "B");
		SrcValidatorData data = validate(new TndWinNoticeConfirmValidator(), bill, "confirm");
		assertFalse(data.isSucced());
		// A notice in status B still fails; only after it is stored as C does the check pass.
		assertTrue(data.getMessage().contains("不存在"));
		notice.set("billstatus", "C");
		store(notice);
		assertTrue(validate(new TndWinNoticeConfirmValidator(), bill, "confirm").isSucced());
	}
}
