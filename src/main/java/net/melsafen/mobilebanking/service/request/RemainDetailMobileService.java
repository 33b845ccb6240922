/*
 * Asks for the balances of one account with command 114. buildRequest writes customerId, accountNo
 * and deviceId, each as a length-prefixed string, and hands the bytes to makeRequest. parseResult
 * checks the status that follows the 8-byte request id, then reads two 8-byte values into a
 * RemainResult.
 */
package net.melsafen.mobilebanking.service.request;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.model.result.RemainResult;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.ui.AppPreferences;

public class RemainDetailMobileService extends RequestBuilder {

	public RemainDetailMobileService(byte connectionConfig) {
		super(connectionConfig);
	}

	@Override
	public RemainResult parseResult(byte[] respBuff)
			throws ServiceException {

		ByteArrayInputStream bais = new ByteArrayInputStream(respBuff);
		DataInputStream dis = new DataInputStream(bais);

		// -1 stands as the id if the reply is too short to contain one.
		long requestId = -1;
		try {
			requestId = dis.readLong();
			short status = dis.readShort();

			// A nonzero status is thrown together with the request id, and the balances are not
			// read.
			if (status != 0)
				throw new ServiceException(status, requestId);

			RemainResult remainResult = new RemainResult();
			remainResult.requestId = requestId;

			// remain is read before availableRemain. Both are longs, so swapping the reads would
			// exchange the values without any error.
			remainResult.remain = dis.readLong();
			// A complete reply is 8 + 2 + 8 + 8 = 26 bytes. If any of those bytes are missing, an
			// EOFException results and is reported below as status 1000.
			remainResult.availableRemain = dis.readLong();

			return remainResult;
		} catch (IOException e) {
			Log.e("RemainMobileService", "parsResult", e);
			throw new ServiceException((short) 1000,
					requestId);
		}
	}

	public String buildRequest(long requestId, ParsedResult pr,
			String customerId, String accountNo, String deviceId) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// customerId, accountNo and deviceId must be non-null, because writeUTF rejects null
			// with an exception that this catch does not handle.
			dos.writeUTF(customerId);
			dos.writeUTF(accountNo);
			dos.writeUTF(deviceId);

			// Flush and close come before toByteArray, so the array holds the whole body.
			dos.flush();
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The body is passed to makeRequest with the command code, pr.result and the
		// AppPreferences.getAes() key.
		return makeRequest(requestId, getServiceId(), pr.result,
				baos.toByteArray(), AppPreferences.getAes());
	}

	@Override
	public byte getServiceId() {
		return 114; // command code of this request
	}
}
