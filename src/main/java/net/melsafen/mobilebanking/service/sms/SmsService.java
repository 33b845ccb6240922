/*
 * Sends banking requests as SMS messages and turns SMS replies back into responses for the request
 * store. Every request method follows the same sequence. The base class call creates the request
 * and returns its id, markRequestSent stores status SENT, an SMS-specific builder turns the
 * arguments into message text, and SmsSender sends it to the configured number while the shared
 * listener gets progress at STARTED, 30 and 40. Two broadcast receivers registered in the
 * constructor move progress to 50 when the message is sent and to 70 when it is delivered, or show
 * a toast on failure. Incoming messages reach the synchronized onSmsReceived, which collects parts
 * per session id; once all parts have arrived it decodes them, decrypts them with the key stored
 * on the matching request, and passes the result to LocalDataService.
 */
package net.melsafen.mobilebanking.service.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.HashMap;

import net.melsafen.download.DownloadProgress;
import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.service.BankingRequestService;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.request.AccountsMobileService;
import net.melsafen.mobilebanking.service.request.BlockService;
import net.melsafen.mobilebanking.service.request.ChangePasswordAltService;
import net.melsafen.mobilebanking.service.request.ChangePasswordService;
import net.melsafen.mobilebanking.service.request.CommitSpecifiedAccountService;
import net.melsafen.mobilebanking.service.request.CreateSecondPasswordService;
import net.melsafen.mobilebanking.service.request.InstallmentTransferService;
import net.melsafen.mobilebanking.service.request.InstallmentVerificationService;
import net.melsafen.mobilebanking.service.request.MediasService;
import net.melsafen.mobilebanking.service.request.PaymentMobileService;
import net.melsafen.mobilebanking.service.request.PaymentService;
import net.melsafen.mobilebanking.service.request.PaymentVerificationAltMobileService;
import net.melsafen.mobilebanking.service.request.PaymentVerificationMobileService;
import net.melsafen.mobilebanking.service.request.RegisterConfirmMobileService;
import net.melsafen.mobilebanking.service.request.UnregisterMobileService;
import net.melsafen.mobilebanking.service.request.RegistrationMobileService;
import net.melsafen.mobilebanking.service.request.RemainDetailMobileService;
import net.melsafen.mobilebanking.service.request.RemainMobileService;
import net.melsafen.mobilebanking.service.request.RtgsVerificationService;
import net.melsafen.mobilebanking.service.request.SpecifiedAccountsMobileService;
import net.melsafen.mobilebanking.service.request.StatementService;
import net.melsafen.mobilebanking.service.request.StatusMobileService;
import net.melsafen.mobilebanking.service.request.TransferAchMobileService;
import net.melsafen.mobilebanking.service.request.TransferAchVerificationMobileService;
import net.melsafen.mobilebanking.service.request.TransferMobileService;
import net.melsafen.mobilebanking.service.request.TransferRtgsMobileService;
import net.melsafen.mobilebanking.service.request.TransferService;
import net.melsafen.mobilebanking.service.request.TransferVerificationMobileService;
import net.melsafen.mobilebanking.service.request.TransferVerificationService;
import net.melsafen.mobilebanking.util.ByteEncoder;
import net.melsafen.ui.AppPreferences;

public class SmsService extends BankingRequestService {
    /**
     * Intent action a sent-status broadcast must carry to reach SentReceiver. The constructor
     * builds its filter from this value, and the field is not final, so a later reassignment would
     * not change receivers that are already registered.
     */
    public static String SENT_ACTION = "net.melsafen.mobilebank.service.SMS_SENT";

    /**
     * Intent action a delivery-status broadcast must carry to reach DeliveryReceiver. As with
     * SENT_ACTION, the value is read only when the constructor registers the receiver.
     */
    public static String DELIVERED_ACTION = "net.melsafen.mobilebank.service.SMS_DELIVERED";

    /**
     * Logger shared by markRequestSent and onSmsReceived; every message it writes carries the tag
     * passed here.
     */
    LogFactory.TaggedLogger logger = LogFactory.getInstance().createLogger("SMSServiceFacade");

