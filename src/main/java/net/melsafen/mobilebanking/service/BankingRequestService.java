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

public abstract class BankingRequestService extends MobileBankingService {

	public BankingRequestService() {
		super();
	}

	public long verifyTask(ParsedResult parsedResult, String verifyTaskId) {
		Request request = new Request(new ReqVerifyTask());
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long getBalance(ParsedResult parsedResult, String deposit, String change, Date startDate, Date endDate, Integer index) {
		Request request = new Request(new ReqBalance(deposit, startDate, endDate));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long register(String birthDate, String nationalCode, String password, String email, String postalCode, 
			String firstName, String lastName, String fatherName) {
		MobileBankingApplication.setSession(new AesCipher(password));
		Request request = new Request(new ReqRegister());
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long login(String userId, String nonceLocal, String userPass, String nonceServer) {
		if (MobileBankingApplication.getSession() == null)
			MobileBankingApplication.setSession(new AesCipher(userPass));
		Request request = new Request(new ReqLogin());
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long getAccounts(ParsedResult parsedResult, String sessionId, String adminType) {
		Request request = new Request(new ReqAccounts());
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long getSpecifiedAccounts(ParsedResult parsedResult, String sessionId, String adminType) {
		Request request = new Request(new ReqSpecifiedAccounts());
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long getMedias(ParsedResult parsedResult, String sessionId, String mediaType) {
		Request request = new Request(new ReqMedias());
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long blockCard(ParsedResult parsedResult, String monitor, String reason, String cardNumber, String sessionId) {
		Request request = new Request(new ReqBlockCard(cardNumber));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long commitSpecifiedAccount(ParsedResult parsedResult, String deskCode, String reason, String deposit) {
		Request request = new Request(new ReqCommitSpecAccount(deposit));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long changePassword(ParsedResult parsedResult, String password, String sessionId, String oldPassword, String nationalCode) {
		Request request = new Request(new ReqPassChange());
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long changeSecondPassword(ParsedResult parsedResult, String deposit, String sessionId, String oldPassword, String newPassword) {
		Request request = new Request(new ReqSecPassChange());
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long createSecondPassword(ParsedResult parsedResult, String secondPassword, String sessionId, String deposit) {
		Request request = new Request(new ReqSecPassCreate());
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long payBill2(ParsedResult parsedResult, String srcDeposit, String destBill, String transExtra, String sign,
			Long amount, String change, String billId, String payId, String payement) {
		Request request = new Request(new ReqPayBill2(srcDeposit, destBill, transExtra, amount, change, payId));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long payBill1(ParsedResult parsedResult, String srcDeposit, String destBill, String transExtra, String sign,
			Long amount, String change, String billId) {
		Request request = new Request(new ReqPayBill1(srcDeposit, destBill, transExtra, change));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long payShetaabiBill2(ParsedResult parsedResult, String srcDeposit, String destBill, String transExtra, String sign,
			Long amount, String change, String constOne, String constTwo, String cardNumber, String extra, String pin) {
		Request request = new Request(new ReqPayShetaabiBill2(srcDeposit, destBill, transExtra, amount, change, pin));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long payShetaabiBill1(ParsedResult parsedResult, String srcDeposit, String destBill, String transExtra, String sign,
			Long amount, String change, String extra, String comment, String billId, String payId) {
		Request request = new Request(new ReqPayShetaabiBill1(srcDeposit, destBill, transExtra, change));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long requestInstallment(ParsedResult parsedResult, String srcDeposit, String destBill, String sessionId) {
		Request request = new Request(new ReqInstallment(srcDeposit, destBill, sessionId));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long transfer2(ParsedResult parsedResult, String destDeposit, String transExtra, String sign, 
			long amount, String change, String ideCode, String ideOwnerCode, String description) {
		Request request = new Request(new ReqTransfer2(amount, destDeposit, sign, transExtra, ideOwnerCode));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long getRemain(ParsedResult parsedResult, String sessionId, String deposit, String secondPass) {
		AccountAndType found = LocalDataService.getInstance().getAccountByNumber(deposit);
		if (found == null)
			return -1;

		Request request = new Request(new ReqRemain(deposit, found.accountType));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long getRemainShetab(ParsedResult parsedResult, String sessionId, String cardNumber, String secondPass,
			String pin, String cvv2, String expireDate) {
		Request request = new Request(new ReqRemainShetab(cardNumber));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long transfer22(ParsedResult parsedResult, String destDeposit, String transExtra, String sign, 
			long amount, String change, String ideCode, String ideOwnerCode, String description) {
		Request request = new Request(new ReqTransfer2(amount, destDeposit, sign, transExtra, ideOwnerCode));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long transferShetab2(ParsedResult parsedResult, String sessionId, String srcCard, String transExtra, String sign, 
			String change, String destCard, long amount, String cardNumber1, String cardNumber2, String description) {
		Request request = new Request(new ReqTransferShetab2(amount, srcCard, destCard, cardNumber2));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long transferAch2(ParsedResult parsedResult, String srcDeposit, String desc, String sign, 
			String change, String bankName, String description1, Long amount, String description2, String secondPass) {
		Request request = new Request(new ReqTransferAch2(srcDeposit, sign, change, bankName, description1, amount, description2));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long transferRtgs2(ParsedResult parsedResult, String srcDeposit, String desc, String sign, 
			String change, String bankName, String description1, Long amount, String description2, String secondPass) {
		Request request = new Request(new ReqTransferRtgs2(srcDeposit, sign, change, bankName, description1, amount, description2));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long transfer1(ParsedResult parsedResult, String srcDeposit, String destDeposit, String sessionId, String description, long amount) {
		Request request = new Request(new ReqTransfer1(amount, description, srcDeposit, destDeposit));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long transferShetab1(ParsedResult parsedResult, String sessionId, String srcCard, String transExtra, String sign, 
			String duplicateCheck, String destCard, String cardNumber) {
		Request request = new Request(new ReqTransferShetab1(srcCard, destCard));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long transferAch1(ParsedResult parsedResult, String srcDeposit, String desc, String sign, 
			String duplicateCheck, String currency, String description1, Long amount) {
		Request request = new Request(new ReqTransferAch1(srcDeposit, sign, duplicateCheck, currency, description1, amount));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long transferRtgs1(ParsedResult parsedResult, String srcDeposit, String desc, String sign, 
			String duplicateCheck, String currency, String description1, Long amount) {
		Request request = new Request(new ReqTransferRtgs1(srcDeposit, sign, duplicateCheck, currency, description1, amount));
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

	@Override
	public long unRegister(ParsedResult parsedResult, String nationalId, String Msg, String postalCode, String birthDate, String tel, 
			String firstName, String lastName) {
		Request request = new Request(new ReqUnRegister());
		LocalDataService.getInstance().saveRequest(request);
		return Long.parseLong(request.getRid());
	}

}
