/*
 * Records each banking operation as a saved request. Every method wraps a typed request object in
 * a Request, has the LocalDataService singleton save it, and returns that Request's rid parsed as
 * a long. Only the values handed to each request constructor are kept with the request; the other
 * arguments a method receives are not. register and login are the only methods that touch shared
 * application state: they install an AesCipher built from the password as the application-wide
 * session.
 */
package net.melsafen.mobilebanking.service;

import java.util.Date;

import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.request.ReqAccounts;
import net.melsafen.mobilebanking.model.request.ReqBalance;
import net.melsafen.mobilebanking.model.request.ReqBlockCard;
import net.melsafen.mobilebanking.model.request.ReqCommitSpecAccount;
import net.melsafen.mobilebanking.model.request.ReqInstallment;
import net.melsafen.mobilebanking.model.request.ReqLogin;
import net.melsafen.mobilebanking.model.request.ReqMedias;
import net.melsafen.mobilebanking.model.request.ReqPassChange;
import net.melsafen.mobilebanking.model.request.ReqPayBill1;
import net.melsafen.mobilebanking.model.request.ReqPayBill2;
import net.melsafen.mobilebanking.model.request.ReqPayShetaabiBill1;
import net.melsafen.mobilebanking.model.request.ReqPayShetaabiBill2;
import net.melsafen.mobilebanking.model.request.ReqRegister;
import net.melsafen.mobilebanking.model.request.ReqRemain;
import net.melsafen.mobilebanking.model.request.ReqRemainShetab;
import net.melsafen.mobilebanking.model.request.ReqSecPassChange;
import net.melsafen.mobilebanking.model.request.ReqSecPassCreate;
import net.melsafen.mobilebanking.model.request.ReqSpecifiedAccounts;
import net.melsafen.mobilebanking.model.request.ReqTransfer1;
import net.melsafen.mobilebanking.model.request.ReqTransfer2;
import net.melsafen.mobilebanking.model.request.ReqTransferAch1;
import net.melsafen.mobilebanking.model.request.ReqTransferAch2;
import net.melsafen.mobilebanking.model.request.ReqTransferRtgs1;
import net.melsafen.mobilebanking.model.request.ReqTransferRtgs2;
import net.melsafen.mobilebanking.model.request.ReqTransferShetab1;
import net.melsafen.mobilebanking.model.request.ReqTransferShetab2;
import net.melsafen.mobilebanking.model.request.ReqUnRegister;
import net.melsafen.mobilebanking.model.request.ReqVerifyTask;
import net.melsafen.mobilebanking.model.result.AccountAndType;
import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.util.AesCipher;

/**
 * The methods share one pattern: build the request object, save it through LocalDataService, then
 * read back the rid. The rid is read only after saveRequest returns.
 */
public abstract class BankingRequestService extends MobileBankingService {

	public BankingRequestService() {
		super();
	}

	public long verifyTask(ParsedResult parsedResult, String uid) {
		Request request = new Request(new ReqVerifyTask());
		LocalDataService.getInstance().saveRequest(request);
		// Long.parseLong needs the rid to be a decimal string, so a rid of "42" returns 42L. A
		// null or non-numeric rid throws NumberFormatException; every method below ends the same
		// way.
		return Long.parseLong(request.getRid());
	}