    /**
     * Sets how onSmsReceived reads a message: the raw user-data bytes when true, the decoded text
     * body when false. It starts false and is overwritten from a boolean resource at the end of
     * the constructor.
     */
    private Boolean binaryReceive = false;

    /**
     * Reassembly buffer keyed by the two-character session id from each message header. Each value
     * is a String array with one slot per part, left null until that part arrives. An entry is
     * removed only when every slot is filled. Only onSmsReceived touches this map, and that method
     * is synchronized because HashMap itself is not thread-safe.
     */
    private HashMap multipartBuffers = new HashMap ();

    /**
     * Fills every inherited request-builder field with its SMS variant, then registers the two
     * status receivers and reads the receive mode. Every request method below calls one of these
     * builders, so the builders must be in place before any request is issued.
     */
    public SmsService() {
        // every request builder is created for the SMS channel ('s')
        accountsService = new AccountsMobileService((byte) 115);
        mediaService = new MediasService((byte) 115);
        statusService = new StatusMobileService((byte) 115);
        statementService = new StatementService((byte) 115);
        changePasswordService = new ChangePasswordService((byte) 115);
        changePasswordAltService = new ChangePasswordAltService((byte) 115);
        createSecondPasswordService = new CreateSecondPasswordService((byte) 115);
        paymentService = new PaymentService((byte) 115);
        paymentMobileService = new PaymentMobileService((byte) 115);
        paymentVerificationAltService = new PaymentVerificationAltMobileService((byte) 115);
        paymentVerificationService = new PaymentVerificationMobileService((byte) 115);
        remainDetailService = new RemainDetailMobileService((byte) 115);
        remainService = new RemainMobileService((byte) 115);
        transferMobileService = new TransferMobileService((byte) 115);
        transferService = new TransferService((byte) 115);
        transferAchService = new TransferAchMobileService((byte) 115);
        transferRtgsService = new TransferRtgsMobileService((byte) 115);
        transferVerificationMobileService = new TransferVerificationMobileService(
                (byte) 115);
        transferVerificationService = new TransferVerificationService((byte) 115);
        transferAchVerificationService = new TransferAchVerificationMobileService(
                (byte) 115);
        rtgsVerificationService = new RtgsVerificationService((byte) 115);
        registerService = new RegistrationMobileService((byte) 115);
        unregisterService = new UnregisterMobileService((byte) 115);
        registerConfirmService = new RegisterConfirmMobileService((byte) 115);
        installmentVerificationService = new InstallmentVerificationService(
                (byte) 115);
        installmentTransferService = new InstallmentTransferService((byte) 115);
        blockService = new BlockService((byte) 115);
        specifiedAccountsService = new SpecifiedAccountsMobileService((byte) 115);
        commitSpecifiedAccountService = new CommitSpecifiedAccountService((byte) 115);

        // Registers on the application context through the static application instance, which must
        // be non-null when this constructor runs. Each new SmsService registers another pair of
        // receivers, and each pair reports to the listener of the instance that created it.
        MobileBankingApplication.mobileBankingApplication.registerReceiver(new SentReceiver(), new IntentFilter(
                SENT_ACTION));
        MobileBankingApplication.mobileBankingApplication.registerReceiver(new DeliveryReceiver(), new IntentFilter(
                DELIVERED_ACTION));

        // Read once, so the parsing mode is fixed for the lifetime of this instance; until this
        // line runs, binaryReceive holds false.
        binaryReceive = MobileBankingApplication.mobileBankingApplication.getResources().getBoolean(R.bool.binary_receive);
    }

