/*
 * Sends a command 113 transfer and decodes its reply. buildRequest writes serial, deviceId,
 * accountNumber, iban, owner, description, an 8-byte amount, the reference and an optional flagged
 * secondPassword, then hands the bytes to makeRequest. parseResult checks the status after the
 * 8-byte request id and stores the one remaining string as the tracking number of an
 * AccountResult.
 */
package net.melsafen.mobilebanking.service.request;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.melsafen.mobilebanking.model.result.AccountResult;
import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.ui.AppPreferences;

public class TransferRtgsMobileService extends RequestBuilder {

	public TransferRtgsMobileService(byte connectionConfig) {
		super(connectionConfig);
	}

	@Override
	public AccountResult parseResult(byte[] respBuff)
			throws ServiceException {

		ByteArrayInputStream bais = new ByteArrayInputStream(respBuff);
		DataInputStream dis = new DataInputStream(bais);

		// Stays -1 if the reply is too short to contain an id.
		long requestId = -1;
		try {
			requestId = dis.readLong();
			short status = dis.readShort();

			// A nonzero status is thrown with the request id before anything else is read.
			if (status != 0)
				throw new ServiceException(status, requestId);

			AccountResult result = new AccountResult();
			// If the tracking string is missing, an EOFException results and is reported below as
			// status 1000.
			result.setTrackingNumber(dis.readUTF());

			return result;
		} catch (IOException e) {
			Log.e("TransferRtgsMobileService", "parsResult", e);
			throw new ServiceException((short) 1000,
					requestId);
		}
	}

	public String buildRequest(long requestId, ParsedResult pr,
			String serial, String deviceId, String accountNumber, String iban,
			String owner, String description, Long amount,
			String reference, String secondPassword) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// Each string written before the flag byte must be non-null, because writeUTF throws
			// NullPointerException on null, outside the catch.
			dos.writeUTF(serial);
			dos.writeUTF(deviceId);
			dos.writeUTF(accountNumber);
			dos.writeUTF(iban);
			dos.writeUTF(owner);
			dos.writeUTF(description);
			// A null Long amount fails here on unboxing with NullPointerException. A non-null
			// amount adds 8 bytes.
			dos.writeLong(amount);
			dos.writeUTF(reference);
			// A flag byte 1 is followed by secondPassword. Otherwise a single 0 is sent for both null and
			// "".
			if (secondPassword != null && !secondPassword.isEmpty()) {
				dos.writeByte(1);
				dos.writeUTF(secondPassword);
			} else {
				// With secondPassword absent, the body ends with this single 0 byte.
				dos.writeByte(0);
			}

			// Flush and close come before toByteArray, so the array holds every byte written.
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
		return 113;// command code of this request
	}

}
