/*
 * Sends the app's banking operations to a REST endpoint and feeds the encrypted replies back into
 * the local request store. Each public operation first calls the base class's version to get a
 * request id, then has one per-operation builder turn its arguments into a request string. That
 * string goes as the single "param" of a POST to the configured REST URL, and an HttpDownloader is
 * started with a ResponseHandler bound to the id. The handler follows the download's progress: a
 * completed reply is decrypted with the key kept on the matching Request record and handed to
 * LocalDataService, and a failed one marks the record FAILED. The fields httpTask, httpRequest and
 * httpTaskRequestId describe only the latest send, so cancellation reaches the network only for
 * the most recent request.
 */
package net.melsafen.mobilebanking.service.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.melsafen.download.DownloadListener;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.Downloader;
import net.melsafen.download.HttpDownloader;
import net.melsafen.download.HttpRequest;
import net.melsafen.download.HttpRequest.HttpMethod;
import net.melsafen.download.RequestParam;
import net.melsafen.log.LogFactory;
import net.melsafen.log.LogFactory.TaggedLogger;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.service.BankingRequestService;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.service.request.AccountsMobileService;
import net.melsafen.mobilebanking.service.request.ChangePasswordService;
import net.melsafen.mobilebanking.service.request.StatementService;
import net.melsafen.mobilebanking.service.request.StatusMobileService;
import net.melsafen.mobilebanking.service.request.TransferVerificationMobileService;
import net.melsafen.mobilebanking.service.request.UnregisterMobileService;
import net.melsafen.mobilebanking.service.request.RegisterConfirmMobileService;
import net.melsafen.mobilebanking.service.request.BlockService;
import net.melsafen.mobilebanking.service.request.ChangePasswordAltService;
import net.melsafen.mobilebanking.service.request.CommitSpecifiedAccountService;
import net.melsafen.mobilebanking.service.request.CreateSecondPasswordService;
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
import net.melsafen.mobilebanking.service.request.TransferVerificationService;
import net.melsafen.mobilebanking.service.rest.GenericResponse;
import net.melsafen.mobilebanking.util.ByteEncoder;
import net.melsafen.mobilebanking.util.SslSocketFactoryProvider;
import net.melsafen.ui.AppPreferences;

/**
 * Overrides each operation of BankingRequestService with the same send sequence: super call for
 * the id, builder call, POST request with its socket factory, then a started HttpDownloader. The
 * builder fields it uses are not declared here, so they come from the base class; the constructor
 * fills them.
 */
public class EncryptedRequestService extends BankingRequestService {

    /**
     * Static, so it is shared by every instance and by the inner ResponseHandler. The handler uses
     * it to log ignored, undecodable and failed responses under this tag.
     */
    static TaggedLogger logger = LogFactory.getInstance().createLogger(
	    "RESTServiceFacade");

    /**
     * Download of the most recent send. Each send method replaces it without cancelling the one it
     * held, and that earlier download's own ResponseHandler still carries its own id.
     */
    private Downloader httpTask;
    /**
     * Request of the most recent send. ResponseHandler.onProgress takes a parameter with the same
     * name that shadows this field, so response handling reads the request the downloader reports,
     * not whatever this field holds by then.
     */
    private HttpRequest httpRequest;
    /** The request id of httpTask: each send builds its ResponseHandler just before the task. */
    private Long httpTaskRequestId;

