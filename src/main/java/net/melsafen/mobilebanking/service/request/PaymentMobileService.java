/*
 * Builds the body for command 80 and decodes its reply. buildRequest writes uid, deviceId, serial,
 * billId, payId, an 8-byte amount, trackingCode and the four card fields into a byte array and
 * passes it to makeRequest. parseResult reads an 8-byte request id and a 2-byte status, and on
 * status 0 reads two strings into a GenericResult. Neither stream names its fields, so both sides
 * must keep the same order.
 */
package net.melsafen.mobilebanking.service.request;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.melsafen.mobilebanking.model.result.GenericResult;
import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.ui.AppPreferences;

public class PaymentMobileService extends RequestBuilder {

	public PaymentMobileService(byte connectionConfig) {
		super(connectionConfig);
	}

	@Override
	public GenericResult parseResult(byte[] respBuff)
			throws ServiceException {
		ByteArrayInputStream bais = new ByteArrayInputStream(respBuff);
		DataInputStream dis = new DataInputStream(bais);

		// Starts at -1, so a reply too short to hold the id still raises a ServiceException, which
		// then carries -1.
		long requestId = -1;
		try {
			requestId = dis.readLong();
			short status = dis.readShort();

			if (status != 0)
				throw new ServiceException(status, requestId);

			GenericResult gr = new GenericResult();
			gr.requestId = requestId;
			gr.result = dis.readUTF();
			// readUTF reads a 2-byte length and then that many bytes, so a uid of "ab" takes 4
			// bytes.
			gr.uid = dis.readUTF();

			return gr;
		} catch (IOException e) {
			Log.e("PaymentMobileService", "parsResult", e);
			throw new ServiceException((short) 1000,
					requestId);
		}
	}

	public String buildRequest(long requestId, ParsedResult pr,
			String uid, String billId, String payId, String serial,
			Long amount, String cardNumber, String pin, String cvv2,
			String expiry, String deviceId, String trackingCode) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		DataOutputStream dos = new DataOutputStream(baos);
		try {

			// writeUTF throws NullPointerException on a null string, and this catch does not take
			// it, so every string argument must be non-null.
			dos.writeUTF(uid);
			dos.writeUTF(deviceId);
			dos.writeUTF(serial);
			dos.writeUTF(billId);
			dos.writeUTF(payId);
			// A null amount fails unboxing with NullPointerException, which this catch does not
			// handle.
			dos.writeLong(amount);
			dos.writeUTF(trackingCode);
			dos.writeUTF(cardNumber);
			dos.writeUTF(pin);
			dos.writeUTF(cvv2);
			dos.writeUTF(expiry);

			dos.flush();
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The body, the command code, pr.result and the key from AppPreferences.getAes() go to
		// makeRequest, and its string is returned.
		return makeRequest(requestId, getServiceId(), pr.result,
				baos.toByteArray(), AppPreferences.getAes());
	}

	@Override
	public byte getServiceId() {
		return 80;// command code of this request
	}

}
