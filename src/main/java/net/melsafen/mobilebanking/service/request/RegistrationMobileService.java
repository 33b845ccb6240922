/*
 * Builds the payload of the device registration command and parses its reply, leaving the framing
 * to RequestBuilder.makeRequest. buildRequest writes seven strings and then the request key, in a
 * fixed order. parseResult reads a request id, a status and a flag in the order the reply lays
 * them out. The key is looked up under the same requestId that is passed to makeRequest.
 */
package net.melsafen.mobilebanking.service.request;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.melsafen.mobilebanking.model.result.RegisterResult;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;

/**
 * Command 105 registration. It is sent with the caller's sessionId and a null in place of the AES
 * value the other requests pass.
 */
public class RegistrationMobileService extends RequestBuilder {

	public RegistrationMobileService(byte connectionConfig) {
		super(connectionConfig);
	}

	@Override
	public RegisterResult parseResult(byte[] respBuff)
			throws ServiceException {

		Log.d("Len ", String.valueOf(respBuff.length));

		ByteArrayInputStream bais = new ByteArrayInputStream(respBuff);
		DataInputStream dis = new DataInputStream(bais);

		// Starts at -1, so an IOException before the first read still reports an id of -1.
		long requestId = -1;
		try {
			requestId = dis.readLong();
			short status = dis.readShort();
			RegisterResult registerResult = new RegisterResult();
			// Statuses 44 and 45 are not errors here. They map to states 1 and 2 alongside success
			// 0, and every other code is raised.
			switch (status) {
			case 0:
				registerResult.state = 0;
				break;
			case 44:
				registerResult.state = 1;
				break;
			case 45:
				registerResult.state = 2;
				break;
			default:
				// This is thrown outside the IOException catch, so it reaches the caller with the
				// real status: a status of 3, for example, stays 3.
				throw new ServiceException(status, requestId);
			}
			registerResult.requestId = requestId;

			// flag is read in all three states, so the reply must carry this byte for 44 and 45
			// too.
			registerResult.flag = dis.readBoolean();

			return registerResult;
		} catch (IOException e) {
			Log.e("RegisterMobileService", "parsResult", e);
			// Any read failure, including a reply that ends early and raises EOFException, becomes
			// status 1000 with whatever id was read.
			throw new ServiceException((short) 1000, requestId);
		}
	}

	public String buildRequest(long requestId, String sessionId, String serial, String password, String deviceId,
	                           String deviceName, String androidId, String phoneNumber, String emptyString) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		DataOutputStream dos = new DataOutputStream(baos);
		try {

			// Each writeUTF emits a 2-byte length followed by modified UTF-8 bytes. A null
			// argument throws NullPointerException, which the IOException catch does not handle.
			dos.writeUTF(serial);
			dos.writeUTF(password);
			dos.writeUTF(deviceId);
			dos.writeUTF(deviceName);
			dos.writeUTF(androidId);
			dos.writeUTF(phoneNumber);
			// The write order fixes the payload layout, and reordering these calls changes what
			// the reply side receives.
			dos.writeUTF(emptyString);

			// The stored key for this requestId is appended raw after a 2-byte length. For
			// example, 16 bytes go out as 00 10 followed by the 16 bytes.
			byte[] requestKey = LocalDataService.getInstance()
					.getRequestKey(requestId);
			// writeShort keeps only the low 16 bits, so the length field is exact only up to
			// 65535.
			dos.writeShort(requestKey.length);
			dos.write(requestKey);

			dos.flush();
			// Closing also closes the ByteArrayOutputStream, which keeps its bytes, so toByteArray
			// below still returns them.
			dos.close();
		} catch (IOException e) {
			// After an IOException the trace is printed and the request is still built from the
			// bytes written so far.
			e.printStackTrace();
		}

		return makeRequest(requestId, getServiceId(), sessionId,
				baos.toByteArray(), null);
	}

	@Override
	public byte getServiceId() {
		return 105;// command code of this request
	}

}
