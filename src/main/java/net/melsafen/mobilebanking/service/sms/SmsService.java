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
import net.melsafen.log.LogFactory2;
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
import net.melsafen.mobilebanking.service.request.RegisterMobileService;
import net.melsafen.mobilebanking.service.request.RegisterMobileService2;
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
    public static String SENT_ACTION = "net.melsafen.mobilebank.service.SMS_SENT";

    public static String DELIVERED_ACTION = "net.melsafen.mobilebank.service.SMS_DELIVERED";

    LogFactory2.TaggedLogger logger = LogFactory2.getInstance().createLogger("SMSServiceFacade");

    private Boolean binaryReceive = false;

    private HashMap multipartBuffers = new HashMap ();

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
        registerService2 = new RegisterMobileService2((byte) 115);
        registerService = new RegisterMobileService((byte) 115);
        registerConfirmService = new RegisterConfirmMobileService((byte) 115);
        installmentVerificationService = new InstallmentVerificationService(
                (byte) 115);
        installmentTransferService = new InstallmentTransferService((byte) 115);
        blockService = new BlockService((byte) 115);
        specifiedAccountsService = new SpecifiedAccountsMobileService((byte) 115);
        commitSpecifiedAccountService = new CommitSpecifiedAccountService((byte) 115);

        MobileBankingApplication.mobileBankingApplication.registerReceiver(new SentReceiver(), new IntentFilter(
                SENT_ACTION));
        MobileBankingApplication.mobileBankingApplication.registerReceiver(new DeliveryReceiver(), new IntentFilter(
                DELIVERED_ACTION));

        binaryReceive = MobileBankingApplication.mobileBankingApplication.getResources().getBoolean(R.bool.binary_receive);
    }

    @Override
    public long register(String deviceId, String model, String version,
            String androidVersion, String key, String imei, String mobile,
            String providerRequester) {
        Long requestId = super.register(deviceId, model, version, androidVersion, key,
                imei, mobile, providerRequester);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = registerService2.buildRequest(requestId, deviceId, model,
                version, androidVersion, key, imei, mobile, providerRequester);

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

    @Override
    public long unRegister(ParsedResult parsedResult, String imei, String mobile,
            String key, String deviceId, String model, String version,
            String androidVersion) {
        Long requestId = super.unRegister(parsedResult, imei, mobile, key, deviceId, model,
                version, androidVersion);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = registerService.buildRegisterRequest(requestId, parsedResult,
                imei, mobile, key, deviceId, model, version, androidVersion);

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

    @Override
    public long login(String nationalCode, String mobile, String imei, String model) {
        long requestId = super.login(nationalCode, mobile, imei, model);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = statusService.buildStatusRequest(requestId, nationalCode, mobile,
                imei, model);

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

    @Override
    public long getAccounts(ParsedResult parsedResult, String nationalCode, String mobile) {
        long requestId = super.getAccounts(parsedResult, nationalCode, mobile);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = accountsService.buildAccountsRequest(requestId, parsedResult,
                nationalCode, mobile);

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

    @Override
    public long getSpecifiedAccounts(ParsedResult parsedResult, String nationalCode,
            String mobile) {
        long requestId = super.getSpecifiedAccounts(parsedResult, nationalCode, mobile);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = specifiedAccountsService.buildRequest(requestId, parsedResult,
                nationalCode, mobile);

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

    @Override
    public long getMedias(ParsedResult parsedResult, String nationalCode, String mobile) {
        long requestId = super.getMedias(parsedResult, nationalCode, mobile);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = mediaService.buildRequest(requestId, parsedResult, nationalCode,
                mobile);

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

    @Override
    public long blockCard(ParsedResult parseShadow, String nationalCode, String mobile,
            String pin, String cardNo) {
        long requestId = super.blockCard(parseShadow, nationalCode, mobile, pin, cardNo);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = blockService.buildRequest(requestId, parseShadow, nationalCode,
                mobile, pin, cardNo);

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

    @Override
    public long commitSpecifiedAccount(ParsedResult parsedResult, String nationalCode,
            String mobile, String pin) {
        long requestId = super.commitSpecifiedAccount(parsedResult, nationalCode, mobile,
                pin);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = commitSpecifiedAccountService.buildRequest(requestId,
                parsedResult, nationalCode, mobile, pin);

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

    @Override
    public long getBalance(ParsedResult parsedResult, String nationalCode, String mobile,
            Date startDate, Date endDate, Integer size) {
        Long requestId = super.getBalance(parsedResult, nationalCode, mobile, startDate,
                endDate, size);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = statementService.buildRequest(requestId, parsedResult,
                nationalCode, size, startDate, endDate, mobile);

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

    @Override
    public long changePassword(ParsedResult parsedResult, String nationalCode,
            String mobile, String oldPass, String newPass) {
        long requestId = super.changePassword(parsedResult, nationalCode, mobile, oldPass,
                newPass);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = changePasswordService.buildRequest(requestId, parsedResult,
                nationalCode, mobile, oldPass, newPass);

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

    @Override
    public long changeSecondPassword(ParsedResult parsedResult, String nationalCode,
            String mobile, String oldPass, String newPass) {
        long requestId = super.changeSecondPassword(parsedResult, nationalCode, mobile,
                oldPass, newPass);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = changePasswordAltService.buildRequest(requestId, parsedResult,
                nationalCode, mobile, oldPass, newPass);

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

    @Override
    public long createSecondPassword(ParsedResult parsedResult, String nationalCode,
            String mobile, String newPass) {
        long requestId = super.createSecondPassword(parsedResult, nationalCode, mobile,
                newPass);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = createSecondPasswordService.buildRequest(requestId, parsedResult,
                nationalCode, mobile, newPass);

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

    @Override
    public long payBill2(ParsedResult parsedResult, String nationalCode, String mobile,
            String bill, String pin, Long amount, String cardNo, String secondPass,
            String acBalanceRsaApp, String acBalanceRsaServer) {
        long requestId = super.payBill2(parsedResult, nationalCode, mobile, bill, pin,
                amount, cardNo, secondPass, acBalanceRsaApp, acBalanceRsaServer);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = paymentService.buildRequest(requestId, parsedResult, nationalCode,
                mobile, bill, pin, amount, cardNo, secondPass, acBalanceRsaApp,
                acBalanceRsaServer);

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

    @Override
    public long payBill1(ParsedResult parsedResult, String nationalCode, String mobile,
            String bill, String pin, Long amount, String cardNo, String secondPass) {
        Long requestId = super.payBill1(parsedResult, nationalCode, mobile, bill, pin,
                amount, cardNo, secondPass);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = paymentVerificationAltService.buildRequest(requestId,
                parsedResult, nationalCode, mobile, bill, pin, amount, cardNo, secondPass);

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

    @Override
    public long payShetaabiBill2(ParsedResult parsedResult, String nationalCode,
            String mobile, String bill, String payId, Long amount, String cardNo,
            String secondPass, String acBalanceRsaApp, String acBalanceRsaServer,
            String plateNumber, String plateSerial) {
        Long requestId = super.payShetaabiBill2(parsedResult, nationalCode, mobile, bill,
                payId, amount, cardNo, secondPass, acBalanceRsaApp, acBalanceRsaServer,
                plateNumber, plateSerial);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = paymentMobileService.buildRequest(requestId, parsedResult,
                nationalCode, mobile, bill, payId, amount, cardNo, secondPass,
                acBalanceRsaApp, acBalanceRsaServer, plateNumber, plateSerial);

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

    @Override
    public long payShetaabiBill1(ParsedResult parsedResult, String nationalCode,
            String mobile, String bill, String payId, Long amount, String cardNo,
            String secondPass, String plateNumber, String plateSerial, String deviceId) {
        Long requestId = super.payShetaabiBill1(parsedResult, nationalCode, mobile, bill,
                payId, amount, cardNo, secondPass, plateNumber, plateSerial, deviceId);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = paymentVerificationService.buildRequest(requestId, parsedResult,
                nationalCode, mobile, bill, payId, amount, cardNo, secondPass, plateNumber,
                plateSerial, deviceId);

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

    @Override
    public long requestInstallment(ParsedResult parsedResult, String nationalCode,
            String mobile, String pempcode) {
        long requestId = super.requestInstallment(parsedResult, nationalCode, mobile,
                pempcode);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = installmentVerificationService.buildRequest(requestId,
                parsedResult, mobile, pempcode);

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

    @Override
    public long transfer2(ParsedResult parsedResult, String nationalCode, String mobile,
            String destinationCardNo, long amount, String pin, String firstPass,
            String payId, String sourceCardNo) {
        long requestId = super.transfer2(parsedResult, nationalCode, mobile,
                destinationCardNo, amount, pin, firstPass, payId, sourceCardNo);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = installmentTransferService.buildRequest(requestId, parsedResult,
                nationalCode, mobile, amount, pin, firstPass, payId, sourceCardNo);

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

    private void markRequestSent(long requestId) {
        Request request = LocalDataService.getInstance().getRequestByRid(
                String.valueOf(requestId));
        if (request == null)
            logger.info("null request sent to setRequestAndResponseStatus!");
        else {
            request.setStatus("SENT");
            LocalDataService.getInstance().deleteRequest(request);
        }
    }

    @Override
    public long getRemain(ParsedResult parsedResult, String nationalCode, String accountNo,
            String mobile) {
        long requestId = super.getRemain(parsedResult, nationalCode, accountNo, mobile);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = remainDetailService.buildRequest(requestId, parsedResult,
                nationalCode, accountNo, mobile);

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

    @Override
    public long getRemainShetab(ParsedResult parsedResult, String nationalCode,
            String mobile, String cardNo, String pin, String startDate, String endDate) {
        long requestId = super.getRemainShetab(parsedResult, nationalCode, mobile, cardNo,
                pin, startDate, endDate);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = remainService.buildRequest(requestId, parsedResult, nationalCode,
                mobile, cardNo, pin, startDate, endDate);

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

    @Override
    public long transfer22(ParsedResult parsedResult, String nationalCode,
            String mobile, String destinationCardNo, long amount, String firstPass,
            String secondPass, String payId, String sourceCardNo) {
        long requestId = super.transfer22(parsedResult, nationalCode, mobile,
                destinationCardNo, amount, firstPass, secondPass, payId, sourceCardNo);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = transferMobileService.buildRequest(requestId, parsedResult,
                nationalCode, mobile, amount, firstPass, secondPass, payId, sourceCardNo);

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

    @Override
    public long transferShetab2(ParsedResult parsedResult, String nationalCode,
            String mobile, String sourceAccountNo, String sourceMajavezCode,
            String sourceHesabType, String targetAccountNo, long amount,
            String pin, String secondPassword, String payId) {
        long requestId = super.transferShetab2(parsedResult, nationalCode, mobile,
                sourceAccountNo, sourceMajavezCode, sourceHesabType, targetAccountNo,
                amount, pin, secondPassword, payId);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = transferService.encodeRequest(requestId, parsedResult,
                nationalCode, mobile, sourceAccountNo, sourceMajavezCode,
                sourceHesabType, targetAccountNo, amount, pin, secondPassword, payId);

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

    @Override
    public long transferAch2(ParsedResult parsedResult, String nationalCode,
            String mobile, String sourceAccountNo, String sourceMajavezCode,
            String sourceHesabType, String targetAccountNo, Long amount, String pin,
            String secondPassword) {
        long requestId = super.transferAch2(parsedResult, nationalCode, mobile,
                sourceAccountNo, sourceMajavezCode, sourceHesabType, targetAccountNo,
                amount, pin, secondPassword);

        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = transferAchService.buildRequest(requestId, parsedResult,
                nationalCode, mobile, sourceAccountNo, sourceMajavezCode,
                sourceHesabType, targetAccountNo, amount, pin, secondPassword);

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

    @Override
    public long transferRtgs2(ParsedResult parsedResult, String nationalCode,
            String mobile, String sourceAccountNo, String sourceMajavezCode,
            String sourceHesabType, String targetAccountNo, Long amount, String pin,
            String secondPassword) {
        long requestId = super.transferRtgs2(parsedResult, nationalCode, mobile,
                sourceAccountNo, sourceMajavezCode, sourceHesabType, targetAccountNo,
                amount, pin, secondPassword);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = transferRtgsService.buildRequest(requestId, parsedResult,
                nationalCode, mobile, sourceAccountNo, sourceMajavezCode,
                sourceHesabType, targetAccountNo, amount, pin, secondPassword);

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

    @Override
    public long transfer1(ParsedResult parsedResult, String nationalCode,
            String destinationCardNo, String sourceCardNo, String pin, long amount) {
        long requestId = super.transfer1(parsedResult, nationalCode, destinationCardNo,
                sourceCardNo, pin, amount);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = transferVerificationMobileService.buildTransferVerificationRequest(requestId,
                parsedResult, nationalCode, destinationCardNo, sourceCardNo);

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

    @Override
    public long transferShetab1(ParsedResult parsedResult, String nationalCode,
            String sourceAccountNo, String sourceMajavezCode, String sourceHesabType,
            String targetAccountNo, String pin, String payId) {
        long requestId = super.transferShetab1(parsedResult, nationalCode,
                sourceAccountNo, sourceMajavezCode, sourceHesabType, targetAccountNo, pin,
                payId);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = transferVerificationService.encodeRequest(requestId, parsedResult,
                nationalCode, sourceAccountNo, sourceMajavezCode, targetAccountNo,
                sourceHesabType, pin, payId);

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

    @Override
    public long transferAch1(ParsedResult parsedResult, String nationalCode,
            String sourceAccountNo, String sourceMajavezCode, String sourceHesabType,
            String targetAccountNo, String pin, Long amount) {
        long requestId = super.transferAch1(parsedResult, nationalCode, sourceAccountNo,
                sourceMajavezCode, sourceHesabType, targetAccountNo, pin, amount);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = transferAchVerificationService.buildRequest(requestId,
                parsedResult, nationalCode, sourceAccountNo, sourceMajavezCode,
                sourceHesabType, targetAccountNo, pin, amount);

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

    @Override
    public long transferRtgs1(ParsedResult parsedResult, String nationalCode,
            String sourceAccountNo, String sourceMajavezCode, String sourceHesabType,
            String targetAccountNo, String pin, Long amount) {
        long requestId = super.transferRtgs1(parsedResult, nationalCode, sourceAccountNo,
                sourceMajavezCode, sourceHesabType, targetAccountNo, pin, amount);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = rtgsVerificationService.encodeRequest(requestId, parsedResult,
                nationalCode, sourceAccountNo, sourceMajavezCode, sourceHesabType,
                targetAccountNo, pin, amount);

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

    @Override
    public long verifyTask(ParsedResult parsedResult, String pin) {
        long requestId = super.verifyTask(parsedResult, pin);
        markRequestSent(requestId);

        listener.onProgress(null,
                new DownloadProgress((short) DownloadProgress.STARTED.code));

        String message = registerConfirmService.buildRegisterConfirmRequest(requestId,
                parsedResult, pin);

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

    @Override
    public boolean isRequestSent(Long requestId) {
        return LocalDataService.getInstance().cancelRequest(String.valueOf(requestId));
    }

    class SentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                switch (getResultCode()) {
                case Activity.RESULT_OK:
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

    public synchronized void onSmsReceived(SmsMessage smsMessage) {
        try {
            String messageBody;
            if (binaryReceive)
                messageBody = new String(smsMessage.getUserData());
            else
                messageBody = smsMessage.getMessageBody();
            smsMessage.getOriginatingAddress();

            // header: 2-char session id, 1-digit part index, 1-digit part count
            String sessionId = messageBody.substring(0, 2);
            int partNo = Integer.parseInt(messageBody.substring(2, 3));
            int total = Integer.parseInt(messageBody.substring(3, 4));
            String body = messageBody.substring(4);

            String[] bodyParts = (String[]) multipartBuffers.get(sessionId);
            if (bodyParts == null) {
                bodyParts = new String[total];
                multipartBuffers.put(sessionId, bodyParts);
            }
            bodyParts[partNo] = body;

            boolean ready = true;
            for (int i = 0; i < bodyParts.length && ready; i++)
                if (bodyParts[i] == null)
                    ready = false;

            if (ready) {
                StringBuilder builder = new StringBuilder();
                for (String part : bodyParts)
                    builder.append(part);
                multipartBuffers.remove(sessionId);

                byte[] data = ByteEncoder.decode(builder.toString(), 0, builder.length());

                // payload: request id followed by the encrypted response
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

                long reqId = in.readLong();

                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                int read;

                while ((read = in.read(buffer)) != -1)
                    output.write(buffer, 0, read);

                byte[] m = output.toByteArray();

                Request request = LocalDataService.getInstance().getRequestByRid(
                        String.valueOf(reqId));
                if (request == null) {
                    logger.debug("Ignored sms response. No such a request.");
                    return;
                }

                if (request.getStatus() != null && request.getStatus().equals("CANCELLED")) {
                    logger.debug("Request already cancelled. Ignoring response.");
                    return;
                }

                try {
                    byte[] bytesDecrypted;
                    bytesDecrypted = RequestBuilder.decryptAes(m, AppPreferences.decodeBase64(request.getKey()));

                    ByteArrayOutputStream outResp = new ByteArrayOutputStream();
                    DataOutputStream dataRespOutputStream = new DataOutputStream(outResp);

                    dataRespOutputStream.writeLong(reqId);
                    dataRespOutputStream.write(bytesDecrypted, 0, bytesDecrypted.length);
                    dataRespOutputStream.flush();
                    dataRespOutputStream.close();

                    byte[] data1 = outResp.toByteArray();

                    LocalDataService.getInstance().handleResponse(request, data1);
                } catch (Throwable t) {
                    logger.error("could not parse sms, setting to failed", t);
                    request.setStatus("FAILED");
                    LocalDataService.getInstance().deleteRequest(request);
                }
            }

        } catch (Throwable t) {
            logger.error("Unable to read incomming message", t);
        }

    }

}
