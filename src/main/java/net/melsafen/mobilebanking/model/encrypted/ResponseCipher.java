/*
 * Makes an encrypted or decrypted copy of a Response. The id and data are copied as they are,
 * while rid and status go through the session's cipher. RequestCipher calls it for the response
 * attached to each request. A null wrapped response and any exception both give null.
 */
package net.melsafen.mobilebanking.model.encrypted;

import net.melsafen.log.LogFactory;
import net.melsafen.log.LogFactory.TaggedLogger;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.model.Response;

public class ResponseCipher {
	static TaggedLogger log = LogFactory.getInstance().createLogger(
			"RequestWrapper");
	private Response wrapped;

	public ResponseCipher(Response wrapped) {
		this.wrapped = wrapped;
	}

	public Response encrypt() {

		Response result = null;

		if (wrapped != null) {
			try {
				Response copy = new Response();
				copy.setId(wrapped.getId());
				// data is not passed through the cipher, so it is stored in the same form in both
				// directions.
				copy.setData(wrapped.getData());
				copy.setRid(MobileBankingApplication.getSession().encrypt(
						wrapped.getRid()));
				copy.setStatus(MobileBankingApplication.getSession().encrypt(
						wrapped.getStatus()));
				result = copy;
			} catch (Exception e) {
				e.printStackTrace();
				log.info("encode", e);
			}
		}

		return result;

	}

	public Response decrypt() {

		Response result = null;

		if (wrapped != null) {

			try {
				Response copy = new Response();
				copy.setId(wrapped.getId());
				copy.setData(wrapped.getData());
				copy.setRid(MobileBankingApplication.getSession().decrypt(
						wrapped.getRid()));
				copy.setStatus(MobileBankingApplication.getSession().decrypt(
						wrapped.getStatus()));
				result = copy;
			} catch (Exception e) {
				e.printStackTrace();
				log.error("decrypt", e);
			}
		}

		return result;
	}
}
