/*
 * Makes an encrypted or decrypted copy of an AccountAndType through the session returned by
 * MobileBankingApplication.getSession(). The id is copied unchanged, while the account number and
 * type each go through the session's encrypt or decrypt. The wrapped object is only read. A null
 * wrapped object and a failure both give null.
 */
package net.melsafen.mobilebanking.model.encrypted;

import net.melsafen.log.LogFactory;
import net.melsafen.log.LogFactory.TaggedLogger;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.model.result.AccountAndType;

public class AccountAndTypeCipher {
	static TaggedLogger log = LogFactory.getInstance().createLogger(
			"AccountAndTypeWrapper");
	private AccountAndType wrapped;

	public AccountAndTypeCipher(AccountAndType wrapped) {
		this.wrapped = wrapped;
	}

	public AccountAndType encrypt() {

		AccountAndType result = null;

		// A null wrapped object skips the try block entirely and never reaches the session.
		if (wrapped != null) {
			try {
				AccountAndType accountAndType = new AccountAndType();
				accountAndType.setId(wrapped.getId());
				accountAndType.setAccountNumber(MobileBankingApplication
						.getSession().encrypt(wrapped.getAccountNumber()));
				accountAndType.setAccountType(MobileBankingApplication
						.getSession().encrypt(wrapped.getAccountType()));
				result = accountAndType;
			} catch (Exception e) {
				e.printStackTrace();
				log.info("encode", e);
			}
		}

		return result;

	}

	public AccountAndType decrypt() {

		AccountAndType result = null;

		if (wrapped != null) {

			try {
				AccountAndType accountAndType = new AccountAndType();
				accountAndType.setId(wrapped.getId());
				accountAndType.setAccountNumber(MobileBankingApplication
						.getSession().decrypt(wrapped.getAccountNumber()));
				accountAndType.setAccountType(MobileBankingApplication
						.getSession().decrypt(wrapped.getAccountType()));
				result = accountAndType;
			} catch (Exception e) {
				log.error("decrypt", e);
			}
		}

		return result;
	}
}