	@Override
	public long getBalance(ParsedResult parsedResult, String accountNumber, String deviceId, Date startDate, Date endDate, Integer count) {
		// Only the account number and the date range reach the request; count and deviceId are not
		// stored.
		Request request = new Request(new ReqBalance(accountNumber, startDate, endDate));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long register(String sessionId, String serial, String password, String deviceId, String deviceName, 
			String androidId, String phoneNumber, String emptyString) {
		// Always replaces the application session with a cipher keyed from this password, even
		// when one already exists. This happens before the register request is saved.
		MobileBankingApplication.setSession(new AesCipher(password));
		Request request = new Request(new ReqRegister());
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long login(String sessionId, String serial, String password, String deviceId) {
		// Builds a cipher only when no session exists, so after register or an earlier login the
		// password passed here does not change the session.
		if (MobileBankingApplication.getSession() == null)
			MobileBankingApplication.setSession(new AesCipher(password));
		Request request = new Request(new ReqLogin());
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long getAccounts(ParsedResult parsedResult, String serial, String deviceId) {
		Request request = new Request(new ReqAccounts());
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long getSpecifiedAccounts(ParsedResult parsedResult, String serial, String deviceId) {
		Request request = new Request(new ReqSpecifiedAccounts());
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long getMedias(ParsedResult parsedResult, String serial, String deviceId) {
		Request request = new Request(new ReqMedias());
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long blockCard(ParsedResult parsedResult, String serial, String deviceId, String cardNumber, String secondPassword) {
		// The request records only the card number; the second password is not part of it.
		Request request = new Request(new ReqBlockCard(cardNumber));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long commitSpecifiedAccount(ParsedResult parsedResult, String serial, String deviceId, String accountNumber) {
		Request request = new Request(new ReqCommitSpecAccount(accountNumber));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long changePassword(ParsedResult parsedResult, String serial, String oldPassword, String newPassword, String deviceId) {
		// ReqPassChange is built with no arguments, so neither the old nor the new password is
		// placed in the request.
		Request request = new Request(new ReqPassChange());
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long changeSecondPassword(ParsedResult parsedResult, String serial, String oldPassword, String newPassword, String deviceId) {
		Request request = new Request(new ReqSecPassChange());
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long createSecondPassword(ParsedResult parsedResult, String serial, String deviceId, String newPassword) {
		// Like the change methods, the new second password is not passed into ReqSecPassCreate.
		Request request = new Request(new ReqSecPassCreate());
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long payBill2(ParsedResult parsedResult, String uid, String billId, String payId, String serial,
			Long amount, String accountNumber, String deviceId, String trackingCode, String secondPassword) {
		// Second step of an account bill payment: unlike payBill1 it carries the amount and the
		// tracking code.
		Request request = new Request(new ReqPayBill2(uid, billId, payId, amount, accountNumber, trackingCode));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long payBill1(ParsedResult parsedResult, String uid, String billId, String payId, String serial,
			Long amount, String accountNumber, String deviceId) {
		// First step: bill id, payment id and account are stored, but not the amount, even though
		// it is a parameter.
		Request request = new Request(new ReqPayBill1(uid, billId, payId, accountNumber));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long payShetaabiBill2(ParsedResult parsedResult, String uid, String billId, String payId, String serial,
			Long amount, String cardNumber, String pin, String cvv2, String expiry, String deviceId, String trackingCode) {
		// Card-based second step: pin, cvv2 and expiry are not passed in, only the card number
		// alongside the bill data, amount and tracking code.
		Request request = new Request(new ReqPayShetaabiBill2(uid, billId, payId, amount, cardNumber, trackingCode));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long payShetaabiBill1(ParsedResult parsedResult, String uid, String billId, String payId, String serial,
			Long amount, String cardNumber, String pin, String cvv2, String expiry, String deviceId) {
		// Card-based first step stores the bill and payment ids and the card number only.
		Request request = new Request(new ReqPayShetaabiBill1(uid, billId, payId, cardNumber));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long requestInstallment(ParsedResult parsedResult, String fromAccountNumber, String loanNumber, String deviceId) {
		// The only request here that stores deviceId.
		Request request = new Request(new ReqInstallment(fromAccountNumber, loanNumber, deviceId));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long payInstallment(ParsedResult parsedResult, String fromAccountNumber, String loanNumber, String owner, 
			long amount, String serial, String deviceId, String reference, String secondPassword) {
		// Reuses the transfer request type. The loan number takes the same argument position that
		// transfer2 fills with the destination, so an installment payment is stored as a transfer
		// to the loan.
		Request request = new Request(new ReqTransfer2(amount, fromAccountNumber, owner, loanNumber, reference));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long getRemain(ParsedResult parsedResult, String serial, String accountNumber, String deviceId) {
		// The account must already be known locally, because its type is needed to build the
		// request.
		AccountAndType found = LocalDataService.getInstance().getAccountByNumber(accountNumber);
		// An unknown account returns -1 before anything is saved, so no request exists for that
		// call.
		if (found == null)
			return -1;

		// accountType comes from the local record, not from the caller.
		Request request = new Request(new ReqRemain(accountNumber, found.accountType));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long getRemainShetab(ParsedResult parsedResult, String serial, String cardNumber, String pin,
			String expiry, String cvv2, String deviceId) {
		Request request = new Request(new ReqRemainShetab(cardNumber));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long transfer2(ParsedResult parsedResult, String fromAccountNumber, String destination, String owner, 
			long amount, String serial, String deviceId, String reference, String secondPassword) {
		// Argument order is amount, source, owner, destination, reference; payInstallment relies
		// on the same order.
		Request request = new Request(new ReqTransfer2(amount, fromAccountNumber, owner, destination, reference));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long transferShetab2(ParsedResult parsedResult, String serial, String cardNumber, String pin, String cvv2, 
			String expiry, String destCardNumber, long amount, String deviceId, String reference, String secondPassword) {
		// Only the amount, both card numbers and the reference are stored; card secrets are not.
		Request request = new Request(new ReqTransferShetab2(amount, cardNumber, destCardNumber, reference));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long transferAch2(ParsedResult parsedResult, String serial, String deviceId, String accountNumber, 
			String iban, String owner, String description, Long amount, String reference, String secondPassword) {
		// ACH and RTGS second steps build identically shaped requests, and these are the only
		// transfers that store serial.
		Request request = new Request(new ReqTransferAch2(serial, accountNumber, iban, owner, description, amount, reference));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long transferRtgs2(ParsedResult parsedResult, String serial, String deviceId, String accountNumber, 
			String iban, String owner, String description, Long amount, String reference, String secondPassword) {
		// Same fields as transferAch2, in the same order, but as an RTGS request.
		Request request = new Request(new ReqTransferRtgs2(serial, accountNumber, iban, owner, description, amount, reference));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long transfer1(ParsedResult parsedResult, String toAccountNumber, String toCardNumber, String deviceId, String fromAccountNumber, long amount) {
		// Both the destination account and the destination card are passed through; the request
		// type decides which one is used.
		Request request = new Request(new ReqTransfer1(amount, fromAccountNumber, toAccountNumber, toCardNumber));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long transferShetab1(ParsedResult parsedResult, String serial, String cardNumber, String pin, String cvv2, 
			String expiry, String destCardNumber, String deviceId) {
		// First step of a card transfer records only the two card numbers.
		Request request = new Request(new ReqTransferShetab1(cardNumber, destCardNumber));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long transferAch1(ParsedResult parsedResult, String serial, String deviceId, String accountNumber, 
			String iban, String owner, String description, Long amount) {
		// First step of an ACH transfer: same fields as transferAch2 without the reference.
		Request request = new Request(new ReqTransferAch1(serial, accountNumber, iban, owner, description, amount));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long transferRtgs1(ParsedResult parsedResult, String serial, String deviceId, String accountNumber, 
			String iban, String owner, String description, Long amount) {
		// First step of an RTGS transfer: same fields as transferRtgs2 without the reference.
		Request request = new Request(new ReqTransferRtgs1(serial, accountNumber, iban, owner, description, amount));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long unRegister(ParsedResult parsedResult, String serial, String password, String deviceId, String deviceName, String phoneNumber, 
			String simSerial, String emptyString) {
		// Does not call setSession, so the session set by register or login stays in place after
		// this request is saved.
		Request request = new Request(new ReqUnRegister());
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

}
