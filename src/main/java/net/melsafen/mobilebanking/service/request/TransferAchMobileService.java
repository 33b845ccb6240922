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
 * Command 104. It sends card, account and amount fields and reads back one tracking number string.
 */
public class TransferAchMobileService extends RequestBuilder {

	public TransferAchMobileService(byte request) {
		super(request);
	}

	@Override
	public CardResult parseResult(byte[] respBuff)
			throws ServiceException {

		ByteArrayInputStream bais = new ByteArrayInputStream(respBuff);
		DataInputStream dis = new DataInputStream(bais);

		long requestId = -1;
		try {
			requestId = dis.readLong();
			short status = dis.readShort();

			if (status != 0)
				throw new ServiceException(status, requestId);

			// Only the string is set. The result carries no request id.
			CardResult result = new CardResult();
			result.setTrackingNumber(dis.readUTF());

			return result;
		} catch (IOException e) {
			Log.e("TransferAchMobileService", "parsResult", e);
			throw new ServiceException((short) 1000,
					requestId);
		}
	}

	public String buildRequest(long requestId, ParsedResult pr,
			String customerId, String sourcePan, String destPan, String cvv2,
			String securePin, String accountNo, Long amount,
			String walletNo, String desc) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		DataOutputStream dos = new DataOutputStream(baos);
		try {

			dos.writeUTF(customerId);
			dos.writeUTF(sourcePan);
			dos.writeUTF(destPan);
			dos.writeUTF(cvv2);
			dos.writeUTF(securePin);
			dos.writeUTF(accountNo);
			// A null amount throws NullPointerException on unboxing.
			dos.writeLong(amount);
			dos.writeUTF(walletNo);
			// desc is optional: a flag byte 1 followed by the string, or a lone 0. Null and ""
			// both send 0, so "" adds 1 byte and "ab" adds 5.
			if (desc != null && !desc.isEmpty()) {
				dos.writeByte(1);
				dos.writeUTF(desc);
			} else {
				dos.writeByte(0);
			}

			dos.flush();
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return makeRequest(requestId, loadPublicKey(), pr.result,
				baos.toByteArray(), AppPreferences.getAes());
	}

	@Override
	public byte loadPublicKey() {
		return 104; // command code of this request
	}
}
