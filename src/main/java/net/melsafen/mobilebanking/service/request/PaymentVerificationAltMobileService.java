/*
 * Builds the command 111 body and decodes its reply. buildRequest writes uid, deviceId, serial,
 * billId, payId, an 8-byte amount and accountNumber into a byte array for makeRequest. parseResult
 * takes the 8-byte request id and the 2-byte status, and on status 0 fills a PaymentResult.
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
 * Command 111, a shorter verification request that ends after accountNumber, with no pin, cvv2 or
 * expiry.
 */
public class PaymentVerificationAltMobileService extends RequestBuilder {

	public PaymentVerificationAltMobileService(byte connectionConfig) {
		super(connectionConfig);
	}

	@Override
	public PaymentResult parseResult(byte[] respBuff)
			throws ServiceException {

		ByteArrayInputStream bais = new ByteArrayInputStream(respBuff);
		DataInputStream dis = new DataInputStream(bais);

		// -1 is the id reported if the reply cannot supply its first eight bytes.
		long requestId = -1;
		try {
			requestId = dis.readLong();
			short status = dis.readShort();

			if (status != 0)
				throw new ServiceException(status, requestId);

			PaymentResult paymentResult = new PaymentResult();
			paymentResult.requestId = requestId;

			// The reply layout is the same as command 79: result, tracking code, then an 8-byte amount.
			paymentResult.result = dis.readUTF();
			paymentResult.trackingCode = dis.readUTF();
			// The amount needs 8 more bytes. A reply that stops after the tracking code raises
			// EOFException and becomes status 1000 below.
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
			Long amount, String accountNumber, String deviceId) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		DataOutputStream dos = new DataOutputStream(baos);
		try {

			// If each string is one ASCII character, the body is 6 × 3 + 8 = 26 bytes: each string
			// takes a 2-byte length plus 1 byte, and the amount takes 8.
			dos.writeUTF(uid);
			dos.writeUTF(deviceId);
			dos.writeUTF(serial);
			dos.writeUTF(billId);
			dos.writeUTF(payId);
			// amount is a Long and is unboxed here, so a null amount throws NullPointerException,
			// which the IOException catch does not take.
			dos.writeLong(amount);
			dos.writeUTF(accountNumber);

			// Flushing and closing before toByteArray makes sure the array holds every byte
			// written.
			dos.flush();
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The finished body goes to makeRequest with the command code, pr.result and the
		// AppPreferences.getAes() key.
		return makeRequest(requestId, getServiceId(), pr.result,
				baos.toByteArray(), AppPreferences.getAes());
	}

	@Override
	public byte getServiceId() {
		return 111;// command code of this request
	}

}
