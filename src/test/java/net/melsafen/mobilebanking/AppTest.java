/*
 * Sets up each screen test with a new Bank, a BankServer and an SmsGateway, and gives the tests
 * steps that drive screens the way a user does. Every helper that clicks then runs the main
 * looper. Every wait goes through waitFor, which keeps delivering SMS and running the looper until
 * its condition holds or 30 seconds pass. register, loginWith and restartApp build on these steps
 * to reach either dashboard.
 */
package net.melsafen.mobilebanking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import net.melsafen.mobilebanking.activity.DashboardActivity;
import net.melsafen.mobilebanking.activity.DashboardSmsActivity;
import net.melsafen.mobilebanking.activity.LoginActivity;
import net.melsafen.mobilebanking.activity.RegisterationActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.ui.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.bank.Bank;
import standin.bank.BankServer;
import standin.bank.SmsGateway;

/**
 * Base of the screen tests: a fresh stand-in bank on loopback (HTTPS and the SMS gateway), the
 * app's REST URL and SMS number pointed at it, and helpers that run the app's threads and looper
 * the way a phone would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * The same number goes to the SmsGateway and to AppPreferences.setSmsNumber, so the two must
	 * stay equal.
	 */
	protected static final String SMS_NUMBER = "30001234";
	protected static final String SERIAL = "1001", PASSWORD = "1234", SECOND_PASSWORD = "4321";

	protected Bank bank;
	protected BankServer server;
	protected SmsGateway gateway;

	@Before
	public void startBank() throws Exception {
		// The app's singletons outlive a test in Robolectric's class loader; each test starts clean.
		clear(LocalDataService.class, "instance");
		clear(MobileBankingService.class, "smsService");
		clear(MobileBankingApplication.class, "session");
		clear(MobileBankingApplication.class, "sessionKey");
		MobileBankingApplication.clearActive();
		// A new Bank for each test keeps one test's data out of the next.
		bank = new Bank(new File("stubs/bank"));
		server = new BankServer(bank, 0);
		gateway = new SmsGateway(bank, SMS_NUMBER);
		AppPreferences.setRestUrl(server.url());
		AppPreferences.setSmsNumber(SMS_NUMBER);
	}

	@After
	public void stopBank() {
		// JUnit runs this after every test, including a failed one, so the server never outlives
		// its test.
		server.stop();
	}

	private static void clear(Class<?> owner, String name) throws Exception {
		// f.set(null, null) works only on static fields. An instance field throws
		// NullPointerException, and an unknown name throws NoSuchFieldException.
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper, the app's threads and the SMS network until the condition holds. */
	protected void waitFor(Callable<Boolean> done) throws Exception {
		// The deadline is checked only after the condition, so a condition met in the last round
		// still passes.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Each round delivers pending SMS, then runs the main looper's queued tasks, then
			// tests the condition.
			gateway.deliver();
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The pause gives the app's background threads time to run between rounds.
			Thread.sleep(50);
		}
	}

	/** Waits for the screen that the app starts next, checks its class and creates it. */
	protected <T extends Activity> T next(final Class<T> expected) throws Exception {
		// A one-element array carries the intent out of the anonymous Callable, whose captured
		// locals must be final.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns. Starts are therefore
				// consumed in order, and an unexpected earlier start fails the class check.
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		// setup() takes the new screen through create, start and resume, with the intent it was
		// started by.
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	protected <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static void click(Activity screen, int id) {
		// performClick returns false when the view has no click listener, and the assertion turns
		// that into a failure. The idle then runs whatever the click posted.
		assertTrue(screen.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until a dialog shows and returns the text of the view given, in that dialog. */
	protected String dialogText(final int textId) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// A dialog counts only once it is showing and holds the view, so an earlier dialog
				// without textId does not end the wait.
				return d != null && d.isShowing() && d.findViewById(textId) != null;
			}
		});
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(textId)).getText().toString();
	}

	/** Registers the device with the bank from the registration screen, over SMS or the internet. */
	protected RegisterationActivity register(boolean sms) throws Exception {
		RegisterationActivity screen = start(RegisterationActivity.class);
		click(screen, sms ? R.id.select_btn_sms : R.id.select_btn_gprs);
		type(screen, R.id.serial_enter, SERIAL);
		type(screen, R.id.pass_enter, PASSWORD);
		click(screen, R.id.login_button);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A stored serial marks the registration as done, so getSerial must not return
				// null before then, or length() throws.
				return AppPreferences.getSerial().length() > 0;
			}
		});
		// The text is not checked. Waiting for it only makes sure the confirmation has shown
		// before the caller goes on.
		dialogText(R.id.error_dialog_text); // the bank's confirmation
		return screen;
	}

	/** Registers, starts the app again and logs in: the dashboard it opens, for SMS or the internet. */
	protected Activity login(boolean sms) throws Exception {
		register(sms);
		return loginWith(sms, PASSWORD);
	}

	/** Starts the registered app and logs in with the password given: the dashboard it opens. */
	protected Activity loginWith(boolean sms, String password) throws Exception {
		// With a serial stored, starting the registration screen must lead to LoginActivity, which
		// next checks.
		start(RegisterationActivity.class);
		LoginActivity login = next(LoginActivity.class);
		click(login, sms ? R.id.select_btn_sms : R.id.select_btn_gprs);
		type(login, R.id.pass_enter, password);
		click(login, R.id.login_button);
		// Which dashboard opens depends on the transport chosen, and next fails if the other one
		// starts.
		return sms ? next(DashboardSmsActivity.class) : next(DashboardActivity.class);
	}

	/** Clicks the icon of a dashboard's item, given by its place in the menu. */
	protected static void openItem(Activity dashboard, int position) {
		GridView grid = (GridView) dashboard.findViewById(R.id.dashboard_grid);
		// getView with no convertView builds a new row outside the grid, so the icon's own click
		// listener is what gets exercised. position follows the menu's order.
		assertTrue(grid.getAdapter().getView(position, null, grid).findViewById(R.id.dashboard_item_icon).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row of a screen's list, as the user would. */
	protected static void clickRow(Activity screen, int listId, int position) {
		AbsListView list = (AbsListView) screen.findViewById(listId);
		assertTrue(list.performItemClick(list.getAdapter().getView(position, null, list), position, position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the result that a finished screen set back to the screen that started it for a result. */
	protected static void returnResult(Activity caller, Activity finished) {
		// The finished screen must be finishing, and caller must have started it for a result with
		// its current intent. receiveResult uses that intent to find the request code.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a button of a dialog. */
	protected static void click(Dialog dialog, int id) {
		assertTrue(dialog.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The number of rows that a screen's list shows. */
	protected static int rows(Activity screen, int listId) {
		AbsListView list = (AbsListView) screen.findViewById(listId);
		// A list with no adapter yet counts as empty, so polling can start before the data
		// arrives.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	protected void waitForRows(final Activity screen, final int listId, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(screen, listId) == count;
			}
		});
	}

	/** The text of a view in a row of the screen's list. */
	protected static String rowText(Activity screen, int position, int id) {
		// Always reads R.id.items_grid, whatever other list the screen has.
		AbsListView list = (AbsListView) screen.findViewById(R.id.items_grid);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Fetches a list from the bank with the screen's update button and waits for its rows. */
	protected void refresh(Activity list, int count) throws Exception {
		click(list, R.id.update_item);
		waitForRows(list, R.id.items_grid, count);
	}

	/** Long-presses a row of a screen's list. */
	protected static void longClickRow(Activity screen, int listId, int position) {
		AbsListView list = (AbsListView) screen.findViewById(listId);
		// The listener is called directly with no view, so it must work without one; a list
		// without a listener throws NullPointerException.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position, position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a row of the options dialog that shows last (the log's long press, the saved-account picker, a spinner's list). */
	protected static void chooseOption(int position) {
		AbsListView list = (AbsListView) ShadowDialog.getLatestDialog().findViewById(R.id.items_grid);
		// The row is clicked with no view, so the dialog's listener must work from the position
		// alone.
		assertTrue(list.performItemClick(null, position, position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ends the app's process the way the phone does: the session keys and the screens are gone. */
	protected void restartApp() throws Exception {
		clear(MobileBankingApplication.class, "session");
		clear(MobileBankingApplication.class, "sessionKey");
		MobileBankingApplication.clearActive();
		// The empty loop drains every queued start, so the next call to next sees only screens
		// started after this.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
	}

	/** Fetches the customer's two accounts on an account picker and picks the first, 1100000000001. */
	protected void pickFirstAccount(Activity accounts) throws Exception {
		refresh(accounts, 2);
		clickRow(accounts, R.id.items_grid, 0);
	}

	/** Waits for the result dialog of an operation and returns the tracking number it shows. */
	protected String trackingNumber() throws Exception {
		String number = dialogText(R.id.result_dialog_number);
		// The number must be one or more Persian digits and nothing else; the failure message
		// shows what came instead.
		assertTrue(number, number.matches("[۰-۹]+"));
		return number;
	}
}