    /**
     * Only fills the inherited builder fields and does no network work. Every builder gets the
     * same byte value, 114, so a change to that value must be made in each line.
     */
    public EncryptedRequestService() {

	// Mobile
	accountsService = new AccountsMobileService((byte) 114);
	// mediaService serves getMedias, and statusService serves login through buildStatusRequest.
	mediaService = new MediasService((byte) 114);
	statusService = new StatusMobileService((byte) 114);

	// Manage
	statementService = new StatementService((byte) 114);
	// changePasswordService serves changePassword, and the Alt builder below serves
	// changeSecondPassword. Both take the same argument list.
	changePasswordService = new ChangePasswordService((byte) 114);
	changePasswordAltService = new ChangePasswordAltService(
		(byte) 114);
	// Used only by createSecondPassword, whose builder takes deviceId before newPassword, the
	// order that method also uses.
	createSecondPasswordService = new CreateSecondPasswordService(
		(byte) 114);

	// Payment
	paymentService = new PaymentService((byte) 114);
	// Mapping of the payment builders: payBill2 uses paymentService, payShetaabiBill2 uses
	// paymentMobileService, payBill1 uses the Alt verification builder and payShetaabiBill1 uses
	// the plain verification builder.
	paymentMobileService = new PaymentMobileService((byte) 114);
	paymentVerificationAltService = new PaymentVerificationAltMobileService(
		(byte) 114);
	paymentVerificationService = new PaymentVerificationMobileService(
		(byte) 114);

	// Remain
	remainDetailService = new RemainDetailMobileService(
		(byte) 114);
	// getRemain uses remainDetailService with an account number, and getRemainShetab uses
	// remainService with card data.
	remainService = new RemainMobileService((byte) 114);

	// Transfer
	transferMobileService = new TransferMobileService((byte) 114);
	// Named with its full package here; transferShetab2 calls encodeRequest on it rather than
	// buildRequest.
	transferService = new net.melsafen.mobilebanking.service.request.TransferService(
		(byte) 114);
	transferAchService = new TransferAchMobileService((byte) 114);
	transferRtgsService = new TransferRtgsMobileService(
		(byte) 114);
	// transfer1 uses the mobile verification builder, and transferShetab1 uses the plain one
	// below.
	transferVerificationMobileService = new TransferVerificationMobileService(
		(byte) 114);
	transferVerificationService = new TransferVerificationService(
		(byte) 114);
	transferAchVerificationService = new TransferAchVerificationMobileService(
		(byte) 114);
	// Used by transferRtgs1 through encodeRequest, while the ACH verification builder above is
	// called through buildRequest.
	rtgsVerificationService = new RtgsVerificationService(
		(byte) 114);

	// Register
	registerService = new RegistrationMobileService((byte) 114);
	// unRegister uses buildUnregisterRequest, and verifyTask uses buildRegisterConfirmRequest on
	// the confirm builder below.
	unregisterService = new UnregisterMobileService((byte) 114);
	registerConfirmService = new RegisterConfirmMobileService(
		(byte) 114);

	// installment
	installmentVerificationService = new InstallmentVerificationService(
		(byte) 114);
	// requestInstallment goes to the verification builder above, and payInstallment goes to this
	// transfer builder.
	installmentTransferService = new InstallmentTransferService(
		(byte) 114);

	// block card
	blockService = new BlockService((byte) 114);

	// committed acc
	specifiedAccountsService = new SpecifiedAccountsMobileService(
		(byte) 114);

	// Used by commitSpecifiedAccount, while specifiedAccountsService serves getSpecifiedAccounts.
	commitSpecifiedAccountService = new CommitSpecifiedAccountService(
		(byte) 114);
    }

    /**
     * Wraps a built request string as the POST parameters. Each call returns a new map with one
     * entry, "param", holding a RequestParam made from null and the string, so no two sends share
     * a parameter map.
     */
    private Map<String, Object> buildParams(String request) {
	Map<String, Object> map = new HashMap<>();
	RequestParam param = new RequestParam(null, request);
	map.put("param", param);
	return map;

    }

    /**
     * Sends a registration. The id must come from super before the builder runs, because the
     * builder embeds it in the request and the ResponseHandler later uses it to find the stored
     * record.
     */
    @Override
    public long register(String sessionId, String serial,
	    String password, String deviceId, String deviceName, String androidId,
	    String phoneNumber, String emptyString) {
	// Every argument, including emptyString, goes unchanged both to the base call and to the
	// builder.
	Long requestId = super.register(sessionId, serial, password,
		deviceId, deviceName, androidId, phoneNumber, emptyString);

	String r = registerService.buildRequest(requestId, sessionId,
		serial, password, deviceId, deviceName, androidId, phoneNumber,
		emptyString);

	// The REST URL is read from AppPreferences on every send, so a changed preference applies from
	// the next request on. The body is always the one-entry map from buildParams.
	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	// The socket factory depends on the validate_ssl boolean resource, which is read again on each
	// send; every operation below repeats this step.
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	// The ResponseHandler argument is built before HttpDownloader's constructor runs and before
	// httpTask is assigned. Both fields therefore name this send before start(), so cancelRequest
	// with this id finds the right task.
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	// The returned id is the one the handler turns into the string key for LocalDataService
	// lookups.
	return requestId;
    }

