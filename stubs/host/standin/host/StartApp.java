/*
 * Stand-in for the phone that hosts the app: Robolectric plays Android. It starts the stand-in bank
 * (stubs/bank) on loopback, points the app's REST URL and SMS-number settings at it, opens the
 * manifest's MAIN/LAUNCHER activity as a phone's launcher does, follows the screens that the app
 * starts on its own (the splash, then registration), saves the screen it stops at as
 * target/start/screen.png and prints its texts (also in target/start/screen.txt).
 * Run with: mvn -q test -Dtest=StartApp
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.melsafen.ui.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.bank.Bank;
import standin.bank.BankServer;
import standin.bank.SmsGateway;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Bank bank = new Bank(new File("stubs/bank"));
		BankServer server = new BankServer(bank, 0);
		new SmsGateway(bank, "30001234");
		AppPreferences.setRestUrl(server.url());
		AppPreferences.setSmsNumber("30001234");
		System.out.println("Stand-in bank at " + server.url() + ", SMS number 30001234");

		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		// Screens keep being followed until 3 seconds pass with none started, a limit that a phone
		// does not have.
		for (long quiet = System.currentTimeMillis() + 3000; System.currentTimeMillis() < quiet; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (intent == null)
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				System.out.println("Started " + intent.getComponent().getClassName());
				// Each screen is built and resumed on its own, and intent flags are ignored. The
				// screen before stays resumed, where a phone would pause or close it.
				screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				intent = null;
				quiet = System.currentTimeMillis() + 3000;
			}
		}

		View root = screen.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File dir = new File("target/start");
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder(screen.getClass().getName() + "\n");
		texts(root, texts);
		Files.write(new File(dir, "screen.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
		System.out.print(texts);
		System.out.println("Screenshot: target/start/screen.png");
		server.stop();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView t = (TextView) view;
			String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "(" + t.getHint() + ")";
			if (!text.isEmpty())
				out.append(text).append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}
}
