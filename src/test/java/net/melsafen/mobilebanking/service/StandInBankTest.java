/*
 * Drives MobileBankingService end to end against the inherited bank, step by step. Each step
 * issues a request, waits for its reply through a RequestPoller, and parses it with the service
 * code of the matching screen. Results are stored in AppPreferences and LocalDataService, so later
 * requests carry the login result. loginAndTransfer is the shared scenario, run once per
 * transport. registerDevice must run first in every test, because login sends the serial it
 * stores.
 */
package net.melsafen.mobilebanking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import net.melsafen.mobilebanking.AppTest;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.AccountAndType;
import net.melsafen.mobilebanking.model.result.GenericResult;
import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.model.result.RegisterResult;
import net.melsafen.mobilebanking.model.result.RemainResult;
import net.melsafen.mobilebanking.model.result.TransferResult;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.ui.AppPreferences;

import org.junit.Test;

/**
 * The app's service layer against the stand-in bank of stubs/bank, called as the screens call it
 * (register, login, accounts, transfer inquiry and transfer, balance), over HTTPS and over SMS.
 */
public class StandInBankTest extends AppTest {

	/**
	 * The debit and credit accounts of the transfer; the balance assertions read the bank under
	 * these same numbers.
	 */
	private static final String FROM = "1100000000001", TO = "1100000000002";

	@Test
	public void loginAndTransferOverHttp() throws Exception {
		AppPreferences.setConnectionConfig((byte) 114);
		loginAndTransfer();
	}

	@Test
	public void loginAndTransferOverSms() throws Exception {
		// With 115, getInstance hands out the SmsService, as TransportTest checks, so every
		// service() call in the scenario goes over SMS.
		MobileBankingService.setState((byte) 115);
		loginAndTransfer();
	}

	@Test
	public void wrongPasswordIsRefusedWithItsCode() throws Exception {
		AppPreferences.setConnectionConfig((byte) 114);
		registerDevice();
		try {
			// 9999 differs from the 1234 that registerDevice registered, so the reply has a
			// non-zero status. parseResult raises that status as the ServiceException code, here
			// 6. fail() runs only if no exception came.
			service().parseResult((byte) 108, reply(service().authenticate("", AppPreferences.getSerial(), "9999", DeviceInfo.getDeviceId())));
			fail();
		} catch (ServiceException e) {
			assertEquals(6, e.getCode());
		}
	}

	private void loginAndTransfer() throws Exception {
		registerDevice();
		ParsedResult login = (ParsedResult) service().parseResult((byte) 108,
				reply(service().authenticate("", AppPreferences.getSerial(), "1234", DeviceInfo.getDeviceId())));
		assertEquals(0, login.errorCode);
		// Once saved, getAuthenticateResult() supplies this login result to every later request in
		// the scenario.
		AppPreferences.saveAuthenticateResult(login, "1234");

		// My accounts [97], stored as AccountsActivity stores them
		GenericResult[] accounts = service().parseResults((byte) 97,
				reply(service().getAccounts(AppPreferences.getAuthenticateResult(), AppPreferences.getSerial(), DeviceInfo.getDeviceId())));
		assertEquals(2, accounts.length);
		// The array cast holds only if parseResults built an AccountAndType[] for code 97; a plain
		// GenericResult[] would throw ClassCastException.
		LocalDataService.getInstance().saveAccounts((AccountAndType[]) accounts);

		// TransferActivity [115], then TransferFinalizeActivity [116] with the inquiry's reference
		TransferResult inquiry = (TransferResult) service().parseResult((byte) 115, reply(service().requestTransferInquiry(
				AppPreferences.getAuthenticateResult(), TO, "", DeviceInfo.getDeviceId(), FROM, 1500000)));
		assertEquals(TO, inquiry.destinationNumber);
		assertEquals("علی رضایی", inquiry.getOwners()[0].result);
		// Reuses the inquiry's destination, first owner name and reference, so the transfer can
		// only follow a successful inquiry.
		long transfer = service().requestTransfer(AppPreferences.getAuthenticateResult(), FROM, inquiry.destinationNumber,
				inquiry.getOwners()[0].result, 1500000, AppPreferences.getSerial(), DeviceInfo.getDeviceId(),
				inquiry.getReference(), "4321");
		GenericResult done = service().parseResult((byte) 116, reply(transfer));
		// Read from the bank's books, not from the reply. Each expected figure is 1500000 away
		// from 5000000 and 20000000, the balances the two accounts must open with for these
		// assertions to hold.
		assertEquals(3500000, bank.balance(FROM));
		assertEquals(21500000, bank.balance(TO));

		// the transfer's tracking id kept with the stored request, for verify [118] in the request log
		assertEquals(done.uid, LocalDataService.getInstance().getRequestByRid(String.valueOf(transfer)).getUid());

		// the balance [114] of AccountsActivity, read back from the stored reply
		long id = service().getRemain(AppPreferences.getAuthenticateResult(), AppPreferences.getSerial(), TO,
				DeviceInfo.getDeviceId());
		// Only waits until the reply is stored; the returned bytes are dropped because the parse
		// below reads them back from LocalDataService by request id.
		reply(id);
		RemainResult remain = (RemainResult) service().parseResult((byte) 114,
				LocalDataService.getInstance().getResponseByRid(String.valueOf(id)).getData());
		assertEquals(21500000, remain.remain);
		assertEquals(19500000, remain.availableRemain);
	}

	private void registerDevice() throws Exception {
		RegisterResult registered = (RegisterResult) service().parseResult((byte) 105,
				reply(service().register("", "1001", "1234", DeviceInfo.getDeviceId(), DeviceInfo.getDeviceName(),
						DeviceInfo.getId(), DeviceInfo.getPhoneNumber(), DeviceInfo.getEmptyString())));
		assertEquals(0, registered.state);
		AppPreferences.setSerial("1001"); // as RegisterationActivity.saveRegistration keeps it for the login screen
	}

	/** The transport of the stored connection config, with a listener as the screens set one. */
	private static MobileBankingService service() {
		MobileBankingService service = MobileBankingService.getInstance();
		// Set on every call because getInstance follows the stored config and can return the other
		// transport object, as TransportTest shows.
		service.setListener((request, progress) -> { });
		return service;
	}

	/** Waits for the reply as the screens do, with a RequestPoller; the SMS gateway carries SMS meanwhile. */
	private byte[] reply(long id) throws Exception {
		// A one-slot array lets the anonymous poller hand its outcome to this thread; it ends as
		// the Response or as the name of the callback that ran.
		final Object[] outcome = new Object[1];
		RequestPoller poller = new RequestPoller(id) {
			public void onResponse(Response response) {
				outcome[0] = response;
			}

			public void onFailed(Request request) {
				outcome[0] = "failed";
			}

			public void onCancelled(Request request) {
				outcome[0] = "cancelled";
			}

			public void onStopped() {
				outcome[0] = "stopped";
			}
		};
		Thread thread = new Thread(poller);
		thread.start();
		waitFor(() -> !thread.isAlive());
		// Anything but a Response, including null when no callback ran, fails the step with the
		// request id and the outcome.
		if (!(outcome[0] instanceof Response))
			throw new AssertionError("request " + id + ": " + outcome[0]);
		// A Response in any state other than RECEIVED also fails the step.
		assertEquals("RECEIVED", ((Response) outcome[0]).getStatus());
		return ((Response) outcome[0]).getData();
	}

}
