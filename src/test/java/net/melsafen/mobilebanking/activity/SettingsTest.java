/*
 * Runs the settings-side jobs of the dashboard end to end against the inherited bank server and
 * SMS gateway. These are password changes, unregistering, the request log with its continue, check
 * and delete actions, font size, connection settings, saved accounts, card blocking and the
 * inactivity lock. Screens are opened by menu position through open(). Many checks read the latest
 * dialog or toast, so each assertion must come after the action that shows it. Tests that restart
 * the app or replace server or gateway change state that the rest of the same test then uses.
 */
package net.melsafen.mobilebanking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.melsafen.mobilebanking.AppTest;
import net.melsafen.mobilebanking.activity.extended.GotoMyAccountsActivity;
import net.melsafen.mobilebanking.activity.extended.GotoTranferActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.mobilebanking.util.ReLoginTimer;
import net.melsafen.ui.AppPreferences;
import net.melsafen.ui.FontSize;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.bank.BankServer;
import standin.bank.SmsGateway;

/** The jobs of the settings side of the dashboard: passwords, unregister, log, fonts, connection, saved accounts, cards, the lock. */
public class SettingsTest extends AppTest {

	// the dashboard's items by their place in its menu
	private static final int MY_ACCOUNTS = 0, TRANSFERS = 3, CARDS = 8, SAVED_ACCOUNTS = 9, PASSWORDS = 10, LOG = 11,
			SETTINGS = 13, CONNECTION = 14, UNREGISTER = 15;

	/**
	 * Pairs a menu position with the screen it should open, and returns that screen typed to its
	 * class.
	 */
	private <T extends Activity> T open(Activity dashboard, int item, Class<T> screen) throws Exception {
		openItem(dashboard, item);
		return next(screen);
	}

	/**
	 * The list screens here and the option dialogs all keep their rows in items_grid.
	 */
	private static AbsListView list(Activity screen) {
		return (AbsListView) screen.findViewById(R.id.items_grid);
	}

	/** Types the old password, the new one and its repetition on a password screen and submits them. */
	private static void changePassword(Activity change, String old, String password, String again) {
		type(change, R.id.old_pass_enter, old);
		type(change, R.id.new_pass_enter, password);
		type(change, R.id.renew_pass_enter, again);
		click(change, R.id.change_button);
	}

	/**
	 * Always acts on the most recent dialog, so it must follow the click that shows the wanted
	 * one.
	 */
	private static void clickInDialog(int id) {
		click(ShadowDialog.getLatestDialog(), id);
	}

	/** Starts the app again after it has exited and logs in over the internet with the password given. */
	private void loginAgain(String password) throws Exception {
		restartApp();
		loginWith(false, password);
	}

	/** From the dashboard to the transfer form for the first account (the accounts fetched first). */
	private TransferActivity transferForm(Activity dashboard) throws Exception {
		// Row 0 of the transfer menu leads to the account picker; pickFirstAccount then opens the
		// form.
		clickRow(open(dashboard, TRANSFERS, TransferMenuActivity.class), R.id.items_grid, 0);
		pickFirstAccount(next(GotoTranferActivity.class));
		return next(TransferActivity.class);
	}

	private static List<String> operations() {
		List<String> list = new ArrayList<String>();
		// Reads the operation of every request in the local store. Used to compare the store
		// before and after a password change.
		for (Request r : LocalDataService.getInstance().getRequests(Long.MAX_VALUE))
			list.add(r.getOperation());
		return list;
	}