    /**
     * Registration request. The steps here are the template every request method below repeats.
     * The base call creates and records the request, the id is marked SENT, the builder produces
     * the text, and SmsSender.run() sends it on the calling thread. So the returned id means only
     * that the send call returned; no reply has been seen yet.
     */
    @Override
    public long register(String sessionId, String serial, String password,
            String deviceId, String deviceName, String androidId, String phoneNumber,
            String emptyString) {
        Long requestId = super.register(sessionId, serial, password, deviceId, deviceName,
                androidId, phoneNumber, emptyString);
        // Marked before the text is built, so if building or sending throws, the stored request
        // still shows SENT.
        markRequestSent(requestId);

        // listener is dereferenced here and in every request method without a null check, so it
        // must be set before any request method is called.
        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        // Unlike most later methods, the registration builder takes the raw session id rather than
        // a ParsedResult from an earlier reply.
        String message = registerService.buildRequest(requestId, sessionId, serial,
                password, deviceId, deviceName, androidId, phoneNumber, emptyString);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        // The destination number is read from AppPreferences on every send, so a number changed in
        // preferences applies to the next request without rebuilding this service.
        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        // This id links the reply to the request: onSmsReceived reads it from the first eight
        // bytes of the decoded reply and looks the request up by its decimal string, for example
        // 42 becomes "42".
        return requestId;
    }

