package net.melsafen.mobilebanking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.melsafen.mobilebanking.AppTest;
import net.melsafen.mobilebanking.activity.extended.GotoTranferActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.ui.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of the settings side of the dashboard: passwords, unregister, log, fonts, connection, saved accounts, cards, the lock. */
public class SettingsTest extends AppTest {

	private static List<String> operations() {
		List<String> list = new ArrayList<String>();
		for (Request r : LocalDataService.getInstance().getRequests(Long.MAX_VALUE))
			list.add(r.getOperation());
		return list;
	}

	@Test
	public void changingThePasswordReEncryptsTheDataAndTheNextLoginTakesIt() throws Exception {
		Activity dashboard = login(false);
		PasswordMenuActivity menu = open(dashboard, R.string.dash_passwords, PasswordMenuActivity.class);
		tapRow(menu, 0);
		ChangePassActivity change = next(ChangePassActivity.class);
		type(change, R.id.old_pass_enter, PASSWORD);
		type(change, R.id.new_pass_enter, "9876");
		type(change, R.id.renew_pass_enter, "9876");
		click(change, R.id.change_button);
		assertEquals(change.getString(R.string.password_change_successfull), dialogText(R.id.error_dialog_text));
		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(done.findViewById(R.id.error_dialog_btn).performClick());
		next(DashboardActivity.class);
		List<String> before = operations();

		restartApp();
		start(RegisterationActivity.class);
		LoginActivity login = next(LoginActivity.class);
		click(login, R.id.select_btn_gprs);
		type(login, R.id.pass_enter, "9876");
		click(login, R.id.login_button);
		next(DashboardActivity.class);
		List<String> after = operations();
		assertTrue(after.containsAll(before));
	}

	@Test
	public void changingTheSecondPasswordReturnsToTheDashboard() throws Exception {
		PasswordMenuActivity menu = open(login(false), R.string.dash_passwords, PasswordMenuActivity.class);
		tapRow(menu, 1);
		ChangeSecondaryPassActivity change = next(ChangeSecondaryPassActivity.class);
		type(change, R.id.old_pass_enter, SECOND_PASSWORD);
		type(change, R.id.new_pass_enter, "5555");
		type(change, R.id.renew_pass_enter, "5555");
		click(change, R.id.change_button);
		assertEquals(change.getString(R.string.password_changed), dialogText(R.id.textMsg));
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick());
		next(DashboardActivity.class);
	}

	@Test
	public void aCustomerWithoutSecondPasswordCreatesOneAtLoginThenChangesThePassword() throws Exception {
		RegisterationActivity register = start(RegisterationActivity.class);
		click(register, R.id.select_btn_gprs);
		type(register, R.id.serial_enter, "1002");
		type(register, R.id.pass_enter, "5678");
		click(register, R.id.login_button);
		waitFor(() -> AppPreferences.getSerial().length() > 0);
		start(RegisterationActivity.class);
		LoginActivity login = next(LoginActivity.class);
		click(login, R.id.select_btn_gprs);
		type(login, R.id.pass_enter, "5678");
		click(login, R.id.login_button);
		ChangeSecondaryPassActivity create = next(ChangeSecondaryPassActivity.class);
		assertEquals(View.GONE, create.findViewById(R.id.old_pass_enter).getVisibility());
		type(create, R.id.new_pass_enter, "2468");
		type(create, R.id.renew_pass_enter, "2468");
		click(create, R.id.change_button);
		ChangePassActivity change = next(ChangePassActivity.class);
		assertEquals(change.getString(R.string.forceChangePass), ((TextView) change.findViewById(R.id.textTitle)).getText().toString());
		type(change, R.id.old_pass_enter, "5678");
		type(change, R.id.new_pass_enter, "1357");
		type(change, R.id.renew_pass_enter, "1357");
		click(change, R.id.change_button);
		assertEquals(change.getString(R.string.password_change_successfull), dialogText(R.id.error_dialog_text));
	}

	@Test
	public void unregisteringForgetsTheDeviceHereAndAtTheBank() throws Exception {
		UnRegisterActivity unregister = open(login(false), R.string.dash_unregister, UnRegisterActivity.class);
		assertEquals(SERIAL, ((TextView) unregister.findViewById(R.id.serial_enter)).getText().toString());
		type(unregister, R.id.pass_enter, PASSWORD);
		click(unregister, R.id.login_button);
		assertEquals(ServiceException.messageForCode((short) 1005), dialogText(R.id.error_dialog_text));
		assertEquals("", AppPreferences.getSerial());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.error_dialog_btn).performClick());
		next(DashboardActivity.class);

		restartApp();
		start(RegisterationActivity.class);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** From the dashboard to the inquiry of a transfer of 100,000 from the first account to the second: its confirm screen. */
	private TransferFinalizeActivity transferInquiry(Activity dashboard) throws Exception {
		tapRow(open(dashboard, R.string.dash_transfer, TransferMenuActivity.class), 0);
		final GotoTranferActivity accounts = next(GotoTranferActivity.class);
		click(accounts, R.id.update_item);
		waitFor(() -> ((AbsListView) accounts.findViewById(R.id.items_grid)).getAdapter().getCount() == 2);
		tapRow(accounts, 0);
		TransferActivity transfer = next(TransferActivity.class);
		type(transfer, R.id.target_number_enter, "1100000000002");
		type(transfer, R.id.amount_enter, "100000");
		click(transfer, R.id.transfer_button);
		return next(TransferFinalizeActivity.class);
	}

	/** Waits for the log's rows and returns the row of the newest request of the operation given. */
	private int logRow(final LogActivity log, String operation) throws Exception {
		final AbsListView rows = (AbsListView) log.findViewById(R.id.items_grid);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (((Request) rows.getAdapter().getItem(i)).getOperation().equals(operation))
				return i;
		return -1;
	}

	@Test
	public void theLogContinuesALeftTransferThenVerifiesAndDeletesIt() throws Exception {
		Activity dashboard = login(false);
		transferInquiry(dashboard);
		LogActivity log = open(dashboard, R.string.dash_log, LogActivity.class);
		tapRow(log, logRow(log, "OP_TRANSFER_1"));
		LogDetailsActivity details = next(LogDetailsActivity.class);
		assertEquals(View.VISIBLE, details.findViewById(R.id.btn_cancel).getVisibility());
		click(details, R.id.btn_continue_transaction);
		TransferFinalizeActivity confirm = next(TransferFinalizeActivity.class);
		type(confirm, R.id.edit_pin2, SECOND_PASSWORD);
		click(confirm, R.id.transfer_verify_button);
		dialogText(R.id.result_dialog_number);
		assertEquals(4900000, bank.balance("1100000000001"));
		assertEquals(20100000, bank.balance("1100000000002"));

		log = open(dashboard, R.string.dash_log, LogActivity.class);
		int row = logRow(log, "OP_TRANSFER_2");
		pressRow(log, row);
		chooseOption(1);
		assertEquals(log.getString(R.string.transaction_done), dialogText(R.id.textMsg));
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick());
		pressRow(log, row);
		chooseOption(0);
		final AbsListView rows = (AbsListView) log.findViewById(R.id.items_grid);
		final int count = rows.getAdapter().getCount();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick());
		waitFor(() -> rows.getAdapter().getCount() == count - 1);
		assertEquals(-1, logRow(log, "OP_TRANSFER_2"));
	}
}