	@Test
	public void changingThePasswordReEncryptsTheDataAndTheNextLoginTakesIt() throws Exception {
		Activity dashboard = login(false);
		PasswordMenuActivity menu = open(dashboard, PASSWORDS, PasswordMenuActivity.class);
		clickRow(menu, R.id.items_grid, 0);
		ChangePassActivity change = next(ChangePassActivity.class);
		// The new password 9876, typed the same both times.
		changePassword(change, PASSWORD, "9876", "9876");
		assertEquals(change.getString(R.string.password_change_successfull), dialogText(R.id.error_dialog_text));
		clickInDialog(R.id.error_dialog_btn);
		next(DashboardActivity.class);
		// These operations were stored under the old password. All of them must still be readable
		// after logging in with the new one.
		List<String> before = operations();
		loginAgain("9876");
		// containsAll lets the new login add requests of its own.
		assertTrue(operations().containsAll(before));
	}

	@Test
	public void changingTheSecondPasswordReturnsToTheDashboard() throws Exception {
		PasswordMenuActivity menu = open(login(false), PASSWORDS, PasswordMenuActivity.class);
		clickRow(menu, R.id.items_grid, 1);
		ChangeSecondaryPassActivity change = next(ChangeSecondaryPassActivity.class);
		changePassword(change, SECOND_PASSWORD, "5555", "5555");
		// A second password change reports through a textMsg dialog, while the login password
		// change used error_dialog_text.
		assertEquals(change.getString(R.string.password_changed), dialogText(R.id.textMsg));
		clickInDialog(R.id.btnOk);
		next(DashboardActivity.class);
	}

	@Test
	public void aCustomerWithoutSecondPasswordCreatesOneAtLoginThenChangesThePassword() throws Exception {
		RegisterationActivity register = start(RegisterationActivity.class);
		click(register, R.id.select_btn_gprs);
		// Serial 1002 belongs to a customer who has no second password yet.
		type(register, R.id.serial_enter, "1002");
		type(register, R.id.pass_enter, "5678");
		click(register, R.id.login_button);
		// Registration finishes in the background, and the serial is stored once it is done.
		waitFor(() -> AppPreferences.getSerial().length() > 0);
		// With a serial stored, starting the registration screen forwards to login.
		start(RegisterationActivity.class);
		LoginActivity login = next(LoginActivity.class);
		click(login, R.id.select_btn_gprs);
		type(login, R.id.pass_enter, "5678");
		click(login, R.id.login_button);
		ChangeSecondaryPassActivity create = next(ChangeSecondaryPassActivity.class);
		// Creating a first second password needs no old one, so that field is hidden.
		assertEquals(View.GONE, create.findViewById(R.id.old_pass_enter).getVisibility());
		type(create, R.id.new_pass_enter, "2468");
		type(create, R.id.renew_pass_enter, "2468");
		click(create, R.id.change_button);
		// Right after the second password is created, the login password must be changed under the
		// forceChangePass title.
		ChangePassActivity change = next(ChangePassActivity.class);
		assertEquals(change.getString(R.string.forceChangePass), text(change, R.id.textTitle));
		changePassword(change, "5678", "1357", "1357");
		assertEquals(change.getString(R.string.password_change_successfull), dialogText(R.id.error_dialog_text));
		clickInDialog(R.id.error_dialog_btn);
		next(DashboardActivity.class);
		// The new login password 1357 must work after a restart.
		loginAgain("1357");
	}

