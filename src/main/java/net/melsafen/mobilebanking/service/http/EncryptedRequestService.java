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
import net.melsafen.log.LogFactory2;
import net.melsafen.log.LogFactory2.TaggedLogger;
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
import net.melsafen.mobilebanking.service.request.RegisterMobileService;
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
import net.melsafen.mobilebanking.service.request.RegisterMobileService2;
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
 * Sends each banking operation as a POST to the REST URL. Every send method follows the same
 * steps. First the base class is called, and it returns the requestId. Then the matching builder
 * turns the arguments into a request string under that id. The string is posted, and a
 * ResponseHandler for the same id receives the reply.
 */
public class EncryptedRequestService extends BankingRequestService {

    /**
     * The log tag is "RESTServiceFacade", not this class's name; search logs by that tag.
     */
    static TaggedLogger logger = LogFactory2.getInstance().createLogger(
	    "RESTServiceFacade");

    /**
     * Shared by all send methods and replaced on every call, so only the latest task and request
     * are reachable through these fields.
     */
    private Downloader httpTask;
    private HttpRequest httpRequest;
    /** The request id of httpTask: each send builds its ResponseHandler just before the task. */
    private Long httpTaskRequestId;

    /**
     * The builder fields are not declared in this class; they are inherited and assigned here.
     * Every builder is given the same byte argument, 114.
     */
    public EncryptedRequestService() {

	// Mobile
	accountsService = new AccountsMobileService((byte) 114);
	mediaService = new MediasService((byte) 114);
	statusService = new StatusMobileService((byte) 114);

	// Manage
	statementService = new StatementService((byte) 114);
	changePasswordService = new ChangePasswordService((byte) 114);
	changePasswordAltService = new ChangePasswordAltService(
		(byte) 114);
	createSecondPasswordService = new CreateSecondPasswordService(
		(byte) 114);

	// Payment
	paymentService = new PaymentService((byte) 114);
	paymentMobileService = new PaymentMobileService((byte) 114);
	paymentVerificationAltService = new PaymentVerificationAltMobileService(
		(byte) 114);
	paymentVerificationService = new PaymentVerificationMobileService(
		(byte) 114);

	// Remain
	remainDetailService = new RemainDetailMobileService(
		(byte) 114);
	remainService = new RemainMobileService((byte) 114);

	// Transfer
	transferMobileService = new TransferMobileService((byte) 114);
	transferService = new net.melsafen.mobilebanking.service.request.TransferService(
		(byte) 114);
	transferAchService = new TransferAchMobileService((byte) 114);
	transferRtgsService = new TransferRtgsMobileService(
		(byte) 114);
	transferVerificationMobileService = new TransferVerificationMobileService(
		(byte) 114);
	transferVerificationService = new TransferVerificationService(
		(byte) 114);
	transferAchVerificationService = new TransferAchVerificationMobileService(
		(byte) 114);
	rtgsVerificationService = new RtgsVerificationService(
		(byte) 114);

	// Register
	registerService2 = new RegisterMobileService2((byte) 114);
	registerService = new RegisterMobileService((byte) 114);
	registerConfirmService = new RegisterConfirmMobileService(
		(byte) 114);

	// installment
	installmentVerificationService = new InstallmentVerificationService(
		(byte) 114);
	installmentTransferService = new InstallmentTransferService(
		(byte) 114);

	// block card
	blockService = new BlockService((byte) 114);

	// committed acc
	specifiedAccountsService = new SpecifiedAccountsMobileService(
		(byte) 114);

	commitSpecifiedAccountService = new CommitSpecifiedAccountService(
		(byte) 114);
    }

    /**
     * The server receives the whole built request in the single field "param". Any further field
     * would have to be added here, and it would then apply to every operation at once.
     */
    private Map<String, Object> buildParams(String request) {
	Map<String, Object> map = new HashMap<>();
	RequestParam param = new RequestParam(null, request);
	map.put("param", param);
	return map;

    }

