/*
 * Builds the command 103 body and decodes its reply. buildRequest writes serial, deviceId,
 * accountNumber, iban, owner and description as length-prefixed strings, then an 8-byte amount,
 * and passes the bytes to makeRequest. parseResult reads the request id and status, then two
 * strings into a TransferResultPaya.
 */
package net.melsafen.mobilebanking.service.request;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.model.result.TransferResultPaya;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.ui.AppPreferences;

/**
 * Command 103. It sends the same first seven fields as command 104 but no reference or secondPassword, and
 * the reply adds a detail string.
 */
public class TransferAchVerificationMobileService extends RequestBuilder {

	public TransferAchVerificationMobileService(byte connectionConfig) {
		super(connectionConfig);
	}

	@Override
	public TransferResultPaya parseResult(byte[] respBuff)
			throws ServiceException {

		ByteArrayInputStream bais = new ByteArrayInputStream(respBuff);
		DataInputStream dis = new DataInputStream(bais);

		// -1 is the id carried by the exception if the reply ends before eight bytes.
		long requestId = -1;
		try {
			requestId = dis.readLong();
			short status = dis.readShort();

			// Only status 0 continues to the two strings. Any other status is thrown with the
			// request id.
			if (status != 0)
				throw new ServiceException(status, requestId);

			TransferResultPaya result = new TransferResultPaya();
			// The reference comes before the detail. Both are strings, so the read order alone
			// decides which value lands in which field.
			result.setReference(dis.readUTF());
			result.setDetail(dis.readUTF());

			return result;
		} catch (IOException e) {
			Log.e("TransferAchVerificationMobileService", "parsResult", e);
			throw new ServiceException((short) 1000,
					requestId);
		}
	}

	public String buildRequest(long requestId, ParsedResult pr,
			String serial, String deviceId, String accountNumber, String iban,
			String owner, String description, Long amount) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// All six strings must be non-null, because writeUTF throws NullPointerException on
			// null, outside this catch.
			dos.writeUTF(serial);
			dos.writeUTF(deviceId);
			dos.writeUTF(accountNumber);
			dos.writeUTF(iban);
			dos.writeUTF(owner);
			dos.writeUTF(description);
			// The body ends with this 8-byte value and has no flag byte after it. A null amount
			// fails on unboxing with NullPointerException.
			dos.writeLong(amount);

			// Flush and close come before toByteArray, so the array holds the whole body.
			dos.flush();
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The body goes to makeRequest with the command code, pr.result and the
		// AppPreferences.getAes() key.
		return makeRequest(requestId, getServiceId(), pr.result,
				baos.toByteArray(), AppPreferences.getAes());
	}

	@Override
	public byte getServiceId() {
		return 103; // command code of this request
	}
}