	@Test
	public void unregisteringForgetsTheDeviceHereAndAtTheBank() throws Exception {
		UnRegisterActivity unregister = open(login(false), UNREGISTER, UnRegisterActivity.class);
		// The screen opens filled with the registered serial.
		assertEquals(SERIAL, text(unregister, R.id.serial_enter));
		type(unregister, R.id.pass_enter, PASSWORD);
		click(unregister, R.id.login_button);
		// Unregistering is answered with the message for code 1005. The stored serial is already
		// empty while that dialog shows.
		assertEquals(ServiceException.messageForCode((short) 1005), dialogText(R.id.error_dialog_text));
		assertEquals("", AppPreferences.getSerial());
		clickInDialog(R.id.error_dialog_btn);
		next(DashboardActivity.class);

		// After a restart with no serial, the registration screen forwards nowhere.
		restartApp();
		start(RegisterationActivity.class);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Leaves a transfer of 100,000 from the first account to the second after its inquiry. */
	private void transferInquiry(Activity dashboard) throws Exception {
		TransferActivity transfer = transferForm(dashboard);
		type(transfer, R.id.target_number_enter, "1100000000002");
		type(transfer, R.id.amount_enter, "100000");
		click(transfer, R.id.transfer_button);
		next(TransferFinalizeActivity.class);
	}

	/** Waits for the log's rows and returns the row of the newest request of the operation given. */
	private int logRow(LogActivity log, String operation) throws Exception {
		// Rows load in the background, so this waits for at least one before scanning. It then
		// returns the first row from the top whose request has the given operation, or -1 if none
		// does.
		waitFor(() -> rows(log, R.id.items_grid) > 0);
		for (int i = 0; i < rows(log, R.id.items_grid); i++)
			if (((Request) list(log).getAdapter().getItem(i)).getOperation().equals(operation))
				return i;
		return -1;
	}

	@Test
	public void theLogContinuesALeftTransferThenVerifiesAndDeletesIt() throws Exception {
		Activity dashboard = login(false);
		transferInquiry(dashboard);
		LogActivity log = open(dashboard, LOG, LogActivity.class);
		// The inquiry left at the verify step is stored as OP_TRANSFER_1, and its details still
		// offer cancel and continue.
		clickRow(log, R.id.items_grid, logRow(log, "OP_TRANSFER_1"));
		LogDetailsActivity details = next(LogDetailsActivity.class);
		assertEquals(View.VISIBLE, details.findViewById(R.id.btn_cancel).getVisibility());
		assertEquals("علی رضایی", text(details, R.id.text_owner));
		click(details, R.id.btn_continue_transaction);
		// Continuing resumes at the verify screen, where the second password completes the
		// transfer.
		TransferFinalizeActivity confirm = next(TransferFinalizeActivity.class);
		type(confirm, R.id.edit_pin2, SECOND_PASSWORD);
		click(confirm, R.id.transfer_verify_button);
		// Read only to wait for the result dialog. The balances show the 100,000 moved: 5,000,000
		// becomes 4,900,000 and 20,000,000 becomes 20,100,000.
		dialogText(R.id.result_dialog_number);
		assertEquals(4900000, bank.balance("1100000000001"));
		assertEquals(20100000, bank.balance("1100000000002"));

		// A fresh log shows the finished transfer as OP_TRANSFER_2, with its line two starting
		// with that operation's label.
		log = open(dashboard, LOG, LogActivity.class);
		int row = logRow(log, "OP_TRANSFER_2");
		assertTrue(rowText(log, row, R.id.items_grid_row_line_two).startsWith(log.getString(R.string.OP_TRANSFER_2)));
		longClickRow(log, R.id.items_grid, row);
		// Option 1 of the long-click menu on the finished transfer ends in the transaction_done
		// message.
		chooseOption(1);
		assertEquals(log.getString(R.string.transaction_done), dialogText(R.id.textMsg));
		clickInDialog(R.id.btnOk);
		// The row count before the delete. Removing the inquiry also removes the finished
		// transfer's row, so the count drops by two.
		int count = rows(log, R.id.items_grid);
		longClickRow(log, R.id.items_grid, logRow(log, "OP_TRANSFER_1"));
		chooseOption(0);
		Bundle turned = new Bundle(); // the phone turned while the delete dialog shows
		new Instrumentation().callActivityOnSaveInstanceState(log, turned);
		// Rebuilding the screen from the saved bundle is how the rotation is played. The delete
		// dialog shown afterwards must still act on the row chosen before it.
		log = Robolectric.buildActivity(LogActivity.class, log.getIntent()).setup(turned).get();
		waitForRows(log, R.id.items_grid, count); // the turned screen's list is loaded
		log.showDialog(14); // the system shows the turned screen's delete dialog again
		clickInDialog(R.id.btnDelete);
		// Both rows of the transfer are gone: n rows become n - 2, and no OP_TRANSFER_2 is left.
		waitForRows(log, R.id.items_grid, count - 2);
		assertEquals(-1, logRow(log, "OP_TRANSFER_2"));
	}

	@Test
	public void theFontSizeChosenIsStoredAndTheNextScreenUsesIt() throws Exception {
		Activity dashboard = login(false);
		SettingsActivity settings = open(dashboard, SETTINGS, SettingsActivity.class);
		// performClick returns true only if the spinner handled the click; here it opens the
		// options dialog.
		assertTrue(settings.findViewById(R.id.spinTextSize).performClick());
		// Option 3 is stored as FontSize.Xlarge, and the screen ends with RESULT_OK.
		chooseOption(3);
		click(settings, R.id.btnSave);
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals(FontSize.Xlarge, AppPreferences.getFontStyle());
		PasswordMenuActivity menu = open(dashboard, PASSWORDS, PasswordMenuActivity.class);
		TextView title = (TextView) list(menu).getAdapter().getView(0, null, list(menu)).findViewById(R.id.menu_list_row_title);
		// Xlarge gives the next screen's row title 26 sp, which is 26 times scaledDensity in
		// pixels, within 0.01.
		assertEquals(26 * menu.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01);
	}

	/** The option lists' rows are light on their dark dialog; the month picker has room for a year and its buttons' words, and refuses a year past the int range. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void optionRowsAndPickersShowTheirTextsWhole() throws Exception {
		// Native graphics give real text measurements and view widths, which the width checks
		// below depend on.
		assertTrue(start(SettingsActivity.class).findViewById(R.id.spinTextSize).performClick());
		AbsListView options = (AbsListView) ShadowDialog.getLatestDialog().findViewById(R.id.items_grid);
		View row = options.getAdapter().getView(0, null, options);
		// A luminance above 0.5 means a light text colour.
		assertTrue(Color.luminance(((TextView) row.findViewById(R.id.function_dialog_row_title)).getCurrentTextColor()) > 0.5f);
		// The expiry button opens the month picker dialog.
		click(start(RemainShetaabiActivity.class), R.id.card_exp_date);
		View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		TextView year = (TextView) picker.findViewById(R.id.year_picker).findViewById(R.id.timepicker_input);
		for (View field : new View[] { year, picker.findViewById(R.id.cancle) }) {
			TextView text = (TextView) field;
			// The measured text width must fit inside the view's width less its paddings, so that
			// no word is cut off.
			assertTrue(text.getPaint().measureText(text.getText().toString()) <= text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight());
		}
		year.setText("99999999999"); // pasted, past the int range: refused
		// Eleven nines exceed the int maximum of 2,147,483,647, so the field is left empty.
		assertEquals("", year.getText().toString());
	}

	@Test
	public void theConnectionSettingsAreStoredAndTheNextRequestGoesThere() throws Exception {
		Activity dashboard = login(false);
		ConfigActivity config = open(dashboard, CONNECTION, ConfigActivity.class);
		// The screen opens showing the current server URL and SMS number.
		assertEquals(server.url(), text(config, R.id.editRestUrl));
		assertEquals(SMS_NUMBER, text(config, R.id.editSmsNumber));
		// A second server over the same bank data. The old one is stopped, and server now refers
		// to the new one.
		BankServer moved = new BankServer(bank, 0);
		server.stop();
		server = moved;
		type(config, R.id.editRestUrl, moved.url());
		type(config, R.id.editSmsNumber, "30005678");
		click(config, R.id.btnSaveConfig);
		// The SMS number is stored as soon as it is saved. The refresh below can get its two rows
		// only through the saved URL, since the old server is stopped.
		assertEquals("30005678", AppPreferences.getSmsNumber());
		GotoMyAccountsActivity accounts = open(dashboard, MY_ACCOUNTS, GotoMyAccountsActivity.class);
		refresh(accounts, 2);
	}

	@Test
	public void savedAccountsAreAddedEditedPickedByATransferAndDeleted() throws Exception {
		Activity dashboard = login(false);
		MutualAccountsActivity saved = open(dashboard, SAVED_ACCOUNTS, MutualAccountsActivity.class);
		click(saved, R.id.update_item);
		InsertMutualAccountActivity insert = next(InsertMutualAccountActivity.class);
		// radioSimple picks a plain account number, 13 digits here.
		insert.findViewById(R.id.radioSimple).performClick();
		type(insert, R.id.editAccountNo, "1100000000002");
		type(insert, R.id.editOwner, "Sara");
		click(insert, R.id.change_button);
		// The insert screen's result is handed back to the list, which then shows the owner on
		// line one.
		returnResult(saved, insert);
		assertEquals("Sara", rowText(saved, 0, R.id.items_grid_row_line_one));

		clickRow(saved, R.id.items_grid, 0);
		InsertMutualAccountActivity edit = next(InsertMutualAccountActivity.class);
		type(edit, R.id.editOwner, "Sara Karimi");
		click(edit, R.id.change_button);
		returnResult(saved, edit);
		// Saving the edit replaces the row rather than adding one: there is still one row, with
		// the new owner.
		assertEquals(1, rows(saved, R.id.items_grid));
		assertEquals("Sara Karimi", rowText(saved, 0, R.id.items_grid_row_line_one));

		TransferActivity transfer = transferForm(dashboard);
		click(transfer, R.id.btnMutualAccounts);
		chooseOption(0);
		// The saved number is filled in groups of four, so 1100000000002 becomes 1100-0000-0000-2.
		assertEquals("1100-0000-0000-2", text(transfer, R.id.target_number_enter));

		// The saved accounts screen is still open underneath, and a long click there brings its
		// delete dialog.
		longClickRow(saved, R.id.items_grid, 0);
		clickInDialog(R.id.btnDelete);
		assertEquals(0, rows(saved, R.id.items_grid));
	}

	@Test
	public void myCardsAreFetchedAndOneIsBlocked() throws Exception {
		MediaListActivity cards = open(login(false), CARDS, MediaListActivity.class);
		// The bank returns one card.
		refresh(cards, 1);
		clickRow(cards, R.id.items_grid, 0);
		BlockMediaFinalizeActivity block = next(BlockMediaFinalizeActivity.class);
		type(block, R.id.edit_pin2, SECOND_PASSWORD);
		click(block, R.id.verify_button);
		assertEquals(block.getString(R.string.card_blocked), dialogText(R.id.textMsg));
		clickInDialog(R.id.btnOk);
		// Closing the success dialog finishes the block screen.
		assertTrue(block.isFinishing());

		clickRow(cards, R.id.items_grid, 0);
		block = next(BlockMediaFinalizeActivity.class);
		type(block, R.id.edit_pin2, SECOND_PASSWORD);
		click(block, R.id.verify_button);
		// Blocking the same card a second time is refused with code 17.
		assertEquals(ServiceException.messageForCode((short) 17), dialogText(R.id.error_dialog_text));
	}

	/** Tells the system that the screen given is the top of the first running task. */
	private static void onTop(Activity screen) {
		// Replaces the whole task list with one task topped by this screen. The lock tests show
		// the lock comes only while one of the app's own screens is on top.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = screen.getComponentName();
		shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@Test
	public void inactivityLocksTheAppUntilThePasswordIsGivenOrTheAppIsLeft() throws Exception {
		Activity dashboard = login(false);
		onTop(dashboard);
		// Idling for twice the inactivity time on the main looper's clock brings up the lock
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ReLoginTimer.INACTIVITY_TIME));
		ReLoginActivity lock = next(ReLoginActivity.class);
		type(lock, R.id.pass_enter, PASSWORD);
		click(lock, R.id.login_button);
		// The password is checked in the background; afterwards the lock finishes and the unlocked
		// toast shows.
		waitFor(() -> lock.isFinishing());
		assertEquals(lock.getString(R.string.unlocked), ShadowToast.getTextOfLatestToast());

		// The timer also runs while another screen of the app is on top.
		onTop(open(dashboard, SETTINGS, SettingsActivity.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ReLoginTimer.INACTIVITY_TIME));
		ReLoginActivity again = next(ReLoginActivity.class);
		// Exit on the lock goes back to the dashboard, which is finishing.
		click(again, R.id.exit_button);
		// Idles 10 ms so that the work posted by the exit runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		Activity exit = next(DashboardActivity.class);
		assertTrue(exit.isFinishing());
	}

