/*
 * Draws a Code 128 barcode into a bitmap, saves it as a PNG and names the file in the
 * zxing.picture system property. It then follows a bill payment from the dashboard to the barcode
 * button. The scanner activity is built from the intent the payment screen started, and its result
 * is handed back. Finally the bill and pay fields are checked against the two halves of the
 * encoded digits.
 */
package net.melsafen.mobilebanking.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.io.File;
import java.io.FileOutputStream;

import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.AppTest;
import net.melsafen.mobilebanking.activity.extended.GotoPaymentActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * A bill filled in from its barcode: the payment screen from the dashboard, the scanner stand-in
 * reading a Code 128 picture of the bill id and the zero-padded pay id.
 */
public class BillScanTest extends AppTest {

	/**
	 * The temporary PNG. It is deleted after each test together with the system property, so no
	 * later test scans it.
	 */
	private File picture;

	@After
	public void dropPicture() {
		System.clearProperty("zxing.picture");
		if (picture != null) {
			picture.delete();
		}
	}

	@Test
	public void scannedBarcodeFillsTheBill() throws Exception {
		// The 26 digits are the 13-digit bill id 1234567890123 followed by the pay id 150001
		// padded with zeros to 13 digits. The barcode is requested at 400 by 80 pixels.
		BitMatrix bars = new Code128Writer().encode("12345678901230000000150001", BarcodeFormat.CODE_128, 400, 80);
		Bitmap image = Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888);
		// Copies the bit matrix pixel by pixel: set bits become opaque black and clear bits opaque
		// white.
		for (int x = 0; x < bars.getWidth(); x++) {
			for (int y = 0; y < bars.getHeight(); y++) {
				image.setPixel(x, y, bars.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		picture = File.createTempFile("bill", ".png");
		FileOutputStream out = new FileOutputStream(picture);
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The property is set only after the stream is closed, so the file it names is complete.
		System.setProperty("zxing.picture", picture.getPath());

		openItem(login(false), 4);
		pickFirstAccount(next(GotoPaymentActivity.class));
		PaymentActivity payment = next(PaymentActivity.class);
		// The barcode button starts CaptureActivity for a result. The test builds that activity
		// from the same intent, checks that it ended with RESULT_OK, and delivers its result
		// intent to the payment screen as the system would.
		payment.findViewById(R.id.btnBarcode).performClick();

		ShadowActivity.IntentForResult scan = shadowOf(payment).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		ActivityController<CaptureActivity> scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup();
		assertEquals(Activity.RESULT_OK, shadowOf(scanner.get()).getResultCode());
		shadowOf(payment).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner.get()).getResultIntent());

		// The bill id fills the bill field, and the pay id arrives without its padding zeros,
		// 0000000150001 becoming 150001. The bill icon is shown.
		assertEquals("1234567890123", ((EditText) payment.findViewById(R.id.bill_enter)).getText().toString());
		assertEquals("150001", ((EditText) payment.findViewById(R.id.pay_enter)).getText().toString());
		assertEquals(View.VISIBLE, payment.findViewById(R.id.imgBillIcon).getVisibility());
	}
}
