/*
 * Stand-in for the mobile network and the bank's SMS gateway, for runs under Robolectric: it takes
 * the text SMS that the app last sent through SmsManager (as Robolectric's ShadowSmsManager
 * records it), and when it went to the bank's number, decodes the frame of the app's SmsService
 * (Base64 of request id, service, ticket, version, encrypted body), hands it to Bank.serve, and
 * delivers the reply (Base64 of request id and encrypted reply, cut into parts of at most 156
 * characters behind a 4-character header: conversation id, part index, part count) to the app as
 * android.provider.Telephony.SMS_RECEIVED broadcasts whose "pdus" are GSM SMS-DELIVER PDUs.
 */
package standin.bank;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Base64;

import com.android.internal.telephony.ISms;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

public class SmsGateway {

	private static final int PART = 156, MAX_PARTS = 9;

	private final Bank bank;
	private final String number;
	private int conversation;

	/**
	 * number: the bank's SMS number, the one that the app's SMS-number setting names. Also gives the
	 * phone the SMS service that Robolectric lacks, which SmsManager.divideMessage asks for its
	 * subscription.
	 */
	public SmsGateway(Bank bank, String number) {
		this.bank = bank;
		this.number = number;
		// Every ISms call here except asBinder gets the empty answer of the AIDL Default class,
		// where a phone's SMS service would carry it out.
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
		ShadowServiceManager.setServiceAvailability("isms", true);
	}

	/**
	 * Carries the app's last sent SMS to the bank and its reply back, then runs the main looper so
	 * that the app's receiver has read it. Returns the number of reply SMS delivered: 0 when
	 * nothing new was sent to the bank's number, or when the bank could not read it.
	 */
	public int deliver() throws IOException {
		ShadowSmsManager shadow = Shadows.shadowOf(SmsManager.getDefault());
		String to, text;
		if (shadow.getLastSentMultipartTextMessageParams() != null) {
			to = shadow.getLastSentMultipartTextMessageParams().getDestinationAddress();
			text = String.join("", shadow.getLastSentMultipartTextMessageParams().getParts());
			shadow.clearLastSentMultipartTextMessageParams();
		} else if (shadow.getLastSentTextMessageParams() != null) {
			to = shadow.getLastSentTextMessageParams().getDestinationAddress();
			text = shadow.getLastSentTextMessageParams().getText();
			shadow.clearLastSentTextMessageParams();
		} else
			return 0;
		// A message to any other number is dropped, already cleared from the shadow, where a real
		// network would still deliver it.
		if (!number.equals(to))
			return 0;

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text)));
		long requestId = in.readLong();
		int service = in.readByte();
		String ticket = in.readUTF();
		in.readByte(); // version
		byte[] body = new byte[in.available()];
		in.readFully(body);
		byte[] reply;
		try {
			reply = bank.serve(service, ticket, body);
		} catch (GeneralSecurityException e) {
			return 0;
		}

		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(frame);
		out.writeLong(requestId);
		out.write(reply);
		String encoded = Base64.getEncoder().encodeToString(frame.toByteArray());
		int parts = (encoded.length() + PART - 1) / PART;
		if (parts > MAX_PARTS)
			throw new IllegalStateException("the reply needs " + parts + " SMS; the app joins at most " + MAX_PARTS);
		String id = String.format("%02d", conversation++ % 100);
		for (int i = 0; i < parts; i++) {
			Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
			String part = id + i + parts + encoded.substring(i * PART, Math.min(encoded.length(), (i + 1) * PART));
			intent.putExtra("pdus", new Object[] { pdu(to, part) });
			intent.putExtra("format", "3gpp");
			// The application itself sends this broadcast, where on Android only the system may
			// send SMS_RECEIVED.
			RuntimeEnvironment.getApplication().sendBroadcast(intent);
		}
		// The app's receiver has run before deliver returns, unlike on a phone, where the reply
		// arrives later on its own.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return parts;
	}

	/** A GSM SMS-DELIVER PDU from the given number, in the 7-bit default alphabet. */
	static byte[] pdu(String from, String text) {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		p.write(0); // no service centre address
		p.write(0x04); // SMS-DELIVER, no more messages waiting
		String digits = from.replaceAll("\\D", "");
		p.write(digits.length());
		p.write(from.startsWith("+") ? 0x91 : 0x81);
		semiOctets(p, digits);
		p.write(0); // protocol identifier
		p.write(0); // data coding: GSM 7-bit default alphabet
		ZonedDateTime t = ZonedDateTime.now(ZoneOffset.UTC);
		semiOctets(p, String.format("%02d%02d%02d%02d%02d%02d00", t.getYear() % 100, t.getMonthValue(),
				t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond()));
		p.write(text.length()); // user data length in septets
		int bits = 0, acc = 0;
		for (char ch : text.toCharArray()) {
			// Base64 and the header use only letters, digits, + / and =, whose septets equal their ASCII codes
			if (!(Character.isLetterOrDigit(ch) && ch < 128) && "+/=".indexOf(ch) < 0)
				throw new IllegalArgumentException("not in the GSM alphabet here: " + ch);
			acc |= ch << bits;
			bits += 7;
			while (bits >= 8) {
				p.write(acc & 0xFF);
				acc >>>= 8;
				bits -= 8;
			}
		}
		if (bits > 0)
			p.write(acc & 0xFF);
		return p.toByteArray();
	}

	private static void semiOctets(ByteArrayOutputStream p, String digits) {
		for (int i = 0; i < digits.length(); i += 2) {
			int low = digits.charAt(i) - '0', high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			p.write(high << 4 | low);
		}
	}
}
