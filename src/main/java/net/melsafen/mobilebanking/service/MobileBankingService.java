/*
 * Serves as the single entry point for banking requests. getInstance picks a transport
 * implementation from the stored connection config, and that subclass implements the abstract send
 * methods. Replies arrive as raw bytes with a service id: parseResult handles single-object
 * replies and parseResults handles list replies, and each hands the bytes to the matching
 * request-builder field to read. The builder fields are protected and assigned by subclasses, so
 * both dispatch methods depend on that shared state. Cached accounts, media and statements are
 * read straight from LocalDataService without sending anything, and the final wrappers at the end
 * only rename abstract send methods.
 */
package net.melsafen.mobilebanking.service;

import java.util.Date;
import java.util.List;

import net.melsafen.mobilebanking.model.result.AccountAndType;
import net.melsafen.mobilebanking.model.result.AccountAndTypeSpecified;
import net.melsafen.mobilebanking.model.result.GenericResult;
import net.melsafen.mobilebanking.model.result.Media;
import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.model.result.Statement;
import net.melsafen.mobilebanking.service.http.EncryptedRequestService;
import net.melsafen.mobilebanking.service.request.AccountsMobileService;
import net.melsafen.mobilebanking.service.request.BlockService;
import net.melsafen.mobilebanking.service.request.ChangePasswordAltService;
import net.melsafen.mobilebanking.service.request.ChangePasswordService;
import net.melsafen.mobilebanking.service.request.CommitSpecifiedAccountService;
import net.melsafen.mobilebanking.service.request.CreateSecondPasswordService;
import net.melsafen.mobilebanking.service.request.StatementService;
import net.melsafen.mobilebanking.service.request.TransferVerificationMobileService;
import net.melsafen.mobilebanking.service.request.UnregisterMobileService;
import net.melsafen.mobilebanking.service.request.RegisterConfirmMobileService;
import net.melsafen.mobilebanking.service.request.StatusMobileService;
import net.melsafen.mobilebanking.service.request.InstallmentTransferService;
import net.melsafen.mobilebanking.service.request.InstallmentVerificationService;
import net.melsafen.mobilebanking.service.request.MediasService;
import net.melsafen.mobilebanking.service.request.PaymentService;
import net.melsafen.mobilebanking.service.request.PaymentMobileService;
import net.melsafen.mobilebanking.service.request.PaymentVerificationMobileService;
import net.melsafen.mobilebanking.service.request.PaymentVerificationAltMobileService;
import net.melsafen.mobilebanking.service.request.RegistrationMobileService;
import net.melsafen.mobilebanking.service.request.RemainDetailMobileService;
import net.melsafen.mobilebanking.service.request.RemainMobileService;
import net.melsafen.mobilebanking.service.request.SpecifiedAccountsMobileService;
import net.melsafen.mobilebanking.service.request.TransferAchMobileService;
import net.melsafen.mobilebanking.service.request.TransferAchVerificationMobileService;
import net.melsafen.mobilebanking.service.request.TransferMobileService;
import net.melsafen.mobilebanking.service.request.TransferRtgsMobileService;
import net.melsafen.mobilebanking.service.request.RtgsVerificationService;
import net.melsafen.mobilebanking.service.request.TransferService;
import net.melsafen.mobilebanking.service.request.TransferVerificationService;
import net.melsafen.mobilebanking.service.sms.SmsService;
import net.melsafen.ui.AppPreferences;

public abstract class MobileBankingService {
	/**
	 * This instance is shared across all calls. It is created on the first getInstance call whose
	 * config is not 114 and reused after that, so every caller on that path gets the same object.
	 */
	protected static SmsService smsService;

