/*
 * Builds and decodes service 121, which checks a card transfer before it is sent. encodeRequest
 * writes seven strings in a fixed order and passes them to makeRequest with the AES key from
 * AppPreferences. parseResult reads the status, then a message, a reference and a counted list of
 * owner names, and returns them as a TransferResult.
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
import net.melsafen.mobilebanking.model.result.TransferResult;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.ui.AppPreferences;

public class TransferVerificationService extends RequestBuilder{

	public TransferVerificationService(byte connectionConfig) {
		super(connectionConfig);
	}

	public byte getServiceId() {
		return 121;
	}

	public String encodeRequest(long requestId, ParsedResult pr, 
			String serial, String cardNumber, String pin, String expiry, String cvv2, String destCardNumber, String deviceId) {
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try {
			dos.writeUTF(serial);
			dos.writeUTF(cardNumber);
			dos.writeUTF(pin);
			// Here expiry is written before cvv2, while TransferService writes cvv2 first. Each
			// writer must keep its own order.
			dos.writeUTF(expiry);
			dos.writeUTF(cvv2);
			dos.writeUTF(destCardNumber);
			dos.writeUTF(deviceId);
			dos.flush();
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return makeRequest(requestId, getServiceId(), pr.result, bos.toByteArray(), AppPreferences.getAes());
	}

	/**
	 * Reply layout is an 8-byte id, a 2-byte code, the message and reference strings, a 2-byte
	 * owner count, and then that many strings.
	 */
	public TransferResult parseResult(byte[] responseBytes) throws ServiceException {
		ByteArrayInputStream bis = new ByteArrayInputStream(responseBytes);
		DataInputStream dis = new DataInputStream(bis);

	    long requestId = -1;
	    try {
			requestId = dis.readLong();

			short resultCode = dis.readShort();
			
			if (resultCode != 0) {
				throw new ServiceException(resultCode, requestId);
			}

			TransferResult result = new TransferResult();

			// In this reply the message comes before the reference.
			result.setMessage(dis.readUTF());
			result.setReference(dis.readUTF());
			// The count is read as a signed 16-bit value and widened to int. Zero yields an empty
			// owners array.
			int length = dis.readShort();
			GenericResult[] owners = new GenericResult[length];
			for (int i = 0; i < owners.length; i++) {
				owners[i] = new GenericResult();
				// Every owner entry is tagged with the reply's request id; its result holds one
				// owner string.
				owners[i].requestId = requestId;
				owners[i].result = dis.readUTF();
			}
			result.setOwners(owners);
			return result;
		} catch (IOException e) {
			Log.e("TransferVerificationMobileService", "parsResult", e);
		}
		
		// Any IOException, including running out of bytes inside the owner loop, ends here with
		// code 1000.
		throw new ServiceException((short)1000, requestId);
	}

}
