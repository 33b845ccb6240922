/*
 * Builds and decodes service 120, a card-to-card transfer. encodeRequest writes the card fields,
 * amount, device id, reference, a client timestamp and an optional second password, then passes
 * the bytes with the AES key from AppPreferences to makeRequest. parseResult checks the status
 * code and returns a PaymentResult carrying the request id, a result string and a uid.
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

public class TransferService extends RequestBuilder{

	public TransferService(byte connectionConfig) {
		super(connectionConfig);
	}

	public byte getServiceId() {
		return 120;
	}

	/**
	 * Same order rule as the other requests. The strings must be non-null, and secondPassword is optional.
	 */
	public String encodeRequest(long requestId, ParsedResult pr, 
			String serial, String cardNumber, String pin, String cvv2, String expiry, String destCardNumber, long amount, String deviceId, String reference, String secondPassword) {
		// Taken once per call as epoch milliseconds in decimal, so two encodes of the same
		// transfer produce different payloads.
		String regTimestamp = String.valueOf(System.currentTimeMillis());
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try {
			dos.writeUTF(serial);
			dos.writeUTF(cardNumber);
			dos.writeUTF(pin);
			dos.writeUTF(cvv2);
			dos.writeUTF(expiry);
			dos.writeUTF(destCardNumber);
			// Written as 8 big-endian bytes between destCardNumber and deviceId; the peer must
			// read it at that position.
			dos.writeLong(amount);
			dos.writeUTF(deviceId);
			dos.writeUTF(reference);
			dos.writeUTF(regTimestamp);
			// Null and empty secondPassword are treated alike: a 0 flag byte with no string after it. A 1
			// flag is always followed by the secondPassword string.
			if(secondPassword!=null && !secondPassword.isEmpty())
			{
				// With "abc" as the password, the tail is 01 00 03 61 62 63; with null or "", it
				// is the single byte 00.
				dos.writeByte(1);
				dos.writeUTF(secondPassword);
			}
			else
			{
				dos.writeByte(0);				
			}
			dos.flush();
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        // If a write threw, the partial bytes written so far are still sent.
        return makeRequest(requestId, getServiceId(), pr.result, bos.toByteArray(), AppPreferences.getAes());
	}

	/**
	 * Reply layout is an 8-byte id, a 2-byte code, then the result and uid strings. The declared
	 * type is GenericResult, but the object returned is a PaymentResult.
	 */
	public GenericResult parseResult(byte[] responseBytes) throws ServiceException {
		ByteArrayInputStream bis = new ByteArrayInputStream(responseBytes);
		DataInputStream dis = new DataInputStream(bis);

	    long requestId = -1;
	    try {
			requestId = dis.readLong();

			short resultCode = dis.readShort();
			
			if (resultCode != 0) {
				throw new ServiceException(resultCode, requestId);
			}

			PaymentResult result = new PaymentResult();
			
			// The id read from the reply is copied onto the result.
			result.requestId = requestId;

			result.result = dis.readUTF();
			result.uid=dis.readUTF();
			return result;
		} catch (IOException e) {
			Log.e("TransferMobileService", "parsResult", e);
		}
		
		// Code 1000 marks any IOException while reading, such as a reply cut short.
		throw new ServiceException((short)1000, requestId);
	}

}
