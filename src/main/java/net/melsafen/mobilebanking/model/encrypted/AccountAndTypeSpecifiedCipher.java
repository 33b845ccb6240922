/*
 * Makes an encrypted or decrypted copy of an AccountAndTypeSpecified through the current session
 * from MobileBankingApplication. The id is carried over unchanged, while the account number and
 * account type pass through the session cipher. The wrapped object is only read, and callers get a
 * fresh object or null.
 */
package net.melsafen.mobilebanking.model.encrypted;

import net.melsafen.log.LogFactory;
import net.melsafen.log.LogFactory.TaggedLogger;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.model.result.AccountAndTypeSpecified;

public class AccountAndTypeSpecifiedCipher {
	static TaggedLogger log = LogFactory.getInstance().createLogger(
			"AccountAndTypeSpecifiedWrapper");
	private AccountAndTypeSpecified wrapped;

	public AccountAndTypeSpecifiedCipher(AccountAndTypeSpecified wrapped) {
		this.wrapped = wrapped;
	}

	public AccountAndTypeSpecified encrypt() {
		AccountAndTypeSpecified result = null;
		// When wrapped is null the method returns null without calling the session.
		if (wrapped != null) {
			try {
				AccountAndTypeSpecified copy = new AccountAndTypeSpecified();
				copy.setId(wrapped.getId());
				copy.setAccountNumber(MobileBankingApplication.getSession().encrypt(
						wrapped.getAccountNumber()));
				copy.setAccountType(MobileBankingApplication.getSession().encrypt(
						wrapped.getAccountType()));
				result = copy;
			} catch (Exception e) {
				e.printStackTrace();
				log.info("encode", e);
			}
		}
		return result;
	}

	public AccountAndTypeSpecified decrypt() {
		AccountAndTypeSpecified result = null;
		if (wrapped != null) {
			try {
				AccountAndTypeSpecified copy = new AccountAndTypeSpecified();
				copy.setId(wrapped.getId());
				copy.setAccountNumber(MobileBankingApplication.getSession().decrypt(
						wrapped.getAccountNumber()));
				copy.setAccountType(MobileBankingApplication.getSession().decrypt(
						wrapped.getAccountType()));
				result = copy;
			} catch (Exception e) {
				e.printStackTrace();
				log.error("decrypt", e);
			}
		}
		return result;
	}
}