	/**
	 * None of the builder fields below are assigned in this class. parseResult and parseResults
	 * call through them without a null check, so a subclass must set each one whose replies it
	 * will parse, or that case throws NullPointerException.
	 */
	protected UnregisterMobileService unregisterService;
    protected RegisterConfirmMobileService registerConfirmService;
    protected BlockService blockService;
	protected SpecifiedAccountsMobileService specifiedAccountsService;
	protected CommitSpecifiedAccountService commitSpecifiedAccountService;
	/**
	 * Stored by setListener for subclasses to use; this class only writes it.
	 */
	protected ResponseListener listener;
	protected AccountsMobileService accountsService;
	protected MediasService mediaService;

	protected StatusMobileService statusService;
	protected StatementService statementService;
	protected ChangePasswordService changePasswordService;
	protected ChangePasswordAltService changePasswordAltService;
	protected CreateSecondPasswordService createSecondPasswordService;
    protected PaymentService paymentService;
	protected PaymentMobileService paymentMobileService;
	protected PaymentVerificationAltMobileService paymentVerificationAltService;
	protected PaymentVerificationMobileService paymentVerificationService;
	protected InstallmentVerificationService installmentVerificationService;
	protected InstallmentTransferService installmentTransferService;
    protected RemainDetailMobileService remainDetailService;
    protected RemainMobileService remainService;
	protected TransferMobileService transferMobileService;
	protected TransferService transferService;
	protected TransferAchMobileService transferAchService;
	protected TransferRtgsMobileService transferRtgsService;
	protected TransferVerificationMobileService transferVerificationMobileService;
	protected TransferVerificationService transferVerificationService;
	protected TransferAchVerificationMobileService transferAchVerificationService;
	protected RtgsVerificationService rtgsVerificationService;
    protected RegistrationMobileService registerService;

	/**
	 * Re-reads the connection config on every call, so a change made through setState takes effect
	 * at the next call. Config 114 builds a new EncryptedRequestService each time, so encrypted
	 * callers do not share one object. Any other value returns the cached SmsService.
	 */
	public static MobileBankingService getInstance() {
        MobileBankingService res;
        if (AppPreferences.getConnectionConfig() == 114) {
            res = new EncryptedRequestService();
        } else {
            // Lazy creation: getSmsService returns null until this branch has run once.
            if (smsService == null) {
                smsService = new SmsService();
            }
            res = smsService;
        }

		return res;
	}

    /**
     * True only for config 115. With that config getInstance still returns the SmsService, because
     * only 114 selects the encrypted path.
     */
    public boolean isMarketMode() {
        return AppPreferences.getConnectionConfig() == 115;
    }

	/**
	 * Being final, subclasses cannot change how the listener is stored; a later call replaces the
	 * earlier listener.
	 */
	public final void setListener(ResponseListener listener) {

		this.listener = listener;
	}

	/**
	 * Reads the local cache only. It is distinct from the abstract getAccounts(ParsedResult,
	 * String, String), which sends a request.
	 */
	public final List<AccountAndType> getAccounts() {
		return LocalDataService.getInstance().getAccounts();
	}

	public final List<AccountAndTypeSpecified> getAccountsSpecified() {
		return LocalDataService.getInstance().getSpecifiedAccounts();
	}

	public final List<Media> getMedia() {
		return LocalDataService.getInstance().getMedias();
	}

	/**
	 * Looks up locally stored statements by account id.
	 */
	public final List<Statement> getStatements(Long accountId) {
		return LocalDataService.getInstance().getStatements(accountId);
	}

