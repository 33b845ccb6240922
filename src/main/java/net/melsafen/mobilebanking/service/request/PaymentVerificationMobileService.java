/*
 * Builds the command 79 body and decodes its reply. buildRequest writes the payment fields, then
 * the card number, pin, cvv2 and expiry, and passes the bytes to makeRequest. parseResult checks
 * the status after the 8-byte request id, then reads result, tracking code and amount into a
 * PaymentResult. Both layouts are fixed by position only.
 */
package net.melsafen.mobilebanking.service.request;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.model.result.PaymentResult;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.ui.AppPreferences;

/**
 * Command 79 request. Unlike command 80, no trackingCode is sent.
 */
public class PaymentVerificationMobileService extends RequestBuilder {

	public PaymentVerificationMobileService(byte connectionConfig) {
		super(connectionConfig);
	}

	@Override
	public PaymentResult parseResult(byte[] respBuff)
			throws ServiceException {

		ByteArrayInputStream bais = new ByteArrayInputStream(respBuff);
		DataInputStream dis = new DataInputStream(bais);

		// Kept at -1 until readLong succeeds, so an empty reply yields a ServiceException with id
		// -1.
		long requestId = -1;
		try {
			requestId = dis.readLong();
			short status = dis.readShort();

			// Only status 0 means success. Any other value is thrown with the request id before
			// any result field is read.
			if (status != 0)
				throw new ServiceException(status, requestId);

			PaymentResult paymentResult = new PaymentResult();
			paymentResult.requestId = requestId;

			paymentResult.result = dis.readUTF();
			paymentResult.trackingCode = dis.readUTF();
			// With result "a" and tracking code "b", a full reply is 8 + 2 + 3 + 3 + 8 = 24 bytes.
			// If any of those bytes are missing, the reply is reported as status 1000.
			paymentResult.amount = dis.readLong();

			return paymentResult;
		} catch (IOException e) {
			Log.e("PaymentVerificationMobileService", "parsResult", e);
			throw new ServiceException((short) 1000,
					requestId);
		}
	}

	public String buildRequest(long requestId, ParsedResult pr,
			String uid, String billId, String payId, String serial,
			Long amount, String cardNumber, String pin, String cvv2,
			String expiry, String deviceId) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		DataOutputStream dos = new DataOutputStream(baos);
		try {

			// All string arguments must be non-null, because writeUTF throws NullPointerException
			// on null, outside the catch.
			dos.writeUTF(uid);
			dos.writeUTF(deviceId);
			dos.writeUTF(serial);
			dos.writeUTF(billId);
			dos.writeUTF(payId);
			// A null amount throws NullPointerException on unboxing, outside the IOException catch.
			dos.writeLong(amount);
			dos.writeUTF(cardNumber);
			dos.writeUTF(pin);
			// cvv2 is written before expiry, and the server reads them by position, so swapping
			// these two lines would exchange the values silently.
			dos.writeUTF(cvv2);
			dos.writeUTF(expiry);

			// The body is complete only after flush and close.
			dos.flush();
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// makeRequest receives the command code, pr.result, the body and the
		// AppPreferences.getAes() key.
		return makeRequest(requestId, getServiceId(), pr.result,
				baos.toByteArray(), AppPreferences.getAes());
	}

	@Override
	public byte getServiceId() {
		return 79;// command code of this request
	}

}
