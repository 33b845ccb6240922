package net.melsafen.mobilebanking.service;

import java.util.List;

import net.melsafen.mobilebanking.dao.AccountAndTypeDao;
import net.melsafen.mobilebanking.dao.AccountAndTypeSpecifiedDao;
import net.melsafen.mobilebanking.dao.BankBranchDao;
import net.melsafen.mobilebanking.dao.CardHistoryDao;
import net.melsafen.mobilebanking.dao.MediaDao;
import net.melsafen.mobilebanking.dao.MutualAccountDao;
import net.melsafen.mobilebanking.dao.RequestDao;
import net.melsafen.mobilebanking.dao.ResponseDao;
import net.melsafen.mobilebanking.dao.StatementDao;
import net.melsafen.mobilebanking.model.result.BankBranch;

public class BranchService {

	protected RequestDao requestDao;
	protected ResponseDao responseDao;
	protected BankBranchDao branchRepository;
	protected CardHistoryDao requestEncoder;
	protected StatementDao errorHandler;
	protected MediaDao preferences;
	protected AccountAndTypeDao serviceLocator;
	protected AccountAndTypeSpecifiedDao requestSender;
	protected MutualAccountDao networkClient;

	protected BranchService() {
		super();
		requestDao = new RequestDao();
		responseDao = new ResponseDao();
		branchRepository = new BankBranchDao();
		 requestEncoder = new CardHistoryDao();
		 errorHandler = new StatementDao();
		 preferences = new MediaDao();
		 serviceLocator = new AccountAndTypeDao();
		 requestSender = new AccountAndTypeSpecifiedDao();
		 networkClient = new MutualAccountDao();
	}

	/*
	 * branches
	 */

	protected List<BankBranch> findBranches(String bank) {
		return branchRepository.findByBankCode(bank);
	}

	protected List<BankBranch> findBranches(String provCode, String cityCode, String query) {
		return branchRepository.search(provCode, cityCode, query);
	}

	protected BankBranch findBranch(long branchId) {
		return branchRepository.findById(branchId);
	}

}
