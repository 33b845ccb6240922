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
import net.melsafen.mobilebanking.service.request.RegisterMobileService;
import net.melsafen.mobilebanking.service.request.RegisterConfirmMobileService;
import net.melsafen.mobilebanking.service.request.StatusMobileService;
import net.melsafen.mobilebanking.service.request.InstallmentTransferService;
import net.melsafen.mobilebanking.service.request.InstallmentVerificationService;
import net.melsafen.mobilebanking.service.request.MediasService;
import net.melsafen.mobilebanking.service.request.PaymentService;
import net.melsafen.mobilebanking.service.request.PaymentMobileService;
import net.melsafen.mobilebanking.service.request.PaymentVerificationMobileService;
import net.melsafen.mobilebanking.service.request.PaymentVerificationAltMobileService;
import net.melsafen.mobilebanking.service.request.RegisterMobileService2;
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

/**
 * Base for the request transports. Subclasses fill the protected service fields, and this class
 * routes raw responses to them by id. The list getters read cached data through LocalDataService.
 */
public abstract class MobileBankingService {
	protected static SmsService smsService;

	protected RegisterMobileService registerService;
    protected RegisterConfirmMobileService registerConfirmService;
    protected BlockService blockService;
	protected SpecifiedAccountsMobileService specifiedAccountsService;
	protected CommitSpecifiedAccountService commitSpecifiedAccountService;
	/**
	 * Set through setListener and given HTTP request progress.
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
    protected RegisterMobileService2 registerService2;

	/**
	 * Picks the transport from the stored connection config on every call. Config 114 gets a fresh
	 * EncryptedRequestService each time, so a listener set on one instance does not carry to the
	 * next. Every other value returns the shared SmsService.
	 */
	public static MobileBankingService getInstance() {
        MobileBankingService res;
        if (AppPreferences.getConnectionConfig() == 114) {
            res = new EncryptedRequestService();
        } else {
            // Created on first use and then kept in the static field for later calls.
            if (smsService == null) {
                smsService = new SmsService();
            }
            res = smsService;
        }

		return res;
	}

    /**
     * True only for config 115. getInstance still serves that config through the SMS transport,
     * since it is not 114.
     */
    public boolean isMarketMode() {
        return AppPreferences.getConnectionConfig() == 115;
    }

	public final void setListener(ResponseListener l) {

		this.listener = l;
	}