	/**
	 * The case values match the byte codes that builders return from getServiceId. For example,
	 * TransferVerificationMobileService reports 's' = 115 and RegisterConfirmMobileService 'v' =
	 * 118, and both land here. A ServiceException thrown by a builder, such as one for a non-zero
	 * status in the reply, propagates unchanged.
	 */
	public GenericResult parseResult(byte serviceId, byte[] data) throws ServiceException {
		GenericResult result;
		// Each id maps to one builder. The list ids 97, 98, 102 and 109 appear only in
		// parseResults, so passing one of them here falls to default.
		switch (serviceId) {

		// For example, id 78 goes to the InstallmentTransferService held in installmentTransferService.
		case 78:
			result = installmentTransferService.parseResponse(data);
			break;
		case 99:
			result = changePasswordService.parseResponse(data);
			break;
		case 101:
			result = changePasswordAltService.parseResponse(data);
			break;
		case 110:
			result = installmentVerificationService.parseResponse(data);
			break;
		case 116:
			// Builders name their parse method differently (parseResult, parseResponse or a
			// service-specific name), so each case calls the name that builder defines.
			result = transferMobileService.parseResult(data);
			break;
		case 100:
			result = commitSpecifiedAccountService.parseResponse(data);
			break;
		case 119:
			result = createSecondPasswordService.parseResponse(data);
			break;
		case 103:
			result = transferAchVerificationService.parseResult(data);
			break;
		case 113:
			result = transferRtgsService.parseResult(data);
			break;
		case 112:
			result = paymentService.parseResponse(data);
			break;
		case 80:
			result = paymentMobileService.parseResult(data);
			break;
		case 104:
			result = transferAchService.parseResult(data);
			break;
		case 111:
			result = paymentVerificationAltService.parseResult(data);
			break;
		case 79:
			result = paymentVerificationService.parseResult(data);
			break;
		case 121:
			result = transferVerificationService.parseResult(data);
			break;
		case 118:
			result = registerConfirmService.parseRegisterConfirm(data);
			break;
		case 117:
			result = unregisterService.parseUnregister(data);
			break;
		case 105:
			result = registerService.parseResult(data);
			break;
		case 114:
			result = remainDetailService.parseResult(data);
			break;
		case 106:
			result = rtgsVerificationService.parseResult(data);
			break;
		case 120:
			result = transferService.parseResult(data);
			break;
		case 115:
			// The TransferResult comes back typed as GenericResult, so a caller must cast it back
			// to reach the destination, reference and owners.
			result = transferVerificationMobileService.parseTransferVerification(data);
			break;
		case 107:
			result = blockService.parseResponse(data);
			break;
		case 108:
			// parseStatus treats reply codes 44 and 45 as answers, not errors, and returns a
			// ParsedResult whose errorCode is 1 or 2; only other non-zero codes throw.
			result = statusService.parseStatus(data);
			break;
		case 122:
			result = remainService.parseResult(data);
			break;
		default:
			// An unknown id raises a RuntimeException, not a ServiceException, so it escapes
			// callers that catch only ServiceException.
			throw new RuntimeException("Incompatible Method Result or Service State: " + serviceId);
		}
		return result;

	}

	/**
	 * Used for replies that carry a counted list. Each builder returns an array sized by a count
	 * read from the reply; for example, AccountsMobileService reads a short count and then two
	 * strings per entry.
	 */
	public GenericResult[] parseResults(byte type, byte[] data) throws ServiceException {
		GenericResult[] results;
		switch (type) {
		case 97:
			results = accountsService.parseAccounts(data);
			break;
		case 109:
			results = mediaService.parseResponse(data);
			break;
		case 102:
			results = specifiedAccountsService.parseResult(data);
			break;
		case 98:
			results = statementService.parseResponse(data);
			break;
		default:
			// Any id outside 97, 98, 102 and 109 fails the same unchecked way as in parseResult.
			throw new RuntimeException("Incompatible Method Result or Service State: " + type);
		}
		return results;

	}
	
	/**
	 * Returns the shared instance without creating it, so the result is null until getInstance has
	 * taken the SMS path.
	 */
	public static SmsService getSmsService() {
		return smsService;
	}

	/**
	 * Persists the connection config that getInstance and isMarketMode read. Instances already
	 * handed out stay as they are; only later getInstance calls see the new value.
	 */
	public static void setState(byte state) {
        AppPreferences.setConnectionConfig(state);
	}

