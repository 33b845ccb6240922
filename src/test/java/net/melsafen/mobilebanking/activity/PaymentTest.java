/*
 * Pays a bill from an account, a bill by card and a loan installment. Each goes from its dashboard
 * item through an entry screen to a verify screen that takes the second password. The test then
 * reads the tracking number and the balance the bank keeps. Balances are read from the inherited
 * bank object, so they check the bank's side rather than the screen.
 */
package net.melsafen.mobilebanking.activity;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;

import net.melsafen.mobilebanking.AppTest;
import net.melsafen.mobilebanking.activity.extended.GotoPaymentActivity;
import net.melsafen.mobilebanking.activity.extended.GotoQestActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.ui.DateButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Payments from login on: a bill from an account or by card, and a loan installment. */
public class PaymentTest extends AppTest {

	/**
	 * The account starts at 5,000,000 and the card at 3,000,000; the balance checks below subtract
	 * from these.
	 */
	static final String ACCOUNT = "1100000000001", CARD = "6037991100010001";

	@Test
	public void billFromAnAccount() throws Exception {
		openItem(login(false), 4);
		pickFirstAccount(next(GotoPaymentActivity.class));
		PaymentActivity bill = next(PaymentActivity.class);
		type(bill, R.id.bill_enter, "1234567890123");
		type(bill, R.id.pay_enter, "150001");
		click(bill, R.id.login_button);
		PaymentFinalizeActivity verify = next(PaymentFinalizeActivity.class);
		// Pay id 150001 shows a verified amount of 150,000, which the balance check subtracts:
		// 5,000,000 becomes 4,850,000.
		assertEquals("150,000", text(verify, R.id.payment_verify_amount));
		type(verify, R.id.edit_pin2, SECOND_PASSWORD);
		click(verify, R.id.payment_verify_button);
		trackingNumber();
		assertEquals(5000000 - 150000, bank.balance(ACCOUNT));
	}

	@Test
	public void billByCard() throws Exception {
		// Dashboard item 5 pays by card without choosing an account. The card details come first
		// and the bill comes on the next screen.
		openItem(login(false), 5);
		PaymentShetaabiActivity1 card = next(PaymentShetaabiActivity1.class);
		type(card, R.id.edit_src_card_number, CARD);
		type(card, R.id.edit_card_cvv2, "123");
		type(card, R.id.edit_card_password, "1111");
		((DateButton) card.findViewById(R.id.card_exp_date)).setDate(new GregorianCalendar(2027, 7, 1).getTime()); // 1406/05
		click(card, R.id.transfer_button);
		PaymentShetaabiActivity2 bill = next(PaymentShetaabiActivity2.class);
		type(bill, R.id.bill_enter, "9876543210125");
		type(bill, R.id.pay_enter, "320002");
		click(bill, R.id.login_button);
		PaymentShetabiFinalizeActivity verify = next(PaymentShetabiFinalizeActivity.class);
		// Pay id 320002 shows 320,000, taken from the card's 3,000,000 to leave 2,680,000.
		assertEquals("320,000", text(verify, R.id.payment_verify_amount));
		type(verify, R.id.edit_pin2, SECOND_PASSWORD);
		click(verify, R.id.payment_verify_button);
		trackingNumber();
		assertEquals(3000000 - 320000, bank.balance(CARD));
	}

	@Test
	public void loanInstallment() throws Exception {
		openItem(login(false), 6);
		pickFirstAccount(next(GotoQestActivity.class));
		PayQestActivity loan = next(PayQestActivity.class);
		// The loan number has 13 digits.
		type(loan, R.id.editTargetAccount, "7100000000001");
		click(loan, R.id.transfer_button);
		PayQestFinalizeActivity verify = next(PayQestFinalizeActivity.class);
		assertEquals("10,000,000", text(verify, R.id.textPayableAmount)); // the installment due
		assertEquals("40,000,000", text(verify, R.id.textRemainedAmount));
		assertEquals("علی رضایی", text(verify, R.id.textOwner));
		// The due of 10,000,000 is only a suggestion. Typing 2,500,000 over it pays that sum
		// instead, leaving 2,500,000 in the account.
		type(verify, R.id.textPayableAmount, "2500000");
		type(verify, R.id.edit_pin2, SECOND_PASSWORD);
		click(verify, R.id.transfer_verify_button);
		trackingNumber();
		assertEquals(5000000 - 2500000, bank.balance(ACCOUNT));
	}

	@Test
	public void installmentIsRefusedForAShortLoanNumberByTheAppAndAboveTheRemainderByTheBank() throws Exception {
		openItem(login(false), 6);
		pickFirstAccount(next(GotoQestActivity.class));
		PayQestActivity loan = next(PayQestActivity.class);
		// 12 digits, one short, is refused by a toast before any request is sent.
		type(loan, R.id.editTargetAccount, "710000000001");
		click(loan, R.id.transfer_button);
		assertEquals(NumberUtils.toPersianDigits(loan.getString(R.string.invalid_qest_account_num_length)), ShadowToast.getTextOfLatestToast());
		type(loan, R.id.editTargetAccount, "7100000000001");
		click(loan, R.id.transfer_button);
		PayQestFinalizeActivity verify = next(PayQestFinalizeActivity.class);
		// 40,000,001 is one more than the remaining 40,000,000. The bank refuses it, and the
		// account keeps its 5,000,000.
		type(verify, R.id.textPayableAmount, "40000001");
		type(verify, R.id.edit_pin2, SECOND_PASSWORD);
		click(verify, R.id.transfer_verify_button);
		assertEquals("عدم رعایت سقف انتقالی", dialogText(R.id.error_dialog_text));
		assertEquals(5000000, bank.balance(ACCOUNT));
	}
}
