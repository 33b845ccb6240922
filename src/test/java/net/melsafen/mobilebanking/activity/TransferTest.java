/*
 * Robolectric tests that run each kind of transfer from a fresh login: the dashboard's transfer
 * menu, a source picker, the transfer form, a verify screen that takes the second password, and
 * finally a tracking number. After each transfer the test reads balances from the bank fixture, so
 * every transfer is checked in the money it moved as well as on screen. fromAccount and fromMyCard
 * hold the navigation that the tests share. interbank runs the same form for Paya and Satna, which
 * differ only in their menu row.
 */
package net.melsafen.mobilebanking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RadioGroup;

import java.util.GregorianCalendar;

import net.melsafen.mobilebanking.AppTest;
import net.melsafen.mobilebanking.activity.extended.GotoInterbankTransferActivity;
import net.melsafen.mobilebanking.activity.extended.GotoTranferActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.ui.DateButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Transfers from login on: inside the bank, Paya, Satna and card to card. */
public class TransferTest extends AppTest {

	/**
	 * The balance assertions take ACCOUNT to start at 5,000,000, OTHER at 2,000,000, CARD at
	 * 3,000,000 and OTHER_CARD at 500,000.
	 */
	static final String ACCOUNT = "1100000000001", OTHER = "1200000000001";
	static final String CARD = "6037991100010001", OTHER_CARD = "6037991100020002";

	/** Opens the transfer menu's entry given (its row) and picks the source account, refreshed from the bank. */
	private <T extends Activity> T fromAccount(Class<? extends Activity> picker, int entry, Class<T> form)
			throws Exception {
		// Row 3 of the dashboard is the transfer menu; fromMyCard opens it the same way.
		openItem(login(false), 3);
		TransferMenuActivity menu = next(TransferMenuActivity.class);
		// The tests use row 0 for inside the bank, 1 for card to card, 2 for Paya and 3 for Satna.
		clickRow(menu, R.id.items_grid, entry);
		pickFirstAccount(next(picker));
		return next(form);
	}

	@Test
	public void transferInsideTheBank() throws Exception {
		TransferActivity transfer = fromAccount(GotoTranferActivity.class, 0, TransferActivity.class);
		type(transfer, R.id.target_number_enter, OTHER);
		type(transfer, R.id.amount_enter, "250000");
		click(transfer, R.id.transfer_button);
		TransferFinalizeActivity verify = next(TransferFinalizeActivity.class);
		// The verify screen shows the owner that the bank returned for OTHER before anything is
		// paid.
		assertEquals("مریم احمدی", text(verify, R.id.account_owner_name));
		type(verify, R.id.edit_pin2, SECOND_PASSWORD);
		click(verify, R.id.transfer_verify_button);
		trackingNumber();
		// Only the verified step moves money: 5,000,000 − 250,000 = 4,750,000 on the source and
		// 2,000,000 + 250,000 = 2,250,000 on the target.
		assertEquals(5000000 - 250000, bank.balance(ACCOUNT));
		assertEquals(2000000 + 250000, bank.balance(OTHER));
		click(ShadowDialog.getLatestDialog(), R.id.result_dialog_btn); // OK closes the transfer's screens
		// The verify screen's result is handed back to the form, and the form must then finish.
		returnResult(transfer, verify);
		assertTrue(transfer.isFinishing());
	}

	@Test
	public void wrongSecondPasswordIsRefusedAndTheRightOneStillGoesThrough() throws Exception {
		TransferActivity transfer = fromAccount(GotoTranferActivity.class, 0, TransferActivity.class);
		type(transfer, R.id.target_number_enter, OTHER);
		type(transfer, R.id.amount_enter, "250000");
		click(transfer, R.id.transfer_button);
		TransferFinalizeActivity verify = next(TransferFinalizeActivity.class);
		// A wrong second password is refused by the bank, and the source keeps its full 5,000,000.
		type(verify, R.id.edit_pin2, "4320");
		click(verify, R.id.transfer_verify_button);
		assertEquals("رمز تایید صحیح نیست.", dialogText(R.id.error_dialog_text));
		assertEquals(5000000, bank.balance(ACCOUNT));
		// Dismissing the error leaves the same verify screen usable, so a refusal does not use up
		// the transfer and the correct password then goes through.
		click(ShadowDialog.getLatestDialog(), R.id.error_dialog_btn);
		type(verify, R.id.edit_pin2, SECOND_PASSWORD);
		click(verify, R.id.transfer_verify_button);
		trackingNumber();
		assertEquals(5000000 - 250000, bank.balance(ACCOUNT));
	}

