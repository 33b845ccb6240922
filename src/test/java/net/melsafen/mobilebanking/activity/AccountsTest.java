/*
 * Drives the account screens from a logged-in dashboard against the inherited bank server. Each
 * test opens a dashboard item by its menu position, moves on screen by screen with next, and
 * checks what the bank's data puts on the screen. Numbers are compared after
 * NumberUtils.toPersianDigits because the screens show them in Persian digits. The utc and expiry
 * helpers build the Date values that the DateButton pickers take.
 */
package net.melsafen.mobilebanking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Dialog;

import java.time.Instant;
import java.util.Calendar;
import java.util.Date;

import net.melsafen.calendar.PersianCalendar;
import net.melsafen.mobilebanking.AppTest;
import net.melsafen.mobilebanking.activity.extended.GotoActivateAccountActivity;
import net.melsafen.mobilebanking.activity.extended.GotoBalanceActivity;
import net.melsafen.mobilebanking.activity.extended.GotoMyAccountsActivity;
import net.melsafen.mobilebanking.activity.extended.GotoRemainedActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.ui.DateButton;
import net.melsafen.ui.NumberPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My accounts, balances, statements and activating an account, from login on. */
public class AccountsTest extends AppTest {

	@Test
	public void myAccountsRefreshShowsTheBanksActiveAccounts() throws Exception {
		// Dashboard item 0 is GotoMyAccountsActivity, as in DashboardTest's SCREENS. Its list is
		// empty until a refresh.
		openItem(login(false), 0);
		GotoMyAccountsActivity accounts = next(GotoMyAccountsActivity.class);
		assertEquals(0, rows(accounts, R.id.items_grid));
		// The refresh must bring exactly two rows, in the order the bank gives them: first the
		// account ending in 1, then the one ending in 2.
		refresh(accounts, 2);
		assertEquals(NumberUtils.toPersianDigits("1100000000001"), rowText(accounts, 0, R.id.items_grid_row_line_two));
		assertEquals(NumberUtils.toPersianDigits("1100000000002"), rowText(accounts, 1, R.id.items_grid_row_line_two));
	}

	@Test
	public void accountBalanceShowsTheBanksBalance() throws Exception {
		openItem(login(false), 1);
		RemainBalanceMenuActivity menu = next(RemainBalanceMenuActivity.class);
		// Row 0 of the balance menu is the account balance. Row 1, used in the next test, is the
		// card balance.
		clickRow(menu, R.id.items_grid, 0);
		GotoRemainedActivity accounts = next(GotoRemainedActivity.class);
		refresh(accounts, 2);
		// The second account holds 20,000,000, of which 18,000,000 is available. The figures keep
		// their thousands commas and only their digits are turned Persian.
		clickRow(accounts, R.id.items_grid, 1);
		RemainDesActivity remain = next(RemainDesActivity.class);
		assertEquals(NumberUtils.toPersianDigits("1100000000002"), text(remain, R.id.account_number));
		assertEquals(NumberUtils.toPersianDigits("20,000,000"), text(remain, R.id.account_remain));
		assertEquals(NumberUtils.toPersianDigits("18,000,000"), text(remain, R.id.availAcountRemain));
	}

	@Test
	public void cardBalanceShowsTheBanksBalance() throws Exception {
		openItem(login(false), 1);
		RemainBalanceMenuActivity menu = next(RemainBalanceMenuActivity.class);
		clickRow(menu, R.id.items_grid, 1);
		RemainShetaabiActivity card = next(RemainShetaabiActivity.class);
		// Card number, CVV2 and password 1111 must all match the card the bank holds, which has
		// 3,000,000 on it.
		type(card, R.id.edit_src_card_number, "6037991100010001");
		type(card, R.id.edit_card_cvv2, "123");
		type(card, R.id.edit_card_password, "1111");
		((DateButton) card.findViewById(R.id.card_exp_date)).setDate(expiry());
		click(card, R.id.btnOk);
		ShetaabiRemainDesActivity remain = next(ShetaabiRemainDesActivity.class);
		assertEquals(NumberUtils.toPersianDigits("3,000,000"), text(remain, R.id.account_remain));
	}

	@Test
	public void unreachableBankIsReported() throws Exception {
		openItem(login(false), 0);
		GotoMyAccountsActivity accounts = next(GotoMyAccountsActivity.class);
		// With the server stopped before the update click, the request fails. The error dialog
		// shows the message for code 1001, and the grid stays empty.
		server.stop();
		click(accounts, R.id.update_item);
		assertEquals(ServiceException.messageForCode((short) 1001), dialogText(R.id.error_dialog_text));
		assertEquals(0, rows(accounts, R.id.items_grid));
	}

