/*
 * Gives subclasses a common set of DAOs, plus three branch lookups that pass straight through to
 * BankBranchDao. Each service object builds its own instances of every DAO in the protected
 * constructor, so the fields are ready before any subclass code runs.
 */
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
	protected CardHistoryDao cardHistoryDao;
	protected StatementDao statementDao;
	protected MediaDao mediaDao;
	protected AccountAndTypeDao accountAndTypeDao;
	protected AccountAndTypeSpecifiedDao accountAndTypeSpecifiedDao;
	protected MutualAccountDao mutualAccountDao;

	/**
	 * Protected, so instances come only from subclasses or this package. Every DAO is created
	 * here, and none of the fields is ever left null.
	 */
	protected BranchService() {
		super();
		requestDao = new RequestDao();
		responseDao = new ResponseDao();
		branchRepository = new BankBranchDao();
		 cardHistoryDao = new CardHistoryDao();
		 statementDao = new StatementDao();
		 mediaDao = new MediaDao();
		 accountAndTypeDao = new AccountAndTypeDao();
		 accountAndTypeSpecifiedDao = new AccountAndTypeSpecifiedDao();
		 mutualAccountDao = new MutualAccountDao();
	}

	/*
	 * branches
	 */

	protected List<BankBranch> findBranches(String bank) {
		// Lists every branch stored under the given bank code.
		return branchRepository.findByBankCode(bank);
	}

	protected List<BankBranch> findBranches(String bankCode, String branchCode, String keyword) {
		// Narrows by bank, branch code and keyword; how empty values are matched is up to
		// BankBranchDao.search.
		return branchRepository.search(bankCode, branchCode, keyword);
	}

	protected BankBranch findBranch(long branchId) {
		// Looks a branch up by its numeric id.
		return branchRepository.findById(branchId);
	}

}