	@Test
	public void transferToACardTakesItsSixteenDigits() throws Exception {
		TransferActivity transfer = fromAccount(GotoTranferActivity.class, 0, TransferActivity.class);
		((RadioGroup) transfer.findViewById(R.id.radioToAccountNum).getParent()).getChildAt(1).performClick();
		// Dropping the first digit leaves 15, which the form rejects with a toast before any
		// screen opens.
		type(transfer, R.id.target_number_enter, OTHER_CARD.substring(1));
		type(transfer, R.id.amount_enter, "100000");
		click(transfer, R.id.transfer_button);
		// The toast text is compared after the same Persian-digit conversion the app applies to
		// its message.
		assertEquals(NumberUtils.toPersianDigits(transfer.getString(R.string.invalid_card_num_length)), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		type(transfer, R.id.target_number_enter, OTHER_CARD);
		click(transfer, R.id.transfer_button);
		TransferFinalizeActivity verify = next(TransferFinalizeActivity.class);
		type(verify, R.id.edit_pin2, SECOND_PASSWORD);
		click(verify, R.id.transfer_verify_button);
		trackingNumber();
		// The card target receives the amount: 500,000 + 100,000 = 600,000.
		assertEquals(500000 + 100000, bank.balance(OTHER_CARD));
	}

	@Test
	public void payaIsRefusedForAWrongIbanByTheAppAndAboveTheBalanceByTheBank() throws Exception {
		InterbankTransferActivity transfer = fromAccount(GotoInterbankTransferActivity.class, 2, InterbankTransferActivity.class);
		type(transfer, R.id.textShabaNumb, "120170000000123456789012"); // wrong check digits
		type(transfer, R.id.textAccountOwner, "رضا کریمی");
		type(transfer, R.id.amount_enter, "6000000");
		click(transfer, R.id.transfer_button);
		assertEquals(NumberUtils.toPersianDigits(transfer.getString(R.string.invalidShabaNumb)), ShadowToast.getTextOfLatestToast());
		// This IBAN passes the app's check, so the request reaches the bank, which refuses
		// 6,000,000 because the source holds 5,000,000.
		type(transfer, R.id.textShabaNumb, "050170000000123456789012");
		click(transfer, R.id.transfer_button);
		assertEquals("موجودی کافی نمی باشد.", dialogText(R.id.error_dialog_text));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The bank's refusal starts no screen and leaves the source balance unchanged.
		assertEquals(5000000, bank.balance(ACCOUNT));
	}

	/** Paya or Satna of 400,000 to the IBAN given. */
	private void interbank(int entry, String iban) throws Exception {
		InterbankTransferActivity transfer = fromAccount(GotoInterbankTransferActivity.class, entry, InterbankTransferActivity.class);
		// The form takes the IBAN without its two-letter prefix, for example
		// "IR050170000000123456789012" becomes "050170000000123456789012", and the verify screen
		// shows the full IBAN again.
		type(transfer, R.id.textShabaNumb, iban.substring(2));
		type(transfer, R.id.textAccountOwner, "رضا کریمی");
		type(transfer, R.id.amount_enter, "400000");
		type(transfer, R.id.textDocDescription, "rent");
		click(transfer, R.id.transfer_button);
		TransferFinalizeActivity verify = next(TransferFinalizeActivity.class);
		assertEquals(iban, text(verify, R.id.to_card));
		type(verify, R.id.edit_pin2, SECOND_PASSWORD);
		click(verify, R.id.transfer_verify_button);
		trackingNumber();
		// Only the source is checked here, since the receiving bank's account is not in the
		// fixture: 5,000,000 − 400,000 = 4,600,000.
		assertEquals(5000000 - 400000, bank.balance(ACCOUNT));
	}

	@Test
	public void paya() throws Exception {
		interbank(2, "IR050170000000123456789012");
	}

	@Test
	public void satna() throws Exception {
		interbank(3, "IR180540000000987654321001");
	}

	/** Opens card to card from the dashboard and gives my card's details: the destination step. */
	private TransferShetaabiActivity2 fromMyCard(Activity dashboard, boolean refresh) throws Exception {
		openItem(dashboard, 3);
		TransferMenuActivity menu = next(TransferMenuActivity.class);
		clickRow(menu, R.id.items_grid, 1);
		TransferShetaabiActivity1 source = next(TransferShetaabiActivity1.class);
		if (refresh)
			click(source, R.id.update_item); // my cards, from the bank
		// The card list fills after the screen opens, so the test waits for a row before clicking
		// the first one.
		waitForRows(source, R.id.items_grid, 1);
		clickRow(source, R.id.items_grid, 0);
		// Picking a row copies that card's number into the source field; the cvv2, card password
		// and expiry below complete the source step.
		assertEquals(CARD, text(source, R.id.edit_src_card_number));
		type(source, R.id.edit_card_cvv2, "123");
		type(source, R.id.edit_card_password, "1111");
		((DateButton) source.findViewById(R.id.card_exp_date)).setDate(new GregorianCalendar(2027, 7, 1).getTime()); // 1406/05
		click(source, R.id.transfer_button);
		return next(TransferShetaabiActivity2.class);
	}

	@Test
	public void cardToCard() throws Exception {
		Activity dashboard = login(false);
		// The first pass fetches my cards from the bank; the second pass further down passes false
		// and relies on the cards kept from this one.
		TransferShetaabiActivity2 destination = fromMyCard(dashboard, true);
		type(destination, R.id.edit_dest_card_number, OTHER_CARD);
		click(destination, R.id.transfer_button);
		TransferShetaabiActivity3 amount = next(TransferShetaabiActivity3.class);
		type(amount, R.id.amount_enter, "300000");
		click(amount, R.id.transfer_button);
		TransferShetaabiActivity4 verify = next(TransferShetaabiActivity4.class);
		assertEquals("مریم احمدی", text(verify, R.id.account_owner_name));
		type(verify, R.id.edit_pin2, SECOND_PASSWORD);
		click(verify, R.id.transfer_button);
		trackingNumber();
		// 3,000,000 − 300,000 = 2,700,000 on my card and 500,000 + 300,000 = 800,000 on the
		// destination.
		assertEquals(3000000 - 300000, bank.balance(CARD));
		assertEquals(500000 + 300000, bank.balance(OTHER_CARD));

		// the next card to card keeps my cards and offers that destination from the history
		destination = fromMyCard(dashboard, false);
		clickRow(destination, R.id.gridCardHistory, 0);
		// A card picked from the history is shown in four dash-separated groups of four digits,
		// not as the raw 16 digits.
		assertEquals("6037-9911-0002-0002", text(destination, R.id.edit_dest_card_number));
	}
}