    @Override
    public long login(String sessionId, String serial, String password,
	    String deviceId) {
	// A login goes out as a status request built by statusService.buildStatusRequest from the same
	// four arguments.
	Long requestId = super.login(sessionId, serial, password, deviceId);

	String r = statusService.buildStatusRequest(requestId, sessionId, serial,
		password, deviceId);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long getAccounts(ParsedResult parsedResult, String serial,
	    String deviceId) {
	Long requestId = super.getAccounts(parsedResult, serial,
		deviceId);

	// The builder takes the same parsedResult, serial and deviceId that were given to the base
	// call, with the id placed first.
	String r = accountsService.buildAccountsRequest(requestId,
		parsedResult, serial, deviceId);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long getSpecifiedAccounts(ParsedResult parsedResult,
	    String serial, String deviceId) {
	Long requestId = super.getSpecifiedAccounts(parsedResult, serial,
		deviceId);

	// Same shape as getAccounts, but the request comes from the specified-accounts builder.
	String r = specifiedAccountsService.buildRequest(requestId,
		parsedResult, serial, deviceId);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long getMedias(ParsedResult parsedResult, String serial,
	    String deviceId) {
	Long requestId = super.getMedias(parsedResult, serial, deviceId);

	// Media list request. Its arguments match getAccounts, but its builder is different.
	String r = mediaService.buildRequest(requestId, parsedResult,
		serial, deviceId);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long blockCard(ParsedResult parsedResult, String serial, String deviceId,
	    String cardNumber, String secondPassword) {
	Long requestId = super.blockCard(parsedResult, serial, deviceId, cardNumber,
		secondPassword);

	// The card number and second password go to the builder in the same order as in this method's
	// signature.
	String r = blockService.buildRequest(requestId, parsedResult, serial,
		deviceId, cardNumber, secondPassword);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long commitSpecifiedAccount(ParsedResult parsedResult,
	    String serial, String deviceId, String accountNumber) {
	Long requestId = super.commitSpecifiedAccount(parsedResult,
		serial, deviceId, accountNumber);

	// Carries the single accountNumber to commit, after serial and deviceId.
	String r = commitSpecifiedAccountService.buildRequest(requestId,
		parsedResult, serial, deviceId, accountNumber);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long getBalance(ParsedResult parsedResult, String accountNumber,
	    String deviceId, Date fromDate, Date toDate, Integer count) {
	Long requestId = super.getBalance(parsedResult, accountNumber, deviceId,
		fromDate, toDate, count);

	// count is unboxed here, so it must not be null; a null fails only after
	// super.getBalance has already run. The builder also takes its arguments in a different order
	// from this method: accountNumber, count, the two dates, then deviceId.
	String r = statementService.buildRequest(requestId, parsedResult,
		accountNumber, count.intValue(), fromDate, toDate, deviceId);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long changePassword(ParsedResult parsedResult, String serial,
	    String oldPassword, String newPassword, String deviceId) {
	Long requestId = super.changePassword(parsedResult, serial, oldPassword,
		newPassword, deviceId);

	// First-password change: oldPassword and newPassword go unchanged to the builder.
	String r = changePasswordService.buildRequest(requestId, parsedResult,
		serial, oldPassword, newPassword, deviceId);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long changeSecondPassword(ParsedResult parsedResult, String serial,
	    String oldPassword, String newPassword, String deviceId) {
	Long requestId = super.changeSecondPassword(parsedResult, serial,
		oldPassword, newPassword, deviceId);

	// Second-password change: the same arguments as changePassword, sent through the Alt builder.
	String r = changePasswordAltService.buildRequest(requestId,
		parsedResult, serial, oldPassword, newPassword, deviceId);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long createSecondPassword(ParsedResult parsedResult,
	    String serial, String deviceId, String newPassword) {
	Long requestId = super.createSecondPassword(parsedResult, serial,
		deviceId, newPassword);

	// Unlike the change methods, this one has no old password; only the new one is sent.
	String r = createSecondPasswordService.buildRequest(requestId,
		parsedResult, serial, deviceId, newPassword);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long payBill2(ParsedResult parsedResult, String uid,
	    String billId, String payId, String serial,
	    Long amount, String accountNumber, String deviceId, String trackingCode,
	    String secondPassword) {
	Long requestId = super.payBill2(parsedResult, uid, billId,
		payId, serial, amount, accountNumber, deviceId, trackingCode,
		secondPassword);

	// Account-based bill payment: all ten arguments after the id are passed in signature order.
	String r = paymentService.buildRequest(requestId, parsedResult,
		uid, billId, payId, serial, amount, accountNumber,
		deviceId, trackingCode, secondPassword);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long payBill1(ParsedResult parsedResult, String uid,
	    String billId, String payId, String serial, Long amount,
	    String accountNumber, String deviceId) {
	Long requestId = super.payBill1(parsedResult, uid, billId,
		payId, serial, amount, accountNumber, deviceId);

	// The account-based bill step without tracking code or second password, built by the Alt
	// verification builder.
	String r = paymentVerificationAltService.buildRequest(requestId,
		parsedResult, uid, billId, payId, serial, amount,
		accountNumber, deviceId);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long payShetaabiBill2(ParsedResult parsedResult, String uid,
	    String billId, String payId, String serial,
	    Long amount, String cardNumber, String pin, String cvv2,
	    String expiry, String deviceId, String trackingCode) {
	Long requestId = super.payShetaabiBill2(parsedResult, uid,
		billId, payId, serial, amount, cardNumber, pin,
		cvv2, expiry, deviceId, trackingCode);

	// Card-based bill payment: the card number, pin, cvv2 and expiry are passed in signature
	// order, followed by deviceId and trackingCode.
	String r = paymentMobileService.buildRequest(requestId, parsedResult,
		uid, billId, payId, serial, amount, cardNumber,
		pin, cvv2, expiry, deviceId, trackingCode);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long payShetaabiBill1(ParsedResult parsedResult, String uid,
	    String billId, String payId, String serial, Long amount,
	    String cardNumber, String pin, String cvv2, String expiry, String deviceId) {
	Long requestId = super.payShetaabiBill1(parsedResult, uid,
		billId, payId, serial, amount, cardNumber, pin, cvv2,
		expiry, deviceId);

	// The card-based bill step without a tracking code, built by the plain verification builder.
	String r = paymentVerificationService.buildRequest(requestId,
		parsedResult, uid, billId, payId, serial, amount,
		cardNumber, pin, cvv2, expiry, deviceId);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long getRemain(ParsedResult parsedResult, String serial,
	    String accountNumber, String deviceId) {
	Long requestId = super.getRemain(parsedResult, serial, accountNumber,
		deviceId);

	// Account balance by account number, built by remainDetailService.
	String r = remainDetailService.buildRequest(requestId, parsedResult,
		serial, accountNumber, deviceId);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long getRemainShetab(ParsedResult parsedResult, String serial,
	    String cardNumber, String pin, String expiry, String cvv2, String deviceId) {
	Long requestId = super.getRemainShetab(parsedResult, serial, cardNumber,
		pin, expiry, cvv2, deviceId);

	// Card balance: the builder gets expiry before cvv2, the same order as this method's
	// parameters.
	String r = remainService.buildRequest(requestId, parsedResult,
		serial, cardNumber, pin, expiry, cvv2, deviceId);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long transfer2(ParsedResult parsedResult, String fromAccountNumber,
	    String destination, String owner, long amount, String serial,
	    String deviceId, String reference, String secondPassword) {
	Long requestId = super.transfer2(parsedResult, fromAccountNumber, destination,
		owner, amount, serial, deviceId, reference, secondPassword);

	// owner goes only to the base call. The builder gets fromAccountNumber, destination, amount,
	// serial, deviceId, reference and secondPassword.
	String r = transferMobileService.buildRequest(requestId, parsedResult,
		fromAccountNumber, destination, amount, serial, deviceId, reference,
		secondPassword);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long transferShetab2(ParsedResult parsedResult,
	    String serial, String cardNumber, String pin,
	    String cvv2, String expiry, String destCardNumber,
	    long amount, String deviceId, String reference, String secondPassword) {
	Long requestId = super.transferShetab2(parsedResult, serial,
		cardNumber, pin, cvv2, expiry, destCardNumber,
		amount, deviceId, reference, secondPassword);

	// Card-to-card transfer: all eleven arguments after the id are passed in signature order
	// through encodeRequest.
	String r = transferService.encodeRequest(requestId, parsedResult,
		serial, cardNumber, pin, cvv2, expiry,
		destCardNumber, amount, deviceId, reference, secondPassword);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long transferAch2(ParsedResult parsedResult,
	    String serial, String deviceId,
	    String accountNumber, String iban,
	    String owner, String description, Long amount, String reference,
	    String secondPassword) {
	// Here the id is a primitive long. It is boxed when passed to ResponseHandler and returned
	// unchanged.
	long requestId = super.transferAch2(parsedResult,
		serial, deviceId, accountNumber,
		iban, owner, description, amount, reference,
		secondPassword);

	String r = transferAchService.buildRequest(requestId, parsedResult,
		serial, deviceId, accountNumber,
		iban, owner, description, amount, reference,
		secondPassword);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long transferRtgs2(ParsedResult parsedResult,
	    String serial, String deviceId,
	    String accountNumber, String iban,
	    String owner, String description, Long amount, String reference,
	    String secondPassword) {
	long requestId = super.transferRtgs2(parsedResult,
		serial, deviceId, accountNumber,
		iban, owner, description, amount, reference,
		secondPassword);

	// Same argument list as transferAch2, sent through the RTGS builder.
	String r = transferRtgsService.buildRequest(requestId, parsedResult,
		serial, deviceId, accountNumber,
		iban, owner, description, amount, reference,
		secondPassword);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long transfer1(net.melsafen.mobilebanking.model.result.ParsedResult parsedResult,
			  String toAccountNumber, String toCardNumber, String deviceId,
			  String fromAccountNumber, long amount) {
	Long requestId = super.transfer1(parsedResult, toAccountNumber, toCardNumber,
		deviceId, fromAccountNumber, amount);

	// fromAccountNumber and amount reach only the base call. The verification request carries just
	// toAccountNumber, toCardNumber and deviceId.
	String r = transferVerificationMobileService
		.buildTransferVerificationRequest(requestId, parsedResult,
			toAccountNumber, toCardNumber, deviceId);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long transferShetab1(net.melsafen.mobilebanking.model.result.ParsedResult parsedResult,
				String serial, String cardNumber, String pin,
				String cvv2, String expiry, String destCardNumber, String deviceId) {
	Long requestId = super.transferShetab1(parsedResult,
		serial, cardNumber, pin, cvv2, expiry,
		destCardNumber, deviceId);

	// The builder takes expiry before cvv2, the reverse of this method's parameter order.
	String r = transferVerificationService.encodeRequest(requestId,
		parsedResult, serial, cardNumber, pin,
		expiry, cvv2, destCardNumber, deviceId);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long transferAch1(net.melsafen.mobilebanking.model.result.ParsedResult parsedResult,
			     String serial, String deviceId,
			     String accountNumber, String iban,
			     String owner, String description, Long amount) {
	long requestId = super.transferAch1(parsedResult,
		serial, deviceId,
		accountNumber, iban, owner,
		description, amount);

	// All eight values after the id go to the ACH verification builder in signature order.
	String r = transferAchVerificationService.buildRequest(requestId,
		parsedResult, serial, deviceId,
		accountNumber, iban, owner,
		description, amount);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long transferRtgs1(net.melsafen.mobilebanking.model.result.ParsedResult parsedResult,
			      String serial, String deviceId,
			      String accountNumber, String iban,
			      String owner, String description, Long amount) {
	long requestId = super.transferRtgs1(parsedResult,
		serial, deviceId,
		accountNumber, iban, owner,
		description, amount);

	// Same arguments as transferAch1, sent through encodeRequest on the RTGS verification builder.
	String r = rtgsVerificationService.encodeRequest(requestId,
		parsedResult, serial, deviceId,
		accountNumber, iban, owner,
		description, amount);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long unRegister(net.melsafen.mobilebanking.model.result.ParsedResult parsedResult,
			   String serial, String password, String deviceId, String deviceName, String phoneNumber,
			   String simSerial, String emptyString) {
	Long requestId = super.unRegister(parsedResult, serial, password, deviceId,
		deviceName, phoneNumber, simSerial, emptyString);

	// All eight arguments, including simSerial and emptyString, go to the base call and to the
	// builder.
	String r = unregisterService.buildUnregisterRequest(requestId, parsedResult,
		serial, password, deviceId, deviceName, phoneNumber, simSerial, emptyString);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long verifyTask(net.melsafen.mobilebanking.model.result.ParsedResult parsedResult,
			   String uid) {
	// The id the base call returns is what the confirm request and the handler use.
	long requestId = super.verifyTask(parsedResult, uid);

	// The confirm request carries only the id, parsedResult and uid.
	String r = registerConfirmService.buildRegisterConfirmRequest(
		requestId, parsedResult, uid);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long requestInstallment(net.melsafen.mobilebanking.model.result.ParsedResult parsedResult,
				   String fromAccountNumber, String loanNumber, String deviceId) {
	Long requestId = super.requestInstallment(parsedResult, fromAccountNumber,
		loanNumber, deviceId);

	// fromAccountNumber reaches only the base call. The verification request carries loanNumber
	// and deviceId.
	String r = installmentVerificationService.buildRequest(requestId,
		parsedResult, loanNumber, deviceId);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    @Override
    public long payInstallment(net.melsafen.mobilebanking.model.result.ParsedResult parsedResult,
			  String fromAccountNumber, String loanNumber, String owner, long amount,
			  String serial, String deviceId, String reference, String secondPassword) {
	Long requestId = super.payInstallment(parsedResult, fromAccountNumber, loanNumber,
		owner, amount, serial, deviceId, reference, secondPassword);

	// owner reaches only the base call. The builder gets the account, loan number, amount, serial,
	// deviceId, reference and second password.
	String r = installmentTransferService.buildRequest(requestId,
		parsedResult, fromAccountNumber, loanNumber, amount, serial, deviceId,
		reference, secondPassword);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start();

	return requestId;
    }

    /**
     * requestId must not be null, because equals is called on it. A download that is not the
     * latest keeps running, but the record's CANCELLED status, checked by its handler, discards
     * its reply.
     */
    @Override
    public boolean cancelRequest(Long requestId) {
	// httpTask is whichever download was started last, since every send method overwrites it. It
	// is cancelled only when it is this request's download.
	if (httpTask != null && requestId.equals(httpTaskRequestId))
	    httpTask.cancel();
	// Runs whether or not a download was cancelled, and its result becomes the method's return
	// value.
	return LocalDataService.getInstance()
		.cancelRequest(String.valueOf(requestId));
    }

    /**
     * Listener bound to one request id. Being an inner class, it writes the outer
     * httpTaskRequestId and uses the outer listener field.
     */
    class ResponseHandler implements DownloadListener {
	private Long requestId;

	/**
	 * Records its id both locally and in the outer field. Building a handler therefore marks its
	 * id as the one whose download cancelRequest may stop.
	 */
	ResponseHandler(Long requestId) {
	    this.requestId = requestId;
	    httpTaskRequestId = requestId;
	}

	@Override
	public void onProgress(HttpRequest httpRequest,
			       DownloadProgress progress) {
	    // The store is keyed by the id's decimal string; for example, id 42 is looked up as "42".
	    Request request = LocalDataService.getInstance().getRequestByRid(
		    String.valueOf(requestId));

	    // Once the record is gone, the event is not even passed to the listener.
	    if (request == null) {
		logger.debug("No such a request. Ignoring response.");
		return;
	    }

	    // The listener hears every event for a known record, including COMPLETED for a cancelled
	    // request, because this call comes before the status checks below.
	    listener.onProgress(httpRequest, progress);

	    // Only STARTED, COMPLETED and FAILED change anything; PROGRESS and CANCELLED are only
	    // forwarded above.
	    if (progress.equals(DownloadProgress.STARTED)) {
		// The status is set before updateRequest, so the record passed in already carries SENT.
		request.setStatus("SENT");
		LocalDataService.getInstance().updateRequest(request);
	    } else if (progress.equals(DownloadProgress.PROGRESS)) {
	    } else if (progress.equals(DownloadProgress.COMPLETED)) {
		// do something with response

		if (request.getStatus() != null
			&& request.getStatus().equals("CANCELLED")) {
		    // request already cancelled. ignore response.
		    logger.debug("Request already cancelled. Ignoring response.");
		    // Returns without changing the status, so the record stays CANCELLED and its reply is
		    // discarded.
		    return;
		}

		// A new Gson is built on each completion. The reply body is JSON whose fields are read
		// into GenericResponse.
		Gson gson = new GsonBuilder().create();
		try {
		    GenericResponse response = null;
		    // The raw output bytes are decoded as UTF-8. If the parse yields null, the next
		    // dereference throws and the catch marks the record FAILED.
		    response = gson.fromJson(new String(httpRequest
			    .getOutputBytes(), "UTF-8"), GenericResponse.class);
		    // The response text is decoded by ByteEncoder over its full range, from 0 to its
		    // length, and then decrypted with the base64-decoded key stored on this record. A
		    // wrong key or malformed text lands in the catch.
		    byte decrypted[] = RequestBuilder.decryptAes(ByteEncoder.decode(response.response,
			    0, response.response.length()), AppPreferences
			    .decodeBase64(request.getKey()));

		    // Builds the data for handleResponse: the requestId from the reply as an 8-byte
		    // big-endian long, followed by the decrypted bytes. For example, 32 decrypted bytes
		    // give a 40-byte array.
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    DataOutputStream dos = new DataOutputStream(baos);

		    dos.writeLong(response.requestId);
		    dos.write(decrypted, 0, decrypted.length);

		    // Flushes the DataOutputStream before reading the buffer so that every written byte is
		    // in baos when toByteArray runs.
		    dos.flush();
		    dos.close();
		    byte[] responseData = baos.toByteArray();

		    // Runs inside the try, so an exception thrown while handling the response also marks
		    // the record FAILED.
		    LocalDataService.getInstance()
			    .handleResponse(request, responseData);
		} catch (Exception e) {
		    // Any failure in parsing, decoding, decrypting, framing or handing off the reply is
		    // logged here, and the record is saved as FAILED.
		    logger.error("failed decode!", e);
		    request.setStatus("FAILED");
		    LocalDataService.getInstance().updateRequest(request);
		    // Stops after saving FAILED; nothing else runs for this event.
		    return;
		}
	    } else if (progress.equals(DownloadProgress.CANCELLED)) {
	    } else if (progress.equals(DownloadProgress.FAILED)) {
		// handle failure
		logger.error("Download failed #" + httpRequest.responseCode);
		// An HTTP-level failure is handled the same way as a decode failure: status FAILED, then
		// updateRequest.
		request.setStatus("FAILED");
		// The response code is logged above before the status is saved.
		LocalDataService.getInstance().updateRequest(request);
	    }

	}

    }
}
