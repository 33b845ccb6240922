/*
 * Checks the wire format of both transports, with the test playing the bank. For
 * EncryptedRequestService that is an HttpServer on loopback; for SmsService it is the SmsManager
 * shadow plus direct calls to RecieveBroadcastReceiver. Login sends its fields and an AES key
 * under the bank's RSA key. The test recovers that key and uses it for every later request and for
 * all replies. await reads each reply back from LocalDataService, and parseResult turns a non-zero
 * status into a ServiceException code.
 */
package net.melsafen.mobilebanking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.AccountAndType;
import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.service.http.EncryptedRequestService;
import net.melsafen.mobilebanking.service.sms.RecieveBroadcastReceiver;
import net.melsafen.mobilebanking.service.sms.SmsService;
import net.melsafen.ui.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Both transports as the screens use them: the test plays the bank, decoding the frames with the
 * JDK (the private key of the stand-in bank matches assets/public_key.pem) and answering in kind.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

	@Test
	public void storedConnectionConfigPicksTheTransport() {
		// With nothing stored, the default transport is HTTP. setState then switches what
		// getInstance returns, and the SMS object is the same one getSmsService returns.
		assertTrue(MobileBankingService.getInstance() instanceof EncryptedRequestService);
		MobileBankingService.setState((byte) 115);
		assertTrue(MobileBankingService.getInstance() instanceof SmsService);
		assertSame(MobileBankingService.getSmsService(), MobileBankingService.getInstance());
		MobileBankingService.setState((byte) 114);
		assertTrue(MobileBankingService.getInstance() instanceof EncryptedRequestService);
	}

	@Test
	public void httpPostsJsonFramesAndReadsTheReplies() throws Exception {
		final byte[][] key = new byte[1][];
		final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 lets the system pick a free port, which is read back for the REST URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			try {
				JsonObject req = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).getAsJsonObject();
				byte[] data = Base64.getDecoder().decode(req.get("data").getAsString());
				DataInputStream body;
				byte[] reply;
				// Login (108) is the only request under RSA. Its plaintext is serial, password and
				// device id as UTF strings, then a short length and the AES key. key[0] keeps that
				// key for all later requests and replies.
				if (req.get("service").getAsInt() == 108) {
					body = in(rsa(data));
					seen.add("108 " + body.readUTF() + " " + body.readUTF() + " " + body.readUTF());
					key[0] = new byte[body.readShort()];
					body.readFully(key[0]);
					reply = plain(0, "T1");
				} else {
					body = in(aes(Cipher.DECRYPT_MODE, key[0], data));
					seen.add(req.get("service") + " " + body.readUTF() + " " + body.readUTF());
					// Status 5 with no text, which the client must raise as a ServiceException
					// with code 5.
					reply = plain(5, null);
				}
				seen.add("v" + req.get("version") + " " + req.get("ticket").getAsString());
				JsonObject res = new JsonObject();
				res.addProperty("requestId", req.get("requestId").getAsLong());
				// Every reply, the login reply too, goes back AES-encrypted with the client's key,
				// Base64 in the response field, next to the echoed requestId.
				res.addProperty("response", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key[0], reply)));
				byte[] out = res.toString().getBytes("UTF-8");
				exchange.sendResponseHeaders(200, out.length);
				exchange.getResponseBody().write(out);
			} catch (Exception e) {
				// Any decoding error is logged into seen, so the final comparison shows it. The
				// client gets a 500 with no body.
				seen.add(String.valueOf(e));
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		server.start();
		try {
			AppPreferences.setRestUrl("http://localhost:" + server.getAddress().getPort() + "/");
			MobileBankingService service = MobileBankingService.getInstance();
			service.setListener((request, progress) -> { });
			ParsedResult login = (ParsedResult) service.parseResult((byte) 108, await(service.authenticate("", "S1", "1234", "D1")));
			assertEquals(0, login.errorCode);
			assertEquals("T1", login.result);
			AppPreferences.saveAuthenticateResult(login, "1234");

			service = MobileBankingService.getInstance();
			service.setListener((request, progress) -> { });
			byte[] accounts = await(service.getAccounts(AppPreferences.getAuthenticateResult(), "S1", "D1"));
			try {
				service.parseResults((byte) 97, accounts);
				fail();
			} catch (ServiceException e) {
				assertEquals(5, e.getCode());
			}
			// Both calls in order: login sent version 6 with an empty ticket, and the accounts
			// request sent version 6 with the ticket T1 saved from the login.
			assertEquals("[108 S1 1234 D1, v6 , 97 S1 D1, v6 T1]", seen.toString());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void smsSendsTextFramesAndReadsReplySms() throws Exception {
		// Robolectric has no SMS service; SmsManager needs one to pick the subscription.
		ISms isms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(p, m, a) -> m.getName().equals("asBinder") ? new Binder() : m.getReturnType() == int.class ? 0
						: m.getReturnType() == boolean.class ? false : null);
		// Registered under the name isms so that SmsManager.getDefault() finds it through
		// ServiceManager.
		ShadowServiceManager.addBinderService("isms", ISms.class, isms);
		MobileBankingService.setState((byte) 115);
		AppPreferences.setSmsNumber("5550100");
		MobileBankingService service = MobileBankingService.getInstance();
		service.setListener((request, progress) -> { });

		long id = service.authenticate("", "S1", "1234", "D1");
		DataInputStream frame = sentFrame(id, 108, "");
		DataInputStream body = in(rsa(rest(frame)));
		assertEquals("S1 1234 D1", body.readUTF() + " " + body.readUTF() + " " + body.readUTF());
		byte[] key = new byte[body.readShort()];
		body.readFully(key);
		// The reply starts with the request id, like the sent frame. The 8 id bytes plus 16 AES
		// bytes (6 bytes of status and T1, padded to one block) make 24 bytes, or 32 Base64
		// characters, split at 16 into two halves.
		String reply = Base64.getEncoder().encodeToString(concat(id, aes(Cipher.ENCRYPT_MODE, key, plain(0, "T1"))));
		deliverSms("R112" + reply.substring(16)); // parts may come out of order
		deliverSms("R102" + reply.substring(0, 16));
		ParsedResult login = (ParsedResult) service.parseResult((byte) 108, await(id));
		assertEquals("T1", login.result);
		AppPreferences.saveAuthenticateResult(login, "1234");

		AccountAndType account = new AccountAndType();
		account.setAccountNumber("ACC1");
		account.setAccountType("1");
		LocalDataService.getInstance().saveAccounts(new AccountAndType[] { account });
		id = service.getRemain(AppPreferences.getAuthenticateResult(), "S1", "ACC1", "D1");
		// Requests after login carry the ticket T1 and are AES-encrypted with the login key; the
		// body holds serial, account and device id.
		body = in(aes(Cipher.DECRYPT_MODE, key, rest(sentFrame(id, 114, "T1"))));
		assertEquals("S1 ACC1 D1", body.readUTF() + " " + body.readUTF() + " " + body.readUTF());
		// This error reply fits in one SMS and carries status 13 with no text; parseResult must
		// raise it as the exception code.
		deliverSms("R201" + Base64.getEncoder().encodeToString(concat(id, aes(Cipher.ENCRYPT_MODE, key, plain(13, null)))));
		try {
			service.parseResult((byte) 114, await(id));
			fail();
		} catch (ServiceException e) {
			assertEquals(13, e.getCode());
		}
	}

	/** The last text SMS sent, to the SMS-number setting: id, service, ticket and version, then the ciphertext. */
	private static DataInputStream sentFrame(long id, int service, String ticket) throws Exception {
		// Reads the multipart record, so the app must send with sendMultipartTextMessage. The
		// parts are joined back into one Base64 string before decoding.
		org.robolectric.shadows.ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault())
				.getLastSentMultipartTextMessageParams();
		assertEquals("5550100", sms.getDestinationAddress());
		DataInputStream frame = in(Base64.getDecoder().decode(String.join("", sms.getParts())));
		// Frame header: an 8-byte request id, a 1-byte service code, the ticket as UTF, then a
		// 1-byte version 6. The stream is left at the ciphertext for rest().
		assertEquals(id, frame.readLong());
		assertEquals(service, frame.readByte());
		assertEquals(ticket, frame.readUTF());
		assertEquals(6, frame.readByte());
		return frame;
	}

	/** Hands one text SMS from the bank to the app's receiver as a UCS-2 SMS-DELIVER PDU. */
	private static void deliverSms(String text) throws Exception {
		// UCS-2 uses two bytes per character. One SMS carries at most 140 bytes of user data, or
		// 70 characters; the longest text here is 36 characters.
		byte[] ud = text.getBytes("UTF-16BE");
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The last header byte is the user-data length in bytes, so 36 characters give 72.
		pdu.write(new byte[] { 0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 8, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) ud.length });
		pdu.write(ud);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu.toByteArray() });
		// Called directly with the application context instead of through a broadcast, so
		// onReceive runs on this thread before deliverSms returns.
		new RecieveBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
	}

	private static byte[] await(long id) throws InterruptedException {
		// Polls up to 200 times, 50 ms apart (about 10 seconds), until the transport has stored a
		// Response for the id, then returns its raw data for parseResult.
		for (int i = 0; i < 200; i++) {
			Response response = LocalDataService.getInstance().getResponseByRid(String.valueOf(id));
			if (response != null)
				return response.getData();
			Thread.sleep(50);
		}
		throw new AssertionError("no reply stored for " + id);
	}

	/**
	 * Reply plaintext is a 2-byte status, then the text as UTF only when one is given; plain(0,
	 * "T1") is 2 + 2 + 2 = 6 bytes.
	 */
	private static byte[] plain(int status, String text) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(status);
		if (text != null)
			out.writeUTF(text);
		return bytes.toByteArray();
	}

	private static byte[] concat(long id, byte[] tail) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeLong(id);
		out.write(tail);
		return bytes.toByteArray();
	}

	private static DataInputStream in(byte[] data) {
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	private static byte[] rest(DataInputStream in) throws Exception {
		// On a byte-array stream available() is exactly the bytes left, so this takes the whole
		// remainder.
		byte[] rest = new byte[in.available()];
		in.readFully(rest);
		return rest;
	}

	private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	/** RSA with the stand-in bank's private key (PKCS#8 PEM, made with the key pair in stubs/bank). */
	private static byte[] rsa(byte[] data) throws Exception {
		// The path is relative to the working directory, so the tests must run with the project
		// root as that directory.
		String pem = new String(Files.readAllBytes(Paths.get("stubs/bank/keys/private_key.pem")), "US-ASCII");
		// Strips the BEGIN and END lines; the MIME decoder skips the line breaks left in the
		// Base64.
		byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der)));
		return cipher.doFinal(data);
	}
}
