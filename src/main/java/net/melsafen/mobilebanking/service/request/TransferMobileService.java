/*
 * Sends a command 116 transfer and decodes its reply. buildRequest writes the source account,
 * destination, an 8-byte amount, serial, deviceId, reference, the current time in milliseconds as
 * a string, and an optional flagged secondPassword, then passes the bytes to makeRequest.
 * parseResult reads the request id and status, then result and uid into a PaymentResult, which it
 * returns as a GenericResult.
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
import net.melsafen.mobilebanking.model.result.PaymentResult;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.ui.AppPreferences;

public class TransferMobileService extends RequestBuilder {

	public TransferMobileService(byte connectionConfig) {
		super(connectionConfig);
	}

	@Override
	public GenericResult parseResult(byte[] respBuff)
			throws ServiceException {

		ByteArrayInputStream bais = new ByteArrayInputStream(respBuff);
		DataInputStream dis = new DataInputStream(bais);

		// -1 is reported if the reply cannot supply its first eight bytes.
		long requestId = -1;
		try {
			requestId = dis.readLong();
			short status = dis.readShort();

			if (status != 0)
				throw new ServiceException(status, requestId);

			// The object is created as a PaymentResult but returned through the GenericResult
			// type, so callers see only GenericResult members unless they cast.
			PaymentResult gr = new PaymentResult();
			gr.requestId = requestId;
			gr.result = dis.readUTF();
			gr.uid = dis.readUTF();

			return gr;
		} catch (IOException e) {
			Log.e("TransferMobileService", "parsResult", e);
			throw new ServiceException((short) 1000,
					requestId);
		}
	}

	public String buildRequest(long requestId, ParsedResult pr,
			String fromAccountNumber, String destination, long amount, String serial,
			String deviceId, String reference, String secondPassword) {

		// The time is read once, before writing begins, and sent as decimal digits. A 13-digit
		// value takes 2 + 13 = 15 bytes in the body.
		String dateTime = String.valueOf(System.currentTimeMillis());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// Each string argument except secondPassword must be non-null, because writeUTF throws
			// NullPointerException on null.
			dos.writeUTF(fromAccountNumber);
			dos.writeUTF(destination);
			// amount is a primitive long here, so it cannot be null. It always takes 8 bytes.
			dos.writeLong(amount);
			dos.writeUTF(serial);
			dos.writeUTF(deviceId);
			dos.writeUTF(reference);
			dos.writeUTF(dateTime);
			// secondPassword is optional: a flag byte 1 followed by the string, or a lone 0. Null and ""
			// both send 0.
			if (secondPassword != null && !secondPassword.isEmpty()) {
				// For "ab", this branch adds 5 bytes: the flag byte, a 2-byte length and two
				// characters.
				dos.writeByte(1);
				dos.writeUTF(secondPassword);
			} else {
				dos.writeByte(0);
			}

			// The body is complete only after flush and close.
			dos.flush();
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// makeRequest gets the command code, pr.result, the body and the AppPreferences.getAes()
		// key.
		return makeRequest(requestId, getServiceId(), pr.result,
				baos.toByteArray(), AppPreferences.getAes());
	}

	@Override
	public byte getServiceId() {
		return 116;// command code of this request
	}

}
