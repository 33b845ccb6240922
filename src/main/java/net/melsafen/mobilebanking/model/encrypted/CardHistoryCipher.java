/*
 * Makes an encrypted or decrypted copy of a CardHistory through the session held by
 * MobileBankingApplication. The id is copied unchanged, while the owners, the card number and the
 * last-used date each go through the session cipher. A null wrapped history and a thrown exception
 * both give null.
 */
package net.melsafen.mobilebanking.model.encrypted;

import net.melsafen.log.LogFactory;
import net.melsafen.log.LogFactory.TaggedLogger;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.model.result.CardHistory;

public class CardHistoryCipher {
	static TaggedLogger log = LogFactory.getInstance().createLogger(
			"CardHistoryWrapper");
	private CardHistory wrapped;

	public CardHistoryCipher(CardHistory wrapped) {
		this.wrapped = wrapped;
	}

	public CardHistory encrypt() {

		CardHistory result = null;

		if (wrapped != null) {
			try {
				CardHistory history = new CardHistory();
				history.setId(wrapped.getId());
				history.setCardOwners(MobileBankingApplication.getSession().encrypt(
						wrapped.getCardOwners()));
				history.setCardNumber(MobileBankingApplication.getSession().encrypt(
						wrapped.getCardNumber()));
				// dateLastUsed is ciphered like the text fields rather than copied, unlike the
				// date in RequestCipher, which stays as it is.
				history.setDateLastUsed(MobileBankingApplication.getSession()
						.encrypt(wrapped.getDateLastUsed()));
				result = history;
			} catch (Exception e) {
				e.printStackTrace();
				log.info("encode", e);
			}
		}

		return result;

	}

	public CardHistory decrypt() {

		CardHistory result = null;

		if (wrapped != null) {

			try {
				CardHistory history = new CardHistory();
				history.setId(wrapped.getId());
				history.setCardOwners(MobileBankingApplication.getSession().decrypt(
						wrapped.getCardOwners()));
				history.setCardNumber(MobileBankingApplication.getSession().decrypt(
						wrapped.getCardNumber()));
				history.setDateLastUsed(MobileBankingApplication.getSession()
						.decrypt(wrapped.getDateLastUsed()));
				result = history;
			} catch (Exception e) {
				e.printStackTrace();
				log.error("decrypt", e);
			}
		}

		return result;
	}
}