	/**
	 * Reads the same stored value; while 114 is stored, getInstance returns an
	 * EncryptedRequestService.
	 */
	public static byte getState() {
        return AppPreferences.getConnectionConfig();
	}

	/*
	 * ------------------------------------------------------------------------
	 * Send requests
	 * ------------------------------------------------------------------------
	 */

	public abstract long login(String sessionId, String serial, String password, String deviceId);

	/**
	 * The argument order of these abstract methods is the contract with the subclass. Many
	 * parameters are plain Strings, so swapping two compiles without error, and callers must
	 * follow the declared order exactly.
	 */
	public abstract long register(String sessionId, String serial, String password, String deviceId, String deviceName, String androidId, String phoneNumber, String emptyString);

	/**
	 * Sends the accounts request, unlike the no-argument getAccounts, which only reads the cache.
	 */
	public abstract long getAccounts(ParsedResult parsedResult, String serial, String deviceId);

	public abstract long commitSpecifiedAccount(ParsedResult parsedResult, String serial, String deviceId, String accountNumber);

	public abstract long payInstallment(ParsedResult parsedResult, String fromAccountNumber, String loanNumber, String owner, long amount,
			String serial, String deviceId, String reference, String secondPassword);

	public abstract long blockCard(ParsedResult parsedResult, String serial, String deviceId, String cardNumber, String secondPassword);

	/**
	 * The numbered pairs (transfer, payBill, payShetaabiBill, transferAch, transferRtgs,
	 * transferShetab) differ in that the second method of each takes extra fields such as
	 * reference or trackingCode. All except payShetaabiBill2 also add secondPassword.
	 */
	public abstract long transfer1(ParsedResult parsedResult, String toAccountNumber, String toCardNumber, String deviceId, String fromAccountNumber, long amount);

	public abstract long payBill1(ParsedResult parsedResult, String uid, String billId, String payId, String serial, Long amount, String accountNumber, String deviceId);

	public abstract long payBill2(ParsedResult parsedResult, String uid, String billId, String payId, String serial, Long amount, String accountNumber, String deviceId, String trackingCode, String secondPassword);

	public abstract long payShetaabiBill1(ParsedResult parsedResult, String uid, String billId, String payId, String serial, Long amount, String cardNumber, String pin, String cvv2, String expiry, String deviceId);

	public abstract long payShetaabiBill2(ParsedResult parsedResult, String uid, String billId, String payId, String serial, Long amount, String cardNumber, String pin, String cvv2, String expiry, String deviceId, String trackingCode);

	/**
	 * This method takes pin, expiry, cvv2 in that order, while the other card methods take pin,
	 * cvv2, expiry.
	 */
	public abstract long getRemainShetab(ParsedResult parsedResult, String serial, String cardNumber, String pin, String expiry, String cvv2, String deviceId);

	public abstract long transferShetab2(ParsedResult parsedResult, String serial, String cardNumber, String pin, String cvv2, String expiry, String destCardNumber, long amount, String deviceId, String reference, String secondPassword);

	public abstract long transferAch1(ParsedResult parsedResult, String serial, String deviceId, String accountNumber, String iban, String owner, String description, Long amount);

	public abstract long transferAch2(ParsedResult parsedResult, String serial, String deviceId, String accountNumber, String iban, String owner, String description, Long amount, String reference, String secondPassword);

	/**
	 * Unlike transferShetab2, this first step takes no amount.
	 */
	public abstract long transferShetab1(ParsedResult parsedResult, String serial, String cardNumber, String pin, String cvv2, String expiry, String destCardNumber, String deviceId);

	/**
	 * Takes a date range plus a boxed Integer count; createStatementRequest forwards to it.
	 */
	public abstract long getBalance(ParsedResult parsedResult, String accountNumber, String deviceId, Date startDate, Date endDate, Integer count);

	public abstract boolean cancelRequest(Long requestId);

	public abstract long verifyTask(ParsedResult parsedResult, String uid);