    /**
     * The call to super must come first. Its requestId is put into the built request and also keys
     * the ResponseHandler, so both refer to the same request.
     */
    @Override
    public long register(String requestId2, String cardNumber,
	    String userNickname, String mobileNo, String branchCode, String key,
	    String password, String sourceType) {
	Long requestId = super.register(requestId2, cardNumber, userNickname,
		mobileNo, branchCode, key, password, sourceType);

	String r = registerService2.buildRequest(requestId, requestId2,
		cardNumber, userNickname, mobileNo, branchCode, key, password,
		sourceType);

	// The REST URL is read at send time, so a changed URL takes effect from the next request on.
	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	// The SSL socket factory is chosen from the validate_ssl resource on every send. It is set
	// before the downloader is built and started, so the request carries it when sent.
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long login(String pass, String cardnumber, String requestId2,
	    String sourceType) {
	Long requestId = super.login(pass, cardnumber, requestId2, sourceType);

	String r = statusService.buildStatusRequest(requestId, pass, cardnumber,
		requestId2, sourceType);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long getAccounts(ParsedResult parsedResult, String cardnumber,
	    String requestId2) {
	Long requestId = super.getAccounts(parsedResult, cardnumber,
		requestId2);

	String r = accountsService.buildAccountsRequest(requestId,
		parsedResult, cardnumber, requestId2);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long getSpecifiedAccounts(ParsedResult parsedResult,
	    String cardnumber, String requestId2) {
	Long requestId = super.getSpecifiedAccounts(parsedResult, cardnumber,
		requestId2);

	String r = specifiedAccountsService.buildRequest(requestId,
		parsedResult, cardnumber, requestId2);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long getMedias(ParsedResult parsedResult, String mediaType,
	    String requestId2) {
	Long requestId = super.getMedias(parsedResult, mediaType, requestId2);

	String r = mediaService.buildRequest(requestId, parsedResult,
		mediaType, requestId2);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long blockCard(ParsedResult parsedResult, String pan, String desc,
	    String cardnumber, String requestId2) {
	Long requestId = super.blockCard(parsedResult, pan, desc, cardnumber,
		requestId2);

	String r = blockService.buildRequest(requestId, parsedResult, pan,
		desc, cardnumber, requestId2);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long commitSpecifiedAccount(ParsedResult parsedResult,
	    String fromAccount1, String type, String requestId2) {
	Long requestId = super.commitSpecifiedAccount(parsedResult,
		fromAccount1, type, requestId2);

	String r = commitSpecifiedAccountService.buildRequest(requestId,
		parsedResult, fromAccount1, type, requestId2);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long getBalance(ParsedResult parsedResult, String rowCount,
	    String mediaType, Date fromDate, Date toDate, Integer lastTrackId) {
	Long requestId = super.getBalance(parsedResult, rowCount, mediaType,
		fromDate, toDate, lastTrackId);

	// lastTrackId is unboxed here, so it must not be null; a null fails only after
	// super.getBalance has already run. The builder also takes its arguments in a different order
	// from this method: rowCount, lastTrackId, the two dates, then mediaType.
	String r = statementService.buildRequest(requestId, parsedResult,
		rowCount, lastTrackId.intValue(), fromDate, toDate, mediaType);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long changePassword(ParsedResult parsedResult, String param,
	    String newPassword, String oldPassword, String requestId2) {
	Long requestId = super.changePassword(parsedResult, param, newPassword,
		oldPassword, requestId2);

	String r = changePasswordService.buildRequest(requestId, parsedResult,
		param, newPassword, oldPassword, requestId2);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long changeSecondPassword(ParsedResult parsedResult, String param,
	    String newPassword, String oldPassword, String requestId2) {
	Long requestId = super.changeSecondPassword(parsedResult, param,
		newPassword, oldPassword, requestId2);

	String r = changePasswordAltService.buildRequest(requestId,
		parsedResult, param, newPassword, oldPassword, requestId2);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long createSecondPassword(ParsedResult parsedResult,
	    String password, String description, String requestId2) {
	Long requestId = super.createSecondPassword(parsedResult, password,
		description, requestId2);

	String r = createSecondPasswordService.buildRequest(requestId,
		parsedResult, password, description, requestId2);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long payBill2(ParsedResult parsedResult, String billType,
	    String shNumber, String toCardNumber, String fromAccount,
	    Long amount, String billId, String paymentId, String requestId2,
	    String sourceType) {
	Long requestId = super.payBill2(parsedResult, billType, shNumber,
		toCardNumber, fromAccount, amount, billId, paymentId, requestId2,
		sourceType);

	String r = paymentService.buildRequest(requestId, parsedResult,
		billType, shNumber, toCardNumber, fromAccount, amount, billId,
		paymentId, requestId2, sourceType);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long payBill1(ParsedResult parsedResult, String billType,
	    String shNumber, String fromAccount, String descr, Long amount,
	    String source, String requestId2) {
	Long requestId = super.payBill1(parsedResult, billType, shNumber,
		fromAccount, descr, amount, source, requestId2);

	String r = paymentVerificationAltService.buildRequest(requestId,
		parsedResult, billType, shNumber, fromAccount, descr, amount,
		source, requestId2);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long payShetaabiBill2(ParsedResult parsedResult, String billType,
	    String shNumber, String toCardNumber, String fromAccount,
	    Long amount, String billId, String paymentId, String code1,
	    String code2, String requestId2, String sourceType) {
	Long requestId = super.payShetaabiBill2(parsedResult, billType,
		shNumber, toCardNumber, fromAccount, amount, billId, paymentId,
		code1, code2, requestId2, sourceType);

	String r = paymentMobileService.buildRequest(requestId, parsedResult,
		billType, shNumber, toCardNumber, fromAccount, amount, billId,
		paymentId, code1, code2, requestId2, sourceType);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long payShetaabiBill1(ParsedResult parsedResult, String billType,
	    String shNumber, String fromAccount, String descr, Long amount,
	    String source, String code1, String code2, String requestId2, String sourceType) {
	Long requestId = super.payShetaabiBill1(parsedResult, billType,
		shNumber, fromAccount, descr, amount, source, code1, code2,
		requestId2, sourceType);

	String r = paymentVerificationService.buildRequest(requestId,
		parsedResult, billType, shNumber, fromAccount, descr, amount,
		source, code1, code2, requestId2, sourceType);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long getRemain(ParsedResult parsedResult, String cardnumber,
	    String password, String requestId2) {
	Long requestId = super.getRemain(parsedResult, cardnumber, password,
		requestId2);

	String r = remainDetailService.buildRequest(requestId, parsedResult,
		cardnumber, password, requestId2);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long getRemainShetab(ParsedResult parsedResult, String cardNumber,
	    String month, String year, String cvv, String code1, String code2) {
	Long requestId = super.getRemainShetab(parsedResult, cardNumber, month,
		year, cvv, code1, code2);

	String r = remainService.buildRequest(requestId, parsedResult,
		cardNumber, month, year, cvv, code1, code2);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long transfer22(ParsedResult parsedResult, String fromAccount,
	    String fromList, String destination, long amount, String desc,
	    String descList, String cardnumber, String requestId2) {
	Long requestId = super.transfer22(parsedResult, fromAccount, fromList,
		destination, amount, desc, descList, cardnumber, requestId2);

	String r = transferMobileService.buildRequest(requestId, parsedResult,
		fromAccount, fromList, amount, desc, descList, cardnumber,
		requestId2);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long transferShetab2(ParsedResult parsedResult,
	    String cardNumberSource, String pin2Source, String cardExp,
	    String pinSource, String cvv2Source, String cardNumberDest,
	    long amount, String desc, String code1, String code2) {
	Long requestId = super.transferShetab2(parsedResult, cardNumberSource,
		pin2Source, cardExp, pinSource, cvv2Source, cardNumberDest,
		amount, desc, code1, code2);

	String r = transferService.encodeRequest(requestId, parsedResult,
		cardNumberSource, pin2Source, cardExp, pinSource, cvv2Source,
		cardNumberDest, amount, desc, code1, code2);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long transferAch2(ParsedResult parsedResult,
	    String intrabankSrcAccNumber, String pin2Source,
	    String interbankDstAccNumber, String interbankBankCode,
	    String interbankDesc, String ibanNumber, Long amount, String code1,
	    String code2) {
	long requestId = super.transferAch2(parsedResult,
		intrabankSrcAccNumber, pin2Source, interbankDstAccNumber,
		interbankBankCode, interbankDesc, ibanNumber, amount, code1,
		code2);

	String r = transferAchService.buildRequest(requestId, parsedResult,
		intrabankSrcAccNumber, pin2Source, interbankDstAccNumber,
		interbankBankCode, interbankDesc, ibanNumber, amount, code1,
		code2);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long transferRtgs2(ParsedResult parsedResult,
	    String interbankSrcAccNumber, String pin2Source,
	    String interbankDstAccNumber, String interbankBankCode,
	    String interbankDesc, String ibanNumber, Long amount, String code1,
	    String code2) {
	long requestId = super.transferRtgs2(parsedResult,
		interbankSrcAccNumber, pin2Source, interbankDstAccNumber,
		interbankBankCode, interbankDesc, ibanNumber, amount, code1,
		code2);

	String r = transferRtgsService.buildRequest(requestId, parsedResult,
		interbankSrcAccNumber, pin2Source, interbankDstAccNumber,
		interbankBankCode, interbankDesc, ibanNumber, amount, code1,
		code2);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long transfer1(net.melsafen.mobilebanking.model.result.ParsedResult parsedResult,
			  String fromAccount, String toAccount, String desc,
			  String requestId2, long amount) {
	Long requestId = super.transfer1(parsedResult, fromAccount, toAccount,
		desc, requestId2, amount);

	String r = transferVerificationMobileService
		.buildTransferVerificationRequest(requestId, parsedResult,
			fromAccount, toAccount, desc);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long transferShetab1(net.melsafen.mobilebanking.model.result.ParsedResult parsedResult,
				String cardNumberSource, String pinSource, String cardNumberDest,
				String descShort, String desc, String code1, String code2) {
	Long requestId = super.transferShetab1(parsedResult,
		cardNumberSource, pinSource, cardNumberDest, descShort, desc,
		code1, code2);

	// The builder takes desc before descShort, the reverse of this method's parameter order.
	String r = transferVerificationService.encodeRequest(requestId,
		parsedResult, cardNumberSource, pinSource, cardNumberDest,
		desc, descShort, code1, code2);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long transferAch1(net.melsafen.mobilebanking.model.result.ParsedResult parsedResult,
			     String intrabankSrcAccNumber, String interbankSrcAccNumber,
			     String interbankDstAccNumber, String interbankBankCode,
			     String interbankDesc, String interbankOwnerName, Long amount) {
	long requestId = super.transferAch1(parsedResult,
		intrabankSrcAccNumber, interbankSrcAccNumber,
		interbankDstAccNumber, interbankBankCode, interbankDesc,
		interbankOwnerName, amount);

	String r = transferAchVerificationService.buildRequest(requestId,
		parsedResult, intrabankSrcAccNumber, interbankSrcAccNumber,
		interbankDstAccNumber, interbankBankCode, interbankDesc,
		interbankOwnerName, amount);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long transferRtgs1(net.melsafen.mobilebanking.model.result.ParsedResult parsedResult,
			      String interbankSrcAccNumber, String interbankSrcAccNumber2,
			      String interbankDstAccNumber, String interbankBankCode,
			      String interbankDesc, String interbankOwnerName, Long amount) {
	long requestId = super.transferRtgs1(parsedResult,
		interbankSrcAccNumber, interbankSrcAccNumber2,
		interbankDstAccNumber, interbankBankCode, interbankDesc,
		interbankOwnerName, amount);

	String r = rtgsVerificationService.encodeRequest(requestId,
		parsedResult, interbankSrcAccNumber, interbankSrcAccNumber2,
		interbankDstAccNumber, interbankBankCode, interbankDesc,
		interbankOwnerName, amount);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long unRegister(net.melsafen.mobilebanking.model.result.ParsedResult parsedResult,
			   String pan, String phone, String postNum, String sheba, String bankName,
			   String bankBranch, String requestId2) {
	Long requestId = super.unRegister(parsedResult, pan, phone, postNum,
		sheba, bankName, bankBranch, requestId2);

	String r = registerService.buildRegisterRequest(requestId, parsedResult,
		pan, phone, postNum, sheba, bankName, bankBranch, requestId2);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long verifyTask(net.melsafen.mobilebanking.model.result.ParsedResult parsedResult,
			   String requestId2) {
	// The id the base call returns is what the confirm request and the handler use.
	long requestId = super.verifyTask(parsedResult, requestId2);

	String r = registerConfirmService.buildRegisterConfirmRequest(
		requestId, parsedResult, requestId2);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long requestInstallment(net.melsafen.mobilebanking.model.result.ParsedResult parsedResult,
				   String branch, String destCardNumber, String requestId2) {
	Long requestId = super.requestInstallment(parsedResult, branch,
		destCardNumber, requestId2);

	String r = installmentVerificationService.buildRequest(requestId,
		parsedResult, destCardNumber, requestId2);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public long transfer2(net.melsafen.mobilebanking.model.result.ParsedResult parsedResult,
			  String fromAccount, String fromDest, String fromList, long amount,
			  String desc, String descList, String cardnumber, String requestId2) {
	Long requestId = super.transfer2(parsedResult, fromAccount, fromDest,
		fromList, amount, desc, descList, cardnumber, requestId2);

	String r = installmentTransferService.buildRequest(requestId,
		parsedResult, fromAccount, fromDest, amount, desc, descList,
		cardnumber, requestId2);

	httpRequest = new SlowRequest(AppPreferences.getRestUrl(),
		buildParams(r), HttpMethod.POST);
	httpRequest.sslSocketFactory = SslSocketFactoryProvider
		.getSocketFactory(MobileBankingApplication.mobileBankingApplication
			.getResources()
			.getBoolean(R.bool.validate_ssl));
	httpTask = new HttpDownloader(httpRequest,
		new ResponseHandler(requestId));
	httpTask.start2();

	return requestId;
    }

    @Override
    public boolean isRequestSent(Long requestId) {
	// httpTask is whichever download was started last, since every send method overwrites it. It
	// is cancelled only when it is this request's download.
	if (httpTask != null && requestId.equals(httpTaskRequestId))
	    httpTask.cancel();
	// The stored request is cancelled by id whether or not a download was running.
	return LocalDataService.getInstance()
		.cancelRequest(String.valueOf(requestId));
    }

    /**
     * Handles download events for one request id. It keeps only the id and reloads the request
     * from LocalDataService on each event, so it never works on an earlier copy.
     */
    class ResponseHandler implements DownloadListener {
	private Long requestId;

	ResponseHandler(Long requestId) {
	    this.requestId = requestId;
	    httpTaskRequestId = requestId;
	}

	@Override
	public void onProgress(HttpRequest httpRequest,
			       DownloadProgress progress) {
	    // The request is looked up again by id on every event. If none is found, the event is
	    // dropped and the outer listener is not told either.
	    Request request = LocalDataService.getInstance().getRequestByRid(
		    String.valueOf(requestId));

	    if (request == null) {
		logger.debug("No such a request. Ignoring response.");
		return;
	    }

	    // The outer listener is told before any status check. So it sees COMPLETED even when the
	    // response is then ignored as cancelled, or fails to decode.
	    listener.onProgress(httpRequest, progress);

	    // Only COMPLETED checks for a CANCELLED status; STARTED and FAILED act on the request
	    // whatever its status. PROGRESS and CANCELLED events do nothing here beyond notifying the
	    // listener.
	    if (progress.equals(DownloadProgress.STARTED)) {
		// The status is set before deleteRequest, so the record passed in already carries SENT.
		request.setStatus("SENT");
		LocalDataService.getInstance().deleteRequest(request);
	    } else if (progress.equals(DownloadProgress.PROGRESS)) {
	    } else if (progress.equals(DownloadProgress.COMPLETED)) {
		// do something with response

		if (request.getStatus() != null
			&& request.getStatus().equals("CANCELLED")) {
		    // request already cancelled. ignore response.
		    logger.debug("Request already cancelled. Ignoring response.");
		    return;
		}

		Gson gson = new GsonBuilder().create();
		try {
		    GenericResponse response = null;
		    // The reply body is read as UTF-8 JSON. The checked encoding exception is one reason
		    // this sits inside the try.
		    response = gson.fromJson(new String(httpRequest
			    .getOutputBytes(), "UTF-8"), GenericResponse.class);
		    // The encoded response text is decoded over its full length. It is then decrypted with
		    // the key stored on the local request, which is kept Base64-encoded and decoded here.
		    // A key that does not match makes decryption throw, which ends in the FAILED branch
		    // below.
		    byte buf[] = RequestBuilder.decryptAes(ByteEncoder.decode(response.response,
			    0, response.response.length()), AppPreferences
			    .decodeBase64(request.getKey()));

		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    DataOutputStream dos = new DataOutputStream(baos);

		    // The buffer given to handleResponse is framed as an 8-byte big-endian requestId,
		    // followed by the decrypted bytes. That id comes from the server's reply, not the
		    // local id. For example, a 20-byte plaintext gives a 28-byte buffer. Keep this order
		    // and width in step with whatever reads that buffer.
		    dos.writeLong(response.requestId);
		    dos.write(buf, 0, buf.length);

		    dos.flush();
		    dos.close();
		    // ByteArrayOutputStream.close has no effect, so the bytes read after close still
		    // include everything written.
		    byte[] buf2 = baos.toByteArray();

		    LocalDataService.getInstance()
			    .handleResponse(request, buf2);
		} catch (Exception e) {
		    // Every failure in this block ends here: parsing, decoding, decryption, framing, or a
		    // null field in the reply. The request is marked FAILED and deleted, and
		    // handleResponse is never called for it.
		    logger.error("failed decode!", e);
		    request.setStatus("FAILED");
		    LocalDataService.getInstance().deleteRequest(request);
		    return;
		}
	    } else if (progress.equals(DownloadProgress.CANCELLED)) {
	    } else if (progress.equals(DownloadProgress.FAILED)) {
		// handle failure
		logger.error("Download failed #" + httpRequest.responseCode);
		// An HTTP-level failure is handled the same way as a decode failure: status FAILED, then
		// deleteRequest.
		request.setStatus("FAILED");
		LocalDataService.getInstance().deleteRequest(request);
	    }

	}

    }
}
