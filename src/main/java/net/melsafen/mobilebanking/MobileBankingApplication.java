/*
 * Holds process-wide state as static fields: the session cipher and key, a last-active timestamp,
 * the telephony manager and a reference to the running application instance. onCreate sets up the
 * re-login timer and logging, turns off download keep-alive, caches the telephony service, starts
 * a thread that prints heap figures every ten seconds, and then migrates preferences.
 * openDashboard chooses a dashboard screen from the service state and calls markActive.
 * isRecentlyActive then reports true for two seconds after that call.
 */
package net.melsafen.mobilebanking;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.telephony.TelephonyManager;

import net.melsafen.download.UrlDownloader;
import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.activity.DashboardActivity;
import net.melsafen.mobilebanking.activity.DashboardSmsActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.util.AesCipher;
import net.melsafen.mobilebanking.util.ReLoginTimer;
import net.melsafen.ui.AppPreferences;

public class MobileBankingApplication extends Application {

	/**
	 * Zero means no recorded activity; clearActive resets to it, and isRecentlyActive then
	 * compares against the epoch and returns false.
	 */
	private static long lastActiveTime = 0;

	private static AesCipher session;
	private static byte[] sessionKey;

	static LogFactory.TaggedLogger logger;

	public static MobileBankingApplication mobileBankingApplication;

	public static TelephonyManager telephonyManager;

	public static AesCipher getSession() {
		return session;
	}

	public static void setSession(AesCipher session) {
		MobileBankingApplication.session = session;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ReLoginTimer.initialize();
		LogFactory.initialize("MobileBankingApplication");

		mobileBankingApplication = this;
		logger = LogFactory.getInstance().createLogger(
				"MobileBankingApplication");

		UrlDownloader.setKeepAlive(false);

		telephonyManager = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The loop has no exit condition, and it swallows interruptions, so it prints
		// free/total/max heap bytes every 10000 ms for the life of the process.
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
					}
					System.out.println(Runtime.getRuntime().freeMemory() + "/"
							+ Runtime.getRuntime().totalMemory() + "/"
							+ Runtime.getRuntime().maxMemory());
				}
			}
		}).start();

		AppPreferences.migrateLegacyPreferences();
	}

	private Typeface customFont;

	public Typeface getCustomFont() {
		// The font is created on the first call and reused afterwards, so the asset is read once
		// per application instance.
		if (customFont == null) {
			customFont = Typeface.createFromAsset(getAssets(),
					"fonts/BKoodkBd.ttf");
		}
		return customFont;
	}

	public boolean hasBranches() {
		return getResources().getBoolean(R.bool.has_branches);
	}

	public void openDashboard() {
		try {
			AppPreferences.setNr(false);
			markActive();
			Intent intent;
			// DashboardActivity opens only when the service state equals 114; every other state
			// opens DashboardSmsActivity.
			if (MobileBankingService.getState() == 114) {
				intent = new Intent(getBaseContext(), DashboardActivity.class);
			} else {
				intent = new Intent(getBaseContext(),
						DashboardSmsActivity.class);
			}
			intent.putExtra("exit_now_from_any_dialog", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// NEW_TASK is required because startActivity is called from the application context,
			// not from an activity; CLEAR_TOP removes any activities above an existing dashboard.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Throwable e) {
			// Any failure is printed and swallowed, so callers get no signal that the dashboard
			// did not open.
			e.printStackTrace();
		}
	}

	public static void markActive() {
		lastActiveTime = System.currentTimeMillis();
	}

	public static void clearActive() {
		lastActiveTime = 0;
	}

	// True within two seconds of the last markActive() call
	public static boolean isRecentlyActive() {
		// Example: marked at 10000 ms, a check at 11500 gives 1500 < 2000 (true) and a check at
		// 12000 gives false; abs also accepts a clock that moved back under two seconds.
		return Math.abs(System.currentTimeMillis() - lastActiveTime) < 2000;
	}

	@Deprecated
	public synchronized void lockedNoop() {

	}

	@Deprecated
	public static boolean isLegacyEnabled() {
		return true;
	}

	public static byte[] getSessionKey() {
		return sessionKey;
	}

	public static void setSessionKey(byte[] sessionKey) {
		MobileBankingApplication.sessionKey = sessionKey;
	}
}
