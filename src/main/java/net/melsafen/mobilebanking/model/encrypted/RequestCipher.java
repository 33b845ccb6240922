/*
 * Makes an encrypted or decrypted copy of a Request. It recurses through the chained next request
 * and hands the attached response to ResponseCipher. The id and date are copied as they are, while
 * rid, the fifteen arg fields, uid, status, operation and key all go through the session's encrypt
 * or decrypt. A null wrapped request gives null, and that is also where the recursion stops at the
 * last link of a chain.
 */
package net.melsafen.mobilebanking.model.encrypted;

import net.melsafen.log.LogFactory;
import net.melsafen.log.LogFactory.TaggedLogger;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.model.Request;

public class RequestCipher {

	static TaggedLogger log = LogFactory.getInstance()
			.createLogger("RequestWrapper");
	private Request wrapped;

	public RequestCipher(Request wrapped) {
		this.wrapped = wrapped;
	}

	/**
	 * Returns a new Request whose ciphered fields hold the session's output, and only reads the
	 * wrapped request. Any exception caught here drops the whole copy and returns null.
	 */
	public Request encrypt() {
		Request result = null;
		if (wrapped != null) {
			try {
				Request copy = new Request();
				copy.setId(wrapped.getId());
				copy.setRid(MobileBankingApplication.getSession().encrypt(
						wrapped.getRid()));
				copy.setArg1(MobileBankingApplication.getSession().encrypt(
						wrapped.getArg1()));
				copy.setArg2(MobileBankingApplication.getSession().encrypt(
						wrapped.getArg2()));
				copy.setArg3(MobileBankingApplication.getSession().encrypt(
						wrapped.getArg3()));
				copy.setArg4(MobileBankingApplication.getSession().encrypt(
						wrapped.getArg4()));
				copy.setArg5(MobileBankingApplication.getSession().encrypt(
						wrapped.getArg5()));
				copy.setArg6(MobileBankingApplication.getSession().encrypt(
						wrapped.getArg6()));
				copy.setArg7(MobileBankingApplication.getSession().encrypt(
						wrapped.getArg7()));
				copy.setArg8(MobileBankingApplication.getSession().encrypt(
						wrapped.getArg8()));
				copy.setArg9(MobileBankingApplication.getSession().encrypt(
						wrapped.getArg9()));
				copy.setArg10(MobileBankingApplication.getSession().encrypt(
						wrapped.getArg10()));
				copy.setArg11(MobileBankingApplication.getSession().encrypt(
						wrapped.getArg11()));
				copy.setArg12(MobileBankingApplication.getSession().encrypt(
						wrapped.getArg12()));
				copy.setArg13(MobileBankingApplication.getSession().encrypt(
						wrapped.getArg13()));
				copy.setArg14(MobileBankingApplication.getSession().encrypt(
						wrapped.getArg14()));
				copy.setArg15(MobileBankingApplication.getSession().encrypt(
						wrapped.getArg15()));
				copy.setUid(MobileBankingApplication.getSession().encrypt(
						wrapped.getUid()));
				// The date is not passed through the cipher, so it keeps its original form in both
				// directions.
				copy.setDate(wrapped.getDate());
				// Each link gets its own RequestCipher. A chain of three requests makes three
				// nested calls, and the last one sees a null next request and returns null. An
				// exception inside a nested call is caught there, so that link comes back null and
				// this copy carries on with its tail cut off instead of failing. The chain must
				// end in null, because each link recurses into the next.
				copy.setNextRequest(new RequestCipher(wrapped.getNextRequest())
						.encrypt());
				// ResponseCipher returns null both for a missing response and for its own failure,
				// so the copy's response can be null even when this call succeeds.
				copy.setResponse(new ResponseCipher(wrapped.getResponse())
						.encrypt());
				copy.setStatus(MobileBankingApplication.getSession().encrypt(
						wrapped.getStatus()));
				copy.setOperation(MobileBankingApplication.getSession().encrypt(
						wrapped.getOperation()));
				copy.setKey(MobileBankingApplication.getSession().encrypt(
						wrapped.getKey()));
				result = copy;
			} catch (Exception e) {
				e.printStackTrace();
				log.info("encode", e);
			}
		}
		return result;
	}

	/**
	 * Mirrors encrypt field for field. A field ciphered in one method but not in the other would
	 * not survive a round trip.
	 */
	public Request decrypt() {
		Request result = null;
		if (wrapped != null) {
			try {
				Request copy = new Request();
				copy.setId(wrapped.getId());
				copy.setRid(MobileBankingApplication.getSession().decrypt(
						wrapped.getRid()));
				copy.setArg1(MobileBankingApplication.getSession().decrypt(
						wrapped.getArg1()));
				copy.setArg2(MobileBankingApplication.getSession().decrypt(
						wrapped.getArg2()));
				copy.setArg3(MobileBankingApplication.getSession().decrypt(
						wrapped.getArg3()));
				copy.setArg4(MobileBankingApplication.getSession().decrypt(
						wrapped.getArg4()));
				copy.setArg5(MobileBankingApplication.getSession().decrypt(
						wrapped.getArg5()));
				copy.setArg6(MobileBankingApplication.getSession().decrypt(
						wrapped.getArg6()));
				copy.setArg7(MobileBankingApplication.getSession().decrypt(
						wrapped.getArg7()));
				copy.setArg8(MobileBankingApplication.getSession().decrypt(
						wrapped.getArg8()));
				copy.setArg9(MobileBankingApplication.getSession().decrypt(
						wrapped.getArg9()));
				copy.setArg10(MobileBankingApplication.getSession().decrypt(
						wrapped.getArg10()));
				copy.setArg11(MobileBankingApplication.getSession().decrypt(
						wrapped.getArg11()));
				copy.setArg12(MobileBankingApplication.getSession().decrypt(
						wrapped.getArg12()));
				copy.setArg13(MobileBankingApplication.getSession().decrypt(
						wrapped.getArg13()));
				copy.setArg14(MobileBankingApplication.getSession().decrypt(
						wrapped.getArg14()));
				copy.setArg15(MobileBankingApplication.getSession().decrypt(
						wrapped.getArg15()));
				copy.setUid(MobileBankingApplication.getSession().decrypt(
						wrapped.getUid()));
				copy.setDate(wrapped.getDate());
				// Nested decryption follows the same rule as in encrypt: a failing link gives null
				// there and the outer copy keeps going.
				copy.setNextRequest(new RequestCipher(wrapped.getNextRequest())
						.decrypt());
				copy.setResponse(new ResponseCipher(wrapped.getResponse())
						.decrypt());
				copy.setStatus(MobileBankingApplication.getSession().decrypt(
						wrapped.getStatus()));
				copy.setOperation(MobileBankingApplication.getSession().decrypt(
						wrapped.getOperation()));
				copy.setKey(MobileBankingApplication.getSession().decrypt(
						wrapped.getKey()));
				result = copy;
			} catch (Exception e) {
				e.printStackTrace();
				log.error("decrypt", e);
			}
		}
		return result;
	}
}