	/**
	 * Returns locally stored accounts and sends nothing. The overload taking a ParsedResult is the
	 * one that sends a request.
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
	 * Parses a response that carries one result, using the service that owns the id. An id not
	 * listed here throws an unchecked RuntimeException rather than ServiceException. That includes
	 * the list ids 97, 98, 102 and 109, which belong to parseResults.
	 */
	public GenericResult parseResult(byte serviceId, byte[] data) throws ServiceException {
		GenericResult result;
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
			result = registerService.parseRegister(data);
			break;
		case 105:
			result = registerService2.parseResult(data);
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
			result = transferVerificationMobileService.parseTransferVerification(data);
			break;
		case 107:
			result = blockService.parseResponse(data);
			break;
		case 108:
			result = statusService.parseStatus(data);
			break;
		case 122:
			result = remainService.parseResult(data);
			break;
		default:
			throw new RuntimeException("Incompatible Method Result or Service State: " + serviceId);
		}
		return result;

	}

	/**
	 * Parses responses that carry several results. Only ids 97, 98, 102 and 109 are accepted. Any
	 * other id, including those handled by parseResult, throws RuntimeException.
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
			throw new RuntimeException("Incompatible Method Result or Service State: " + type);
		}
		return results;

	}
	
	/**
	 * Stays null until something assigns it, which getInstance does on its SMS path.
	 */
	public static SmsService getSmsService() {
		return smsService;
	}

	/**
	 * Persists the connection config. getInstance reads it on each call, so the next call switches
	 * transport. The shared SmsService is kept across switches.
	 */
	public static void setState(byte state) {
        AppPreferences.setConnectionConfig(state);
	}

	public static byte getState() {
        return AppPreferences.getConnectionConfig();
	}

	/*
	 * ------------------------------------------------------------------------
	 * Send requests
	 * ------------------------------------------------------------------------
	 */

	public abstract long login(String username, String password, String iranCel, String type);

	public abstract long register(String firstName, String lastName, String identitySerial, String dateOfBirth, String address, String nationalCode, String mobileNumber, String securityQuestionsAnswers);

	public abstract long getAccounts(ParsedResult parsedResult, String username, String secondPassword);

	public abstract long commitSpecifiedAccount(ParsedResult parsedResult, String username, String password2, String data);

	public abstract long transfer2(ParsedResult parsedResult, String accountSource, String dueDate, String amount, long requestId,
			String password2, String secondPassword, String serviceExpertCode, String otpCode);

	public abstract long blockCard(ParsedResult parsedResult, String first, String second, String third, String fourth);

	public abstract long transfer1(ParsedResult parsedResult, String channelPwd, String uid, String accountSource, String accountDestination, long amount);

	public abstract long payBill1(ParsedResult parsedResult, String accountNumber, String billId, String paymentId, String parameters, Long amount, String channelCode, String secondPassword);

	public abstract long payBill2(ParsedResult parsedResult, String uid, String channelPassword, String sourceAccountNumber, String destinationAccountNumber, Long amount, String channelCode, String description, String secondPassword, String cardCvv2);

	public abstract long payShetaabiBill1(ParsedResult parsedResult, String sourceAccountNumber, String destinationAccountNumber, String billId, String paymentId, Long amount, String channelCode, String description, String fromDate, String parameters, String secondPassword);

	public abstract long payShetaabiBill2(ParsedResult parsedResult, String shetaabPin, String shetaabPan, String serviceType, String subServiceType, Long amount, String channelCode, String description, String fromDate, String plateNumber, String travelNumber, String secondPassword);

	public abstract long getRemainShetab(ParsedResult parsedResult, String password, String uid, String pin, String pan, String channelPassword, String password2);

	public abstract long transferShetab2(ParsedResult parsedResult, String password, String password1, String pin, String pan, String password2, String cardNumber, long amount, String description, String trackingCode, String channelType);

	public abstract long transferAch1(ParsedResult parsedResult, String type, String channelPassword, String destinationBankType, String bankCode, String destinationType, String destinationSerial, Long amount);

	public abstract long transferAch2(ParsedResult parsedResult, String amount, String channelPassword, String code, String reference, String secondPassword, String uid, Long amount2, String bankCode, String destinationName);

	public abstract long transferShetab1(ParsedResult parsedResult, String channelPassword, String pan, String uid, String sourcePan, String password2, String amount, String description);

	public abstract long getBalance(ParsedResult parsedResult, String uid, String channePassword, Date startDate, Date endDate, Integer maxRows);

	public abstract boolean isRequestSent(Long requestId);

	public abstract long verifyTask(ParsedResult pr, String query);

	public abstract long getSpecifiedAccounts(ParsedResult parsedResult, String username, String secondPassword);

	public abstract long createSecondPassword(ParsedResult parsedResult, String username, String password, String secondPassword);

	public abstract long transfer22(ParsedResult parsedResult, String username, String securityAnswer, String serviceCode, long serviceCategoryCode,
			String serviceAmount, String additionalData, String billSizeId, String paymentId);

	public abstract long changePassword(ParsedResult parsedResult, String nationalCode, String oldPassword, String newPassword, String confirmPassword);

	public abstract long transferRtgs1(ParsedResult parsedResult, String amount, String currency, String channelPassword, String bank, String accountNumber,
			String secondPassword, Long originationDate);

	public abstract long transferRtgs2(ParsedResult parsedResult, String amount, String currency, String ibanAccount, String destinationName,
			String destinationNumber, String destinationBank, Long requestId, String PinOtp, String description2);

	public abstract long unRegister(ParsedResult parsedResult, String iBanAccount, String firstName, String lastName, String nationalCode,
			String branchCode, String birthday, String mobileNumber);

	public abstract long getMedias(ParsedResult parsedResult, String tag, String minSize);

	public abstract long requestInstallment(ParsedResult parsedResult, String channelPassword, String secondPassword, String otpCode);

	public abstract long changeSecondPassword(ParsedResult parsedResult, String oldPassword, String newPassword, String confirmPassword, String channelCode);

	public abstract long getRemain(ParsedResult parsedResult, String iPass, String channelCode, String secondPassword);

	/*
	 * The names the screens call; getStatements(long) cancels a request.
	 */
	public final long authenticate(String a, String b, String c, String d) { return login(a, b, c, d); }
	public final List<AccountAndType> getAccountList() { return getAccounts(); }
	public final long createStatementRequest(ParsedResult p, String a, String b, Date from, Date to, Integer rows) { return getBalance(p, a, b, from, to, rows); }
	public final long requestCardList(ParsedResult p, String a, String b) { return getMedias(p, a, b); }
	public final long submitBillPay(ParsedResult p, String a, String b, String c, String d, Long n, String e, String f) { return payBill1(p, a, b, c, d, n, e, f); }
	public final long submitPayment(ParsedResult p, String a, String b, String c, String d, Long n, String e, String f, String g, String h) { return payBill2(p, a, b, c, d, n, e, f, g, h); }
	public final long requestPayment(ParsedResult p, String a, String b, String c, String d, Long n, String e, String f, String g, String h, String i) { return payShetaabiBill1(p, a, b, c, d, n, e, f, g, h, i); }
	public final long confirmPayment(ParsedResult p, String a, String b, String c, String d, Long n, String e, String f, String g, String h, String i, String j) { return payShetaabiBill2(p, a, b, c, d, n, e, f, g, h, i, j); }
	public final long requestTransferInquiry(ParsedResult p, String a, String b, String c, String d, long n) { return transfer1(p, a, b, c, d, n); }
	public final long requestTransfer(ParsedResult p, String a, String b, String c, long n, String d, String e, String f, String g) { return transfer22(p, a, b, c, n, d, e, f, g); }
	public final long requestFinePayment(ParsedResult p, String a, String b, String c, long n, String d, String e, String f, String g) { return transfer2(p, a, b, c, n, d, e, f, g); }
	public final long requestAchTransfer(ParsedResult p, String a, String b, String c, String d, String e, String f, Long n, String g, String h) { return transferAch2(p, a, b, c, d, e, f, n, g, h); }
	public final long requestRtgsTransfer(ParsedResult p, String a, String b, String c, String d, String e, String f, Long n, String g, String h) { return transferRtgs2(p, a, b, c, d, e, f, n, g, h); }
	public final long transferPaya(ParsedResult p, String a, String b, String c, String d, String e, String f, Long n) { return transferAch1(p, a, b, c, d, e, f, n); }
	public final long transferSatna(ParsedResult p, String a, String b, String c, String d, String e, String f, Long n) { return transferRtgs1(p, a, b, c, d, e, f, n); }
	public final long requestQestPayment(ParsedResult p, String a, String b, String c) { return requestInstallment(p, a, b, c); }
	public final long requestCardTransfer(ParsedResult p, String a, String b, String c, String d, String e, String f, String g) { return transferShetab1(p, a, b, c, d, e, f, g); }
	public final long startTransfer(ParsedResult p, String a, String b, String c, String d, String e, String f, long n, String g, String h, String i) { return transferShetab2(p, a, b, c, d, e, f, n, g, h, i); }
	public final long requestCardBalance(ParsedResult p, String a, String b, String c, String d, String e, String f) { return getRemainShetab(p, a, b, c, d, e, f); }
	public final long startUnregister(ParsedResult p, String a, String b, String c, String d, String e, String f, String g) { return unRegister(p, a, b, c, d, e, f, g); }
	public final boolean getStatements(long requestId) { return isRequestSent(requestId); }
}
