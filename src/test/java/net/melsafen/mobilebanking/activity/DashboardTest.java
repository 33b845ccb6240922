/*
 * Checks that both dashboards, reached by logging in over the internet or over SMS, list one item
 * per screen in SCREENS plus Exit, and that each item opens its own screen. One test runs account
 * jobs over SMS while the bank's web server is stopped.
 */
package net.melsafen.mobilebanking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import java.util.Arrays;
import java.util.List;

import net.melsafen.mobilebanking.AppTest;
import net.melsafen.mobilebanking.activity.extended.BranchBankActivity;
import net.melsafen.mobilebanking.activity.extended.GotoActivateAccountActivity;
import net.melsafen.mobilebanking.activity.extended.GotoBalanceActivity;
import net.melsafen.mobilebanking.activity.extended.GotoMyAccountsActivity;
import net.melsafen.mobilebanking.activity.extended.GotoPaymentActivity;
import net.melsafen.mobilebanking.activity.extended.GotoQestActivity;
import net.melsafen.mobilebanking.activity.extended.GotoRemainedActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.util.NumberUtils;

import org.junit.Test;

/** The dashboards: every item opens its screen, Exit closes the menu. */
public class DashboardTest extends AppTest {

	/**
	 * The list follows the menu order. A screen's index here is the position openItem clicks, and
	 * the position just past the last one is Exit. A new dashboard item must be inserted at its
	 * menu place, or every later index shifts.
	 */
	private static final List<Class<? extends Activity>> SCREENS = Arrays.<Class<? extends Activity>>asList(
			GotoMyAccountsActivity.class, RemainBalanceMenuActivity.class, GotoBalanceActivity.class,
			TransferMenuActivity.class, GotoPaymentActivity.class, PaymentShetaabiActivity1.class,
			GotoQestActivity.class, GotoActivateAccountActivity.class, MediaListActivity.class,
			MutualAccountsActivity.class, PasswordMenuActivity.class, LogActivity.class,
			BranchBankActivity.class, SettingsActivity.class, ConfigActivity.class, UnRegisterActivity.class);

	@Test
	public void internetDashboardOpensEveryItem() throws Exception {
		opensEveryItem(login(false));
	}

	@Test
	public void smsDashboardOpensEveryItem() throws Exception {
		opensEveryItem(login(true));
	}

	/** My accounts, a balance and the last statement rows over SMS, with the bank's web server down. */
	@Test
	public void operationsOverSms() throws Exception {
		// login(true) chooses SMS, so stopping the server afterwards leaves only the SMS path.
		Activity dashboard = login(true);
		server.stop();
		openItem(dashboard, 0);
		GotoMyAccountsActivity accounts = next(GotoMyAccountsActivity.class);
		refresh(accounts, 2);

		openItem(dashboard, 1);
		clickRow(next(RemainBalanceMenuActivity.class), R.id.items_grid, 0);
		clickRow(next(GotoRemainedActivity.class), R.id.items_grid, 0);
		RemainDesActivity remain = next(RemainDesActivity.class);
		// The first account's balance, 5,000,000, arrives by SMS.
		assertEquals(NumberUtils.toPersianDigits("5,000,000"), text(remain, R.id.account_remain));

		openItem(dashboard, 2);
		clickRow(next(GotoBalanceActivity.class), R.id.items_grid, 0);
		FlowListActivity statement = next(FlowListActivity.class);
		// Over SMS the statement brings four rows.
		refresh(statement, 4);
	}

	private void opensEveryItem(Activity dashboard) throws Exception {
		GridView grid = (GridView) dashboard.findViewById(R.id.dashboard_grid);
		// The count is one more than SCREENS because of the Exit item.
		assertEquals(SCREENS.size() + 1, grid.getAdapter().getCount());
		for (Class<? extends Activity> screen : SCREENS) {
			// indexOf gives the menu position because each class appears only once in SCREENS.
			openItem(dashboard, SCREENS.indexOf(screen));
			next(screen);
		}
		// The last item, Exit, finishes the dashboard.
		openItem(dashboard, SCREENS.size());
		assertTrue(dashboard.isFinishing());
	}
}
