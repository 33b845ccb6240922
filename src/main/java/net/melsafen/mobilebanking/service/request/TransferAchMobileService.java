/*
 * Sends a command 104 transfer and decodes its reply. buildRequest writes six strings, an 8-byte
 * amount, the reference and an optional flagged secondPassword, then hands the bytes to
 * makeRequest. parseResult checks the status after the 8-byte request id and wraps the one
 * remaining string in a CardResult.
 */
package net.melsafen.mobilebanking.service.request;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.melsafen.mobilebanking.model.result.CardResult;
import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.ui.AppPreferences;

/**
 * Command 104. It sends account, IBAN and amount fields and reads back one tracking number string.
 */
public class TransferAchMobileService extends RequestBuilder {

	public TransferAchMobileService(byte connectionConfig) {
		super(connectionConfig);
	}

	@Override
	public CardResult parseResult(byte[] respBuff)
			throws ServiceException {

		ByteArrayInputStream bais = new ByteArrayInputStream(respBuff);
		DataInputStream dis = new DataInputStream(bais);

		// Stays -1 when the reply is too short to hold an id, and the ServiceException then
		// carries -1.
		long requestId = -1;
		try {
			requestId = dis.readLong();
			short status = dis.readShort();

			// A nonzero status is thrown with the request id, and no tracking number is read.
			if (status != 0)
				throw new ServiceException(status, requestId);

			CardResult result = new CardResult();
			// The string that follows the status becomes the tracking number. If that string is
			// missing, an EOFException results and is reported as status 1000.
			result.setTrackingNumber(dis.readUTF());

			return result;
		} catch (IOException e) {
			Log.e("TransferAchMobileService", "parsResult", e);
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

			// Every string field except secondPassword must be non-null, because writeUTF throws
			// NullPointerException on null, outside this catch.
			dos.writeUTF(serial);
			dos.writeUTF(deviceId);
			dos.writeUTF(accountNumber);
			dos.writeUTF(iban);
			dos.writeUTF(owner);
			dos.writeUTF(description);
			// amount is a Long and is unboxed here, so a null amount throws NullPointerException,
			// which this catch does not take. A non-null amount takes 8 bytes.
			dos.writeLong(amount);
			dos.writeUTF(reference);
			// secondPassword is optional: a flag byte 1 followed by the string, or a lone 0. Null and ""
			// both send 0, so "" adds 1 byte and "ab" adds 5.
			if (secondPassword != null && !secondPassword.isEmpty()) {
				dos.writeByte(1);
				dos.writeUTF(secondPassword);
			} else {
				dos.writeByte(0);
			}

			// The body is complete only after flush and close, before toByteArray copies it.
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
		return 104; // command code of this request
	}
}