	@Test
	public void overSmsTheNextRequestGoesToTheNumberSet() throws Exception {
		Activity dashboard = login(true);
		ConfigActivity config = open(dashboard, CONNECTION, ConfigActivity.class);
		type(config, R.id.editSmsNumber, "30005678");
		click(config, R.id.btnSaveConfig);
		// gateway now answers on the new number, so the refresh gets its card only if the request
		// goes there.
		gateway = new SmsGateway(bank, "30005678");
		MediaListActivity cards = open(dashboard, CARDS, MediaListActivity.class);
		refresh(cards, 1);
	}

	// ---- the rules and error paths that these jobs rest on

	@Test
	public void aPasswordChangeIsRefusedForUnequalNewPasswordsAndForAWrongOldOne() throws Exception {
		PasswordMenuActivity menu = open(login(false), PASSWORDS, PasswordMenuActivity.class);
		clickRow(menu, R.id.items_grid, 0);
		ChangePassActivity change = next(ChangePassActivity.class);
		changePassword(change, PASSWORD, "9876", "9875");
		// New passwords that differ get code 1003.
		assertEquals(ServiceException.messageForCode((short) 1003), dialogText(R.id.error_dialog_text));
		// (Robolectric prepares a managed dialog only once: a second error shows on a new screen.)
		clickRow(menu, R.id.items_grid, 0);
		change = next(ChangePassActivity.class);
		// A wrong old password, 1111, gets code 43.
		changePassword(change, "1111", "9876", "9876");
		assertEquals(ServiceException.messageForCode((short) 43), dialogText(R.id.error_dialog_text));
	}