	public abstract long getSpecifiedAccounts(ParsedResult parsedResult, String serial, String deviceId);

	public abstract long createSecondPassword(ParsedResult parsedResult, String serial, String deviceId, String newPassword);

	public abstract long transfer2(ParsedResult parsedResult, String fromAccountNumber, String destination, String owner, long amount,
			String serial, String deviceId, String reference, String secondPassword);

	public abstract long changePassword(ParsedResult parsedResult, String serial, String oldPassword, String newPassword, String deviceId);

	public abstract long transferRtgs1(ParsedResult parsedResult, String serial, String deviceId, String accountNumber, String iban, String owner,
			String description, Long amount);

	public abstract long transferRtgs2(ParsedResult parsedResult, String serial, String deviceId, String accountNumber, String iban,
			String owner, String description, Long amount, String reference, String secondPassword);

	public abstract long unRegister(ParsedResult parsedResult, String serial, String password, String deviceId, String deviceName,
			String phoneNumber, String simSerial, String emptyString);

	public abstract long getMedias(ParsedResult parsedResult, String serial, String deviceId);

	public abstract long requestInstallment(ParsedResult parsedResult, String fromAccountNumber, String loanNumber, String deviceId);

	public abstract long changeSecondPassword(ParsedResult parsedResult, String serial, String oldPassword, String newPassword, String deviceId);

	public abstract long getRemain(ParsedResult parsedResult, String serial, String accountNumber, String deviceId);