	/** A card number of the wrong length is stopped on the phone; a wrong PIN gets the bank's refusal. */
	@Test
	public void refusedCardBalance() throws Exception {
		login(false);
		// The card screen is started directly instead of through the menu; login only sets up the
		// session.
		RemainShetaabiActivity card = start(RemainShetaabiActivity.class);
		// This number has 15 digits, one short of the 16-digit card used elsewhere.
		type(card, R.id.edit_src_card_number, "603799110001000");
		type(card, R.id.edit_card_cvv2, "123");
		type(card, R.id.edit_card_password, "1111");
		((DateButton) card.findViewById(R.id.card_exp_date)).setDate(expiry());
		// Holds the latest dialog from before the click, so assertSame can show that the short
		// number raised no dialog, only a toast.
		Dialog before = ShadowDialog.getLatestDialog();
		click(card, R.id.btnOk);
		// The expected toast text is passed through toPersianDigits, because the digits of the
		// string resource appear in Persian on the phone.
		assertEquals(NumberUtils.toPersianDigits(card.getString(R.string.invalid_card_num_length)), ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());

		// Only the number and password are typed again; CVV2 and expiry stay from the first try.
		// 2222 differs from the card's 1111, so the bank refuses with code 8 and the screen stays
		// open for another try.
		type(card, R.id.edit_src_card_number, "6037991100010001");
		type(card, R.id.edit_card_password, "2222");
		click(card, R.id.btnOk);
		assertEquals(ServiceException.messageForCode((short) 8), dialogText(R.id.error_dialog_text));
		assertFalse(card.isFinishing());
	}

	@Test
	public void statementByDateRangeAndByCountWithARowsDetails() throws Exception {
		// Dashboard item 2 is the statement list, GotoBalanceActivity.
		openItem(login(false), 2);
		GotoBalanceActivity accounts = next(GotoBalanceActivity.class);
		refresh(accounts, 2);
		clickRow(accounts, R.id.items_grid, 0);
		FlowListActivity statement = next(FlowListActivity.class);

		// update_item opens the date range chooser and update_item_count opens the chooser by
		// count. Both are reached from the same statement screen.
		click(statement, R.id.update_item);
		ChooseTimeRangeActivity range = next(ChooseTimeRangeActivity.class);
		((DateButton) range.findViewById(R.id.dateFrom)).setDate(utc("2025-01-01T12:00:00Z"));
		((DateButton) range.findViewById(R.id.dateTo)).setDate(utc("2025-01-31T12:00:00Z"));
		// The chooser's result is handed back to the statement screen before any rows are
		// expected. This range holds two rows.
		click(range, R.id.btnChooseRange);
		returnResult(statement, range);
		waitForRows(statement, R.id.items_grid, 2);

		click(statement, R.id.update_item_count);
		ChooseTimeRangeCountActivity count = next(ChooseTimeRangeCountActivity.class);
		((DateButton) count.findViewById(R.id.dateTo)).setDate(utc("2025-02-28T12:00:00Z"));
		((NumberPicker) count.findViewById(R.id.pickCount)).setCurrent(3);
		// An end date and a count of 3 make the statement come to exactly three rows.
		click(count, R.id.btnChooseRange);
		returnResult(statement, count);
		waitForRows(statement, R.id.items_grid, 3);

		// Row 1 is a credit of 3,000,000 that leaves 5,500,000. The amount and the balance each
		// show as a Persian-digit figure, a space, then the rial string.
		clickRow(statement, R.id.items_grid, 1);
		BalanceDesActivity row = next(BalanceDesActivity.class);
		assertEquals("واریز", text(row, R.id.balance_des_type));
		assertEquals(NumberUtils.toPersianDigits("3,000,000 ") + row.getString(R.string.rial), text(row, R.id.balance_des_amount));
		assertEquals(NumberUtils.toPersianDigits("5,500,000 ") + row.getString(R.string.rial), text(row, R.id.balance_des_balance));
		assertEquals("حقوق بهمن", text(row, R.id.balance_des_description));
	}

	@Test
	public void activatingAnAccountAtTheBank() throws Exception {
		// Dashboard item 7 lists the accounts that can be activated; here there is one.
		openItem(login(false), 7);
		GotoActivateAccountActivity activate = next(GotoActivateAccountActivity.class);
		refresh(activate, 1);
		assertEquals(NumberUtils.toPersianDigits("1100000000003"), rowText(activate, 0, R.id.items_grid_row_line_two));
		clickRow(activate, R.id.items_grid, 0);
		// Clicking the row activates it. The dialog that follows carries the transaction_succeeded
		// text.
		assertEquals(activate.getString(R.string.transaction_succeeded), dialogText(R.id.textMsg));
		click(ShadowDialog.getLatestDialog(), R.id.btnOk);
		// After the dialog is closed, a second refresh finds no account left to activate.
		refresh(activate, 0);
	}

	/**
	 * Instant.parse takes the ISO form ending in Z. Noon UTC falls on the same calendar day in
	 * every zone less than twelve hours from UTC, so the picker gets the intended day wherever the
	 * tests run.
	 */
	private static Date utc(String instant) {
		return new Date(Instant.parse(instant).toEpochMilli());
	}

	/** The card's expiry, 1406/05 in the Persian calendar, as the picker sets it. */
	private static Date expiry() {
		// Calendar months count from zero, so the 4 below is the fifth month.
		Calendar calendar = new PersianCalendar();
		calendar.set(1406, 4, 15);
		return calendar.getTime();
	}
}
