/*
 * Robolectric tests that drive the app from its launcher intent through the splash, registration,
 * the SIM check and login. Each test starts a screen with the AppTest helpers, acts on its views
 * and then checks one of three things: which activity was started next, the error dialog's text,
 * or the serial stored in AppPreferences. The application's queue of started activities is shared
 * across steps, so a null from getNextStartedActivity means nothing else was launched after the
 * last screen the test consumed.
 */
package net.melsafen.mobilebanking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import net.melsafen.mobilebanking.AppTest;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.service.ServiceException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Start, registration, the SIM check and login, from the launcher on. */
public class StartTest extends AppTest {

	@Test
	public void launcherShowsTheSplashThenRegistration() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher intent is resolved from the package itself, so the assertion below fails if
		// the launcher entry stops pointing at the splash.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
		// The splash is taken through a full leave-and-return cycle, so a start made again on
		// restart or resume would put a second registration screen on the queue.
		Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().pause().stop().restart().start().resume();
		next(RegisterationActivity.class);
		Thread.sleep(300); // left and shown again: the registration screen starts once
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void registeredDeviceGoesOnToLoginAtTheNextStart() throws Exception {
		// The false argument is the same flag that picks the internet dashboard over the SMS one
		// in the login tests below.
		register(false);
		assertEquals(SERIAL, net.melsafen.ui.AppPreferences.getSerial());
		// The registration screen stays the entry point, and it forwards a device that already has
		// a stored serial to login.
		start(RegisterationActivity.class);
		next(LoginActivity.class);
	}

	@Test
	public void changedSimIsRefused() throws Exception {
		register(false);
		// Changing the SIM serial after registration makes it differ from the one the device was
		// registered with, so the next start must refuse.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setSimSerialNumber("8998000000000000002");
		start(RegisterationActivity.class);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sim_number_error), dialogText(R.id.error_dialog_text));
		// Only the error dialog is shown and no screen is started, so the refused device stays on
		// registration.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void loginOverTheInternetOpensTheDashboard() throws Exception {
		assertEquals(DashboardActivity.class, login(false).getClass());
	}

	@Test
	public void loginOverSmsOpensTheSmsDashboard() throws Exception {
		assertEquals(DashboardSmsActivity.class, login(true).getClass());
	}

	@Test
	public void registerOnAnUntouchedFormShowsTheBanksRefusal() throws Exception {
		RegisterationActivity screen = start(RegisterationActivity.class);
		// The internet option is chosen and the empty form is sent to the bank, so the refusal
		// comes back as the ServiceException message for code 6 rather than from a check in the
		// form.
		click(screen, R.id.select_btn_gprs);
		click(screen, R.id.login_button);
		assertEquals(ServiceException.messageForCode((short) 6), dialogText(R.id.error_dialog_text));
		// No serial is stored after a refusal, and the screen stays open so the user can try
		// again.
		assertEquals("", net.melsafen.ui.AppPreferences.getSerial());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void loginWithAnEmptyPasswordShowsTheBanksRefusal() throws Exception {
		register(false);
		// The restart between registration and the next start means login is reached from a fresh
		// launch, not from the registration flow still in memory.
		restartApp();
		start(RegisterationActivity.class);
		LoginActivity login = next(LoginActivity.class);
		click(login, R.id.select_btn_gprs);
		click(login, R.id.login_button);
		assertEquals(ServiceException.messageForCode((short) 6), dialogText(R.id.error_dialog_text));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}
}