	/*
	 * The names the screens call.
	 */
	public final long authenticate(String sessionId, String serial, String password, String deviceId) { return login(sessionId, serial, password, deviceId); }
	/**
	 * Returns the local cache through getAccounts() rather than sending a request.
	 */
	public final List<AccountAndType> getAccountList() { return getAccounts(); }
	/**
	 * Each wrapper from here on is final and forwards to exactly one abstract method in the same
	 * argument order, so subclasses implement only the abstract names. Here rows is passed on as
	 * getBalance's count.
	 */
	public final long createStatementRequest(ParsedResult parsedResult, String accountNumber, String deviceId, Date from, Date to, Integer rows) { return getBalance(parsedResult, accountNumber, deviceId, from, to, rows); }
	public final long requestCardList(ParsedResult parsedResult, String serial, String deviceId) { return getMedias(parsedResult, serial, deviceId); }
	public final long submitBillPay(ParsedResult parsedResult, String uid, String billId, String payId, String serial, Long amount, String accountNumber, String deviceId) { return payBill1(parsedResult, uid, billId, payId, serial, amount, accountNumber, deviceId); }
	/**
	 * submitPayment goes to payBill2, which takes an account number, while confirmPayment goes to
	 * payShetaabiBill2, which takes card details.
	 */
	public final long submitPayment(ParsedResult parsedResult, String uid, String billId, String payId, String serial, Long amount, String accountNumber, String deviceId, String trackingCode, String secondPassword) { return payBill2(parsedResult, uid, billId, payId, serial, amount, accountNumber, deviceId, trackingCode, secondPassword); }
	public final long requestPayment(ParsedResult parsedResult, String uid, String billId, String payId, String serial, Long amount, String cardNumber, String pin, String cvv2, String expiry, String deviceId) { return payShetaabiBill1(parsedResult, uid, billId, payId, serial, amount, cardNumber, pin, cvv2, expiry, deviceId); }
	public final long confirmPayment(ParsedResult parsedResult, String uid, String billId, String payId, String serial, Long amount, String cardNumber, String pin, String cvv2, String expiry, String deviceId, String trackingCode) { return payShetaabiBill2(parsedResult, uid, billId, payId, serial, amount, cardNumber, pin, cvv2, expiry, deviceId, trackingCode); }
	/**
	 * requestTransferInquiry forwards to transfer1, and requestTransfer on the next line to
	 * transfer2.
	 */
	public final long requestTransferInquiry(ParsedResult parsedResult, String toAccountNumber, String toCardNumber, String deviceId, String fromAccountNumber, long amount) { return transfer1(parsedResult, toAccountNumber, toCardNumber, deviceId, fromAccountNumber, amount); }
	public final long requestTransfer(ParsedResult parsedResult, String fromAccountNumber, String destination, String owner, long amount, String serial, String deviceId, String reference, String secondPassword) { return transfer2(parsedResult, fromAccountNumber, destination, owner, amount, serial, deviceId, reference, secondPassword); }
	/**
	 * requestFinePayment forwards to payInstallment, while requestQestPayment below forwards to
	 * requestInstallment.
	 */
	public final long requestFinePayment(ParsedResult parsedResult, String fromAccountNumber, String loanNumber, String owner, long amount, String serial, String deviceId, String reference, String secondPassword) { return payInstallment(parsedResult, fromAccountNumber, loanNumber, owner, amount, serial, deviceId, reference, secondPassword); }
	public final long requestAchTransfer(ParsedResult parsedResult, String serial, String deviceId, String accountNumber, String iban, String owner, String description, Long amount, String reference, String secondPassword) { return transferAch2(parsedResult, serial, deviceId, accountNumber, iban, owner, description, amount, reference, secondPassword); }
	public final long requestRtgsTransfer(ParsedResult parsedResult, String serial, String deviceId, String accountNumber, String iban, String owner, String description, Long amount, String reference, String secondPassword) { return transferRtgs2(parsedResult, serial, deviceId, accountNumber, iban, owner, description, amount, reference, secondPassword); }
	/**
	 * transferPaya and transferSatna forward to the first steps transferAch1 and transferRtgs1;
	 * the matching second steps are requestAchTransfer and requestRtgsTransfer.
	 */
	public final long transferPaya(ParsedResult parsedResult, String serial, String deviceId, String accountNumber, String iban, String owner, String description, Long amount) { return transferAch1(parsedResult, serial, deviceId, accountNumber, iban, owner, description, amount); }
	public final long transferSatna(ParsedResult parsedResult, String serial, String deviceId, String accountNumber, String iban, String owner, String description, Long amount) { return transferRtgs1(parsedResult, serial, deviceId, accountNumber, iban, owner, description, amount); }
	public final long requestQestPayment(ParsedResult parsedResult, String fromAccountNumber, String loanNumber, String deviceId) { return requestInstallment(parsedResult, fromAccountNumber, loanNumber, deviceId); }
	/**
	 * requestCardTransfer forwards to transferShetab1, and startTransfer on the next line to
	 * transferShetab2.
	 */
	public final long requestCardTransfer(ParsedResult parsedResult, String serial, String cardNumber, String pin, String cvv2, String expiry, String destCardNumber, String deviceId) { return transferShetab1(parsedResult, serial, cardNumber, pin, cvv2, expiry, destCardNumber, deviceId); }
	public final long startTransfer(ParsedResult parsedResult, String serial, String cardNumber, String pin, String cvv2, String expiry, String destCardNumber, long amount, String deviceId, String reference, String secondPassword) { return transferShetab2(parsedResult, serial, cardNumber, pin, cvv2, expiry, destCardNumber, amount, deviceId, reference, secondPassword); }
	/**
	 * Keeps getRemainShetab's pin, expiry, cvv2 order when forwarding.
	 */
	public final long requestCardBalance(ParsedResult parsedResult, String serial, String cardNumber, String pin, String expiry, String cvv2, String deviceId) { return getRemainShetab(parsedResult, serial, cardNumber, pin, expiry, cvv2, deviceId); }
	public final long startUnregister(ParsedResult parsedResult, String serial, String password, String deviceId, String deviceName, String phoneNumber, String simSerial, String emptyString) { return unRegister(parsedResult, serial, password, deviceId, deviceName, phoneNumber, simSerial, emptyString); }
}