	@Test
	public void unregisteringWithAWrongPasswordKeepsTheDevice() throws Exception {
		UnRegisterActivity unregister = open(login(false), UNREGISTER, UnRegisterActivity.class);
		type(unregister, R.id.pass_enter, "1111");
		click(unregister, R.id.login_button);
		// A wrong password gets code 6. After the dialog the serial is kept and no screen is
		// started.
		assertEquals(ServiceException.messageForCode((short) 6), dialogText(R.id.error_dialog_text));
		clickInDialog(R.id.error_dialog_btn);
		assertEquals(SERIAL, AppPreferences.getSerial());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aCancelledTransferIsShownCancelledAndCanNoLongerBeContinued() throws Exception {
		Activity dashboard = login(false);
		transferInquiry(dashboard);
		LogActivity log = open(dashboard, LOG, LogActivity.class);
		// The row index is kept, so reopening the same row after the cancel shows its new status.
		int row = logRow(log, "OP_TRANSFER_1");
		clickRow(log, R.id.items_grid, row);
		LogDetailsActivity details = next(LogDetailsActivity.class);
		click(details, R.id.btn_cancel);
		// Cancelling finishes the details screen.
		assertTrue(details.isFinishing());
		clickRow(log, R.id.items_grid, row);
		details = next(LogDetailsActivity.class);
		assertEquals(details.getString(R.string.STATUS_CANCELLED), text(details, R.id.text_request_status));
		// A cancelled request can no longer be continued.
		assertEquals(View.GONE, details.findViewById(R.id.btn_continue_transaction).getVisibility());
	}

	@Test
	public void theLockWaitsWhileAnotherAppIsInFrontAndHoldsAgainstAWrongPassword() throws Exception {
		Activity dashboard = login(false);
		// While another app's screen is on top, three inactivity periods pass and nothing is
		// started.
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
		shadowOf((ActivityManager) dashboard.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * ReLoginTimer.INACTIVITY_TIME));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Once the dashboard is back on top, the lock follows.
		onTop(dashboard);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ReLoginTimer.INACTIVITY_TIME));
		ReLoginActivity lock = next(ReLoginActivity.class);
		type(lock, R.id.pass_enter, "1111");
		click(lock, R.id.login_button);
		assertEquals(ServiceException.messageForCode((short) 6), dialogText(R.id.error_dialog_text));
		// The wrong password 1111 gets code 6, and the lock stays open.
		assertFalse(lock.isFinishing());
	}

	@Test
	public void savedAccountsOfTheWrongLengthOrAnInvalidIbanAreRefused() throws Exception {
		MutualAccountsActivity saved = open(login(false), SAVED_ACCOUNTS, MutualAccountsActivity.class);
		click(saved, R.id.update_item);
		InsertMutualAccountActivity insert = next(InsertMutualAccountActivity.class);
		type(insert, R.id.editOwner, "Sara");
		// Before a type is picked, 15 digits are judged as a card number and refused for their
		// length.
		type(insert, R.id.editAccountNo, "603799110001000");
		click(insert, R.id.change_button);
		assertEquals(NumberUtils.toPersianDigits(insert.getString(R.string.invalid_card_num_length)), ShadowToast.getTextOfLatestToast());
		insert.findViewById(R.id.radioSimple).performClick();
		// A 12-digit plain account number is refused with a second toast.
		type(insert, R.id.editAccountNo, "110000000000");
		click(insert, R.id.change_button);
		assertEquals(2, ShadowToast.shownToastCount());
		insert.findViewById(R.id.radioShaba).performClick();
		// With radioShaba picked, this number is refused with the invalidShabaNumb text.
		type(insert, R.id.editAccountNo, "120170000000123456789013");
		click(insert, R.id.change_button);
		assertEquals(NumberUtils.toPersianDigits(insert.getString(R.string.invalidShabaNumb)), ShadowToast.getTextOfLatestToast());
		assertFalse(insert.isFinishing());
		// None of the refused entries was stored.
		assertTrue(LocalDataService.getInstance().getMutualAccounts().isEmpty());
	}

	@Test
	public void aBlockSentToTheBackgroundOverSmsIsAnsweredInTheLog() throws Exception {
		Activity dashboard = login(true);
		MediaListActivity cards = open(dashboard, CARDS, MediaListActivity.class);
		refresh(cards, 1);
		clickRow(cards, R.id.items_grid, 0);
		BlockMediaFinalizeActivity block = next(BlockMediaFinalizeActivity.class);
		type(block, R.id.edit_pin2, SECOND_PASSWORD);
		click(block, R.id.verify_button);
		// btnAsync leaves the SMS request running in the background, and the screen closes with a
		// toast that points to the log.
		clickInDialog(R.id.btnAsync);
		waitFor(() -> block.isFinishing());
		assertEquals(block.getString(R.string.check_from_log_menu), ShadowToast.getTextOfLatestToast());

		LogActivity log = open(dashboard, LOG, LogActivity.class);
		// The SMS answer has since updated the log, so the block's details show it succeeded.
		clickRow(log, R.id.items_grid, logRow(log, "OP_BLOCK"));
		LogDetailsActivity details = next(LogDetailsActivity.class);
		assertEquals(details.getString(R.string.transaction_succeeded), text(details, R.id.text_request_status));
	}
}
