/*
 * Builds a fresh Statement from the wrapped one, passing the transaction type, date, amount,
 * balance and description through the current session's encrypt or decrypt. The id and account are
 * copied unchanged. A null wrapped statement, or an exception on any field, makes the call return
 * null, so callers must check the result. The exception is only printed and logged.
 */
package net.melsafen.mobilebanking.model.encrypted;

import net.melsafen.log.LogFactory;
import net.melsafen.log.LogFactory.TaggedLogger;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.model.result.Statement;

/**
 * Produces a new Statement whose type, date, amount, balance and description have gone through the
 * session. The id and the account are passed as they are; the wrapped object is not modified.
 */
public class StatementCodec {
	/**
	 * A single logger shared by all instances, tagged "StatementCodec".
	 */
	static TaggedLogger log = LogFactory.getInstance().createLogger(
			"StatementCodec");
	private Statement wrapped;

	public StatementCodec(Statement wrapped) {
		this.wrapped = wrapped;
	}

	public Statement encrypt() {

		// Stays null unless all five fields are converted.
		Statement result = null;

		if (wrapped != null) {
			try {
				Statement statement = new Statement();
				statement.setId(wrapped.getId());
				// Copied unchanged in both directions, so it stays in the same form whichever
				// method is called.
				statement.setAccountAndType(wrapped.getAccountAndType());
				// The session is fetched again for each field and is not held by the codec.
				statement.setTransactionType(MobileBankingApplication.getSession()
						.encrypt(wrapped.getTransactionType()));
				statement.setTransactionDate(MobileBankingApplication.getSession()
						.encrypt(wrapped.getTransactionDate()));
				statement.setAmount(MobileBankingApplication.getSession().encrypt(
						wrapped.getAmount()));
				statement.setBalance(MobileBankingApplication.getSession().encrypt(
						wrapped.getBalance()));
				statement.setDescription(MobileBankingApplication.getSession()
						.encrypt(wrapped.getDescription()));
				// Assigned only after every field succeeded, so a half-converted statement is
				// never returned.
				result = statement;
			} catch (Exception e) {
				e.printStackTrace();
				// Encryption failures are logged at info level, while decryption failures below
				// are logged at error level.
				log.info("encode", e);
			}
		}

		return result;

	}

	public Statement decrypt() {

		Statement result = null;

		if (wrapped != null) {

			try {
				Statement statement = new Statement();
				statement.setId(wrapped.getId());
				statement.setAccountAndType(wrapped.getAccountAndType());
				statement.setTransactionType(MobileBankingApplication.getSession()
						.decrypt(wrapped.getTransactionType()));
				statement.setTransactionDate(MobileBankingApplication.getSession()
						.decrypt(wrapped.getTransactionDate()));
				statement.setAmount(MobileBankingApplication.getSession().decrypt(
						wrapped.getAmount()));
				statement.setBalance(MobileBankingApplication.getSession().decrypt(
						wrapped.getBalance()));
				statement.setDescription(MobileBankingApplication.getSession()
						.decrypt(wrapped.getDescription()));
				// Same rule as in encrypt: the result is set only after all five fields were
				// decrypted.
				result = statement;
			} catch (Exception e) {
				e.printStackTrace();
				log.error("decrypt", e);
			}
		}

		return result;
	}
}