    /**
     * Unregistration uses unregisterService.buildUnregisterRequest. Unlike register, it carries
     * the ParsedResult from an earlier exchange and a SIM serial, in the same argument order as
     * this method's parameters.
     */
    @Override
    public long unRegister(ParsedResult parsedResult, String serial, String password,
            String deviceId, String deviceName, String phoneNumber, String simSerial,
            String emptyString) {
        Long requestId = super.unRegister(parsedResult, serial, password, deviceId, deviceName, phoneNumber,
                simSerial, emptyString);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = unregisterService.buildUnregisterRequest(requestId, parsedResult,
                serial, password, deviceId, deviceName, phoneNumber, simSerial, emptyString);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * The login step sends a status request: statusService builds the SMS text from the same four
     * values that the base call receives.
     */
    @Override
    public long login(String sessionId, String serial, String password, String deviceId) {
        long requestId = super.login(sessionId, serial, password, deviceId);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = statusService.buildStatusRequest(requestId, sessionId, serial,
                password, deviceId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * Account list request built by accountsService.buildAccountsRequest from the earlier
     * ParsedResult, serial and device id.
     */
    @Override
    public long getAccounts(ParsedResult parsedResult, String serial, String deviceId) {
        long requestId = super.getAccounts(parsedResult, serial, deviceId);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = accountsService.buildAccountsRequest(requestId, parsedResult,
                serial, deviceId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * Same sequence for the specified-accounts list, using the builder in specifiedAccountsService
     * with the same three values as getAccounts.
     */
    @Override
    public long getSpecifiedAccounts(ParsedResult parsedResult, String serial,
            String deviceId) {
        long requestId = super.getSpecifiedAccounts(parsedResult, serial, deviceId);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = specifiedAccountsService.buildRequest(requestId, parsedResult,
                serial, deviceId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * Media list request; the builder in mediaService receives the same three values as the
     * account requests.
     */
    @Override
    public long getMedias(ParsedResult parsedResult, String serial, String deviceId) {
        long requestId = super.getMedias(parsedResult, serial, deviceId);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = mediaService.buildRequest(requestId, parsedResult, serial,
                deviceId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * Card block request. The card number and second password go to the base call and into the SMS
     * text in the order given.
     */
    @Override
    public long blockCard(ParsedResult parsedResult, String serial, String deviceId,
            String cardNumber, String secondPassword) {
        long requestId = super.blockCard(parsedResult, serial, deviceId, cardNumber, secondPassword);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = blockService.buildRequest(requestId, parsedResult, serial,
                deviceId, cardNumber, secondPassword);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;

    }

    /**
     * Commits one account number through commitSpecifiedAccountService. The account number is the
     * only value added beyond the usual ParsedResult, serial and device id.
     */
    @Override
    public long commitSpecifiedAccount(ParsedResult parsedResult, String serial,
            String deviceId, String accountNumber) {
        long requestId = super.commitSpecifiedAccount(parsedResult, serial, deviceId,
                accountNumber);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = commitSpecifiedAccountService.buildRequest(requestId,
                parsedResult, serial, deviceId, accountNumber);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * Statement request built by statementService. The builder takes count before the two dates
     * and deviceId last, which differs from this method's own order (deviceId, startDate, endDate,
     * count).
     */
    @Override
    public long getBalance(ParsedResult parsedResult, String accountNumber, String deviceId,
            Date startDate, Date endDate, Integer count) {
        Long requestId = super.getBalance(parsedResult, accountNumber, deviceId, startDate,
                endDate, count);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = statementService.buildRequest(requestId, parsedResult,
                accountNumber, count, startDate, endDate, deviceId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * Password change through changePasswordService; both the old and the new password are placed
     * in the SMS text.
     */
    @Override
    public long changePassword(ParsedResult parsedResult, String serial,
            String oldPassword, String newPassword, String deviceId) {
        long requestId = super.changePassword(parsedResult, serial, oldPassword, newPassword,
                deviceId);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = changePasswordService.buildRequest(requestId, parsedResult,
                serial, oldPassword, newPassword, deviceId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * Same arguments as changePassword, but the text comes from changePasswordAltService, not from
     * changePasswordService.
     */
    @Override
    public long changeSecondPassword(ParsedResult parsedResult, String serial,
            String oldPassword, String newPassword, String deviceId) {
        long requestId = super.changeSecondPassword(parsedResult, serial, oldPassword,
                newPassword, deviceId);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = changePasswordAltService.buildRequest(requestId, parsedResult,
                serial, oldPassword, newPassword, deviceId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * Second-password creation; here deviceId comes before newPassword, both in the parameters and
     * in the builder call.
     */
    @Override
    public long createSecondPassword(ParsedResult parsedResult, String serial,
            String deviceId, String newPassword) {
        long requestId = super.createSecondPassword(parsedResult, serial, deviceId,
                newPassword);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = createSecondPasswordService.buildRequest(requestId, parsedResult,
                serial, deviceId, newPassword);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * Account-based bill payment built by paymentService. It carries the tracking code and second
     * password, which the payBill1 request does not.
     */
    @Override
    public long payBill2(ParsedResult parsedResult, String uid, String billId,
            String payId, String serial, Long amount, String accountNumber, String deviceId,
            String trackingCode, String secondPassword) {
        long requestId = super.payBill2(parsedResult, uid, billId, payId, serial,
                amount, accountNumber, deviceId, trackingCode, secondPassword);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = paymentService.buildRequest(requestId, parsedResult, uid,
                billId, payId, serial, amount, accountNumber, deviceId, trackingCode,
                secondPassword);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * Account-based bill request built by paymentVerificationAltService. It has the same bill
     * fields as payBill2 but no tracking code or second password.
     */
    @Override
    public long payBill1(ParsedResult parsedResult, String uid, String billId,
            String payId, String serial, Long amount, String accountNumber, String deviceId) {
        Long requestId = super.payBill1(parsedResult, uid, billId, payId, serial,
                amount, accountNumber, deviceId);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = paymentVerificationAltService.buildRequest(requestId,
                parsedResult, uid, billId, payId, serial, amount, accountNumber, deviceId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * Card-based bill payment built by paymentMobileService. Card number, pin, cvv2 and expiry go
     * into the text in that order, followed by deviceId and the tracking code.
     */
    @Override
    public long payShetaabiBill2(ParsedResult parsedResult, String uid,
            String billId, String payId, String serial, Long amount, String cardNumber,
            String pin, String cvv2, String expiry,
            String deviceId, String trackingCode) {
        Long requestId = super.payShetaabiBill2(parsedResult, uid, billId, payId,
                serial, amount, cardNumber, pin, cvv2, expiry,
                deviceId, trackingCode);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = paymentMobileService.buildRequest(requestId, parsedResult,
                uid, billId, payId, serial, amount, cardNumber, pin,
                cvv2, expiry, deviceId, trackingCode);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * Card-based bill request built by paymentVerificationService. It has the same card fields as
     * payShetaabiBill2 but no tracking code.
     */
    @Override
    public long payShetaabiBill1(ParsedResult parsedResult, String uid,
            String billId, String payId, String serial, Long amount, String cardNumber,
            String pin, String cvv2, String expiry, String deviceId) {
        Long requestId = super.payShetaabiBill1(parsedResult, uid, billId, payId,
                serial, amount, cardNumber, pin, cvv2, expiry, deviceId);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = paymentVerificationService.buildRequest(requestId, parsedResult,
                uid, billId, payId, serial, amount, cardNumber, pin, cvv2,
                expiry, deviceId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * Installment lookup. fromAccountNumber reaches only the base call; the SMS text built by
     * installmentVerificationService carries just the loan number and device id.
     */
    @Override
    public long requestInstallment(ParsedResult parsedResult, String fromAccountNumber,
            String loanNumber, String deviceId) {
        long requestId = super.requestInstallment(parsedResult, fromAccountNumber, loanNumber,
                deviceId);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = installmentVerificationService.buildRequest(requestId,
                parsedResult, loanNumber, deviceId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * Installment payment through installmentTransferService. owner is passed to the base call but
     * not to the builder, so it never appears in the SMS text.
     */
    @Override
    public long payInstallment(ParsedResult parsedResult, String fromAccountNumber, String loanNumber,
            String owner, long amount, String serial, String deviceId,
            String reference, String secondPassword) {
        long requestId = super.payInstallment(parsedResult, fromAccountNumber, loanNumber,
                owner, amount, serial, deviceId, reference, secondPassword);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = installmentTransferService.buildRequest(requestId, parsedResult,
                fromAccountNumber, loanNumber, amount, serial, deviceId, reference, secondPassword);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * Looks the stored request up by the decimal string of the id, the same key form that
     * onSmsReceived uses, and saves it with status SENT. A missing record is only logged, so the
     * calling method still builds and sends its message.
     */
    private void markRequestSent(long requestId) {
        Request request = LocalDataService.getInstance().getRequestByRid(
                String.valueOf(requestId));
        if (request == null)
            logger.info("null request sent to setRequestAndResponseStatus!");
        else {
            // Status strings in this class are compared with equals: SENT is set here, and
            // onSmsReceived checks for CANCELLED and sets FAILED. Any other writer of these
            // statuses must use the exact same spelling.
            request.setStatus("SENT");
            LocalDataService.getInstance().updateRequest(request);
        }
    }

    /**
     * Balance request built by remainDetailService from the serial, account number and device id,
     * in that order.
     */
    @Override
    public long getRemain(ParsedResult parsedResult, String serial, String accountNumber,
            String deviceId) {
        long requestId = super.getRemain(parsedResult, serial, accountNumber, deviceId);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = remainDetailService.buildRequest(requestId, parsedResult,
                serial, accountNumber, deviceId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * Card balance request built by remainService. The card data is passed as pin, expiry, cvv2,
     * matching this method's parameter order.
     */
    @Override
    public long getRemainShetab(ParsedResult parsedResult, String serial,
            String cardNumber, String pin, String expiry, String cvv2, String deviceId) {
        long requestId = super.getRemainShetab(parsedResult, serial, cardNumber, pin,
                expiry, cvv2, deviceId);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = remainService.buildRequest(requestId, parsedResult, serial,
                cardNumber, pin, expiry, cvv2, deviceId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * Account transfer built by transferMobileService. owner reaches only the base call and is
     * left out of the SMS text.
     */
    @Override
    public long transfer2(ParsedResult parsedResult, String fromAccountNumber,
            String destination, String owner, long amount, String serial,
            String deviceId, String reference, String secondPassword) {
        long requestId = super.transfer2(parsedResult, fromAccountNumber, destination,
                owner, amount, serial, deviceId, reference, secondPassword);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = transferMobileService.buildRequest(requestId, parsedResult,
                fromAccountNumber, destination, amount, serial, deviceId, reference, secondPassword);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;

    }

    /**
     * Card-to-card transfer. This builder is called through encodeRequest rather than
     * buildRequest, and it receives every parameter in the order this method declares them.
     */
    @Override
    public long transferShetab2(ParsedResult parsedResult, String serial,
            String cardNumber, String pin, String cvv2,
            String expiry, String destCardNumber, long amount,
            String deviceId, String reference, String secondPassword) {
        long requestId = super.transferShetab2(parsedResult, serial, cardNumber,
                pin, cvv2, expiry, destCardNumber,
                amount, deviceId, reference, secondPassword);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = transferService.encodeRequest(requestId, parsedResult,
                serial, cardNumber, pin, cvv2,
                expiry, destCardNumber, amount, deviceId, reference, secondPassword);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * ACH transfer built by transferAchService from the same ten values given to the base call, in
     * the same order.
     */
    @Override
    public long transferAch2(ParsedResult parsedResult, String serial,
            String deviceId, String accountNumber, String iban,
            String owner, String description, Long amount, String reference,
            String secondPassword) {
        long requestId = super.transferAch2(parsedResult, serial, deviceId,
                accountNumber, iban, owner, description,
                amount, reference, secondPassword);

        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = transferAchService.buildRequest(requestId, parsedResult,
                serial, deviceId, accountNumber, iban,
                owner, description, amount, reference, secondPassword);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * RTGS transfer; same argument list as transferAch2, but the text comes from
     * transferRtgsService.
     */
    @Override
    public long transferRtgs2(ParsedResult parsedResult, String serial,
            String deviceId, String accountNumber, String iban,
            String owner, String description, Long amount, String reference,
            String secondPassword) {
        long requestId = super.transferRtgs2(parsedResult, serial, deviceId,
                accountNumber, iban, owner, description,
                amount, reference, secondPassword);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = transferRtgsService.buildRequest(requestId, parsedResult,
                serial, deviceId, accountNumber, iban,
                owner, description, amount, reference, secondPassword);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * Transfer request built by transferVerificationMobileService from only the destination
     * account, card and device id. fromAccountNumber and amount reach only the base call.
     */
    @Override
    public long transfer1(ParsedResult parsedResult, String toAccountNumber,
            String toCardNumber, String deviceId, String fromAccountNumber, long amount) {
        long requestId = super.transfer1(parsedResult, toAccountNumber, toCardNumber,
                deviceId, fromAccountNumber, amount);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = transferVerificationMobileService.buildTransferVerificationRequest(requestId,
                parsedResult, toAccountNumber, toCardNumber, deviceId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * Card transfer request. Its encodeRequest receives expiry before cvv2, the reverse of this
     * method's parameter order.
     */
    @Override
    public long transferShetab1(ParsedResult parsedResult, String serial,
            String cardNumber, String pin, String cvv2,
            String expiry, String destCardNumber, String deviceId) {
        long requestId = super.transferShetab1(parsedResult, serial,
                cardNumber, pin, cvv2, expiry, destCardNumber,
                deviceId);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = transferVerificationService.encodeRequest(requestId, parsedResult,
                serial, cardNumber, pin, expiry,
                cvv2, destCardNumber, deviceId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * ACH request built by transferAchVerificationService. Like transferAch2 but without reference
     * and second password.
     */
    @Override
    public long transferAch1(ParsedResult parsedResult, String serial,
            String deviceId, String accountNumber, String iban,
            String owner, String description, Long amount) {
        long requestId = super.transferAch1(parsedResult, serial, deviceId,
                accountNumber, iban, owner, description, amount);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = transferAchVerificationService.buildRequest(requestId,
                parsedResult, serial, deviceId, accountNumber,
                iban, owner, description, amount);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * RTGS request; same values as transferAch1, built with rtgsVerificationService.encodeRequest.
     */
    @Override
    public long transferRtgs1(ParsedResult parsedResult, String serial,
            String deviceId, String accountNumber, String iban,
            String owner, String description, Long amount) {
        long requestId = super.transferRtgs1(parsedResult, serial, deviceId,
                accountNumber, iban, owner, description, amount);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = rtgsVerificationService.encodeRequest(requestId, parsedResult,
                serial, deviceId, accountNumber, iban,
                owner, description, amount);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * Confirmation step built by registerConfirmService from only the ParsedResult and the uid.
     */
    @Override
    public long verifyTask(ParsedResult parsedResult, String uid) {
        long requestId = super.verifyTask(parsedResult, uid);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = registerConfirmService.buildRegisterConfirmRequest(requestId,
                parsedResult, uid);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(30));

        SmsSender sender = new SmsSender(AppPreferences.getSmsNumber(), message);
        sender.run();

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                        .setPercent(40));

        return requestId;
    }

    /**
     * Sends no SMS and returns LocalDataService's result unchanged. If the stored status ends up
     * as CANCELLED, onSmsReceived drops any reply that arrives later for this id.
     */
    @Override
    public boolean cancelRequest(Long requestId) {
        return LocalDataService.getInstance().cancelRequest(String.valueOf(requestId));
    }

    /**
     * Handles the sent-status broadcast by its result code. RESULT_OK raises progress to 50. The
     * four SmsManager error codes show a toast but change neither progress nor the stored request
     * status. Any other code is ignored, and exceptions are only printed.
     */
    class SentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                switch (getResultCode()) {
                case Activity.RESULT_OK:
                    // There is no null check on listener here, unlike in DeliveryReceiver; a null
                    // listener throws, and the exception ends in the catch below.
                    listener.onProgress(null,
                            new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                                    .setPercent(50));
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Toast.makeText(MobileBankingApplication.mobileBankingApplication, "Generic failure",
                            Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    Toast.makeText(MobileBankingApplication.mobileBankingApplication, "No service",
                            Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    Toast.makeText(MobileBankingApplication.mobileBankingApplication, "Null PDU",
                            Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    Toast.makeText(MobileBankingApplication.mobileBankingApplication, "Radio off", Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the delivery-status broadcast. RESULT_OK raises progress to 70 when a listener is
     * set. RESULT_CANCELED shows a "not delivered" toast and leaves the stored request untouched.
     */
    class DeliveryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                switch (getResultCode()) {
                case Activity.RESULT_OK:
                    if (listener != null)
                        listener.onProgress(null,
                                new DownloadProgress((short) DownloadProgress.PROGRESS.code)
                                        .setPercent(70));
                    break;
                // Only RESULT_CANCELED shows a toast; any other non-OK code passes without effect.
                case Activity.RESULT_CANCELED:
                    Toast.makeText(MobileBankingApplication.mobileBankingApplication, "SMS not delivered",
                            Toast.LENGTH_SHORT).show();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every message starts with a four-character header: a two-character session id, a one-digit
     * zero-based part index and a one-digit part count. Parts are collected per session id. Once
     * every slot is filled, the joined text is decoded, its first eight bytes give the request id,
     * and the rest is decrypted with that request's key. synchronized keeps concurrent messages
     * from corrupting the shared buffer map.
     */
    public synchronized void onSmsReceived(SmsMessage smsMessage) {
        try {
            String messageBody;
            // In binary mode the user-data bytes are turned into a String with the platform
            // default charset; otherwise the text body is used as delivered.
            if (binaryReceive)
                messageBody = new String(smsMessage.getUserData());
            else
                messageBody = smsMessage.getMessageBody();
            smsMessage.getOriginatingAddress();

            // header: 2-char session id, 1-digit part index, 1-digit part count
            String sessionId = messageBody.substring(0, 2);
            // Example: a message starting with the session id, then "1", then "3" is part 1 of 3,
            // filling slot 1 of slots 0 to 2. A non-digit in either position throws
            // NumberFormatException, and a message shorter than four characters throws; both end
            // in the outer catch.
            int partNo = Integer.parseInt(messageBody.substring(2, 3));
            int total = Integer.parseInt(messageBody.substring(3, 4));
            String body = messageBody.substring(4);

            // The first part to arrive fixes the array size, and the counts in later parts are not
            // checked. A part index at or above that size throws, and the message is lost in the
            // outer catch. A count of 0 does the same.
            String[] bodyParts = (String[]) multipartBuffers.get(sessionId);
            if (bodyParts == null) {
                bodyParts = new String[total];
                multipartBuffers.put(sessionId, bodyParts);
            }
            // A repeated part index overwrites the earlier body for that slot, so duplicates do
            // not break reassembly.
            bodyParts[partNo] = body;

            // The loop stops at the first empty slot; ready stays true only when every part is
            // present.
            boolean ready = true;
            for (int i = 0; i < bodyParts.length && ready; i++)
                if (bodyParts[i] == null)
                    ready = false;

            if (ready) {
                StringBuilder builder = new StringBuilder();
                for (String part : bodyParts)
                    builder.append(part);
                // Removed before decoding, so a failure in decoding or decryption leaves nothing
                // behind; a later message with the same session id starts a new buffer.
                multipartBuffers.remove(sessionId);

                // The joined text of all parts is decoded as one unit by ByteEncoder, which sets
                // the wire format.
                byte[] data = ByteEncoder.decode(builder.toString(), 0, builder.length());

                // payload: request id followed by the encrypted response
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

                // readLong takes eight bytes, big-endian. Fewer than eight decoded bytes throws
                // EOFException into the outer catch, and no request status changes because no
                // request has been found yet.
                long reqId = in.readLong();

                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                int read;

                // Copies everything after the id, 2048 bytes at a time, into one array; an empty
                // remainder gives an empty array.
                while ((read = in.read(buffer)) != -1)
                    output.write(buffer, 0, read);

                byte[] encryptedResponse = output.toByteArray();

                Request request = LocalDataService.getInstance().getRequestByRid(
                        String.valueOf(reqId));
                // A reply whose id has no stored request is dropped without writing anything.
                if (request == null) {
                    logger.debug("Ignored sms response. No such a request.");
                    return;
                }

                // A null status skips this check, so the reply is processed.
                if (request.getStatus() != null && request.getStatus().equals("CANCELLED")) {
                    logger.debug("Request already cancelled. Ignoring response.");
                    return;
                }

                try {
                    byte[] bytesDecrypted;
                    // The AES key is stored base64-encoded on the request itself, so each reply is
                    // decrypted with the key of the request it answers.
                    bytesDecrypted = RequestBuilder.decryptAes(encryptedResponse, AppPreferences.decodeBase64(request.getKey()));

                    ByteArrayOutputStream outResp = new ByteArrayOutputStream();
                    DataOutputStream dataRespOutputStream = new DataOutputStream(outResp);

                    // Rebuilds the frame with the eight-byte id followed by the plaintext, so
                    // handleResponse gets the same layout as the decoded message, only decrypted.
                    // For example, 100 plaintext bytes give a 108-byte frame.
                    dataRespOutputStream.writeLong(reqId);
                    dataRespOutputStream.write(bytesDecrypted, 0, bytesDecrypted.length);
                    dataRespOutputStream.flush();
                    dataRespOutputStream.close();

                    byte[] responseData = outResp.toByteArray();

                    // Hands the rebuilt frame and the matching request to LocalDataService; any
                    // throwable from it is treated like a decryption failure by the catch below.
                    LocalDataService.getInstance().handleResponse(request, responseData);
                } catch (Throwable t) {
                    logger.error("could not parse sms, setting to failed", t);
                    // Anything thrown by decryption, key decoding, framing or handleResponse marks
                    // the request FAILED and saves it, so the stored status does not stay SENT.
                    request.setStatus("FAILED");
                    LocalDataService.getInstance().updateRequest(request);
                }
            }

        } catch (Throwable t) {
            // Covers header parsing, reassembly, decoding and reading the id. These failures are
            // only logged and no stored request is changed; a buffer entry created before the
            // failure stays in the map.
            logger.error("Unable to read incomming message", t);
        }

    }

}
