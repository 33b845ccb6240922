/*
 * Lists accounts with command 102. buildRequest sends only serial and deviceId, through
 * makeRequest. parseResult reads the request id and status, then a 2-byte count followed by that
 * many pairs of account number and account type strings. Every element of the returned array is
 * stamped with the reply's single request id.
 */
package net.melsafen.mobilebanking.service.request;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.melsafen.mobilebanking.model.result.AccountAndTypeSpecified;
import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.ui.AppPreferences;

public class SpecifiedAccountsMobileService extends RequestBuilder {

	public SpecifiedAccountsMobileService(byte connectionConfig) {
		super(connectionConfig);
	}

	@Override
	public AccountAndTypeSpecified[] parseResult(byte[] respBuff)
			throws ServiceException {
		ByteArrayInputStream bais = new ByteArrayInputStream(respBuff);
		DataInputStream dis = new DataInputStream(bais);

		// -1 is reported if the reply cannot supply the first eight bytes.
		long requestId = -1;
		try {
			requestId = dis.readLong();
			short status = dis.readShort();

			if (status != 0)
				throw new ServiceException(status, requestId);

			// The count is a signed 2-byte value read just after the status. A count of 0 returns
			// an empty array, and a count of 3 means three string pairs follow.
			AccountAndTypeSpecified[] array = new AccountAndTypeSpecified[dis.readShort()];
			for (int i = 0; i < array.length; i++) {
				array[i] = new AccountAndTypeSpecified();
				array[i].requestId = requestId;
				array[i].accountNumber = dis.readUTF();
				// accountNumber is read before accountType in each pair. Both are strings, so
				// swapping the reads would exchange them without error.
				array[i].accountType = dis.readUTF();
			}
			return array;
		} catch (IOException e) {
			// If the reply holds fewer pairs than the count promises, readUTF hits the end of the
			// stream and the reply is reported here as status 1000.
			Log.e("SpecifiedAccountsMobileService", "parsResult", e);
			throw new ServiceException((short) 1000,
					requestId);
		}
	}

	public String buildRequest(long requestId, ParsedResult pr,
			String serial, String deviceId) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		DataOutputStream dos = new DataOutputStream(baos);
		try {

			// Both strings must be non-null, because writeUTF throws NullPointerException on null.
			dos.writeUTF(serial);
			dos.writeUTF(deviceId);

			dos.flush();
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The two-string body goes to makeRequest with the command code, pr.result and the
		// AppPreferences.getAes() key.
		return makeRequest(requestId, getServiceId(), pr.result,
				baos.toByteArray(), AppPreferences.getAes());
	}

	@Override
	public byte getServiceId() {
		return 102; // command code of this request
	}

}
