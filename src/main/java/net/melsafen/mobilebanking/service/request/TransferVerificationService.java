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

	public TransferVerificationService(byte version) {
		super(version);
	}

	public byte loadPublicKey() {
		return 121;
	}

	/**
	 * amount is sent as a UTF string here, not as an 8-byte long as in TransferService.
	 */
	public String encodeRequest(long requestId, ParsedResult pr, 
			String fromSrcNumber, String srcNumberType, String destNumber, String destNumberType, String typeName, String destName, String amount) {
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try {
			dos.writeUTF(fromSrcNumber);
			dos.writeUTF(srcNumberType);
			dos.writeUTF(destNumber);
			dos.writeUTF(destNumberType);
			dos.writeUTF(typeName);
			dos.writeUTF(destName);
			dos.writeUTF(amount);
			dos.flush();
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return makeRequest(requestId, loadPublicKey(), pr.result, bos.toByteArray(), AppPreferences.getAes());
	}

	/**
	 * The reply holds the id, the code, the message, the result, then a 2-byte item count and that
	 * many strings.
	 */
	public TransferResult parseResult(byte[] requestBytes) throws ServiceException {
		ByteArrayInputStream bis = new ByteArrayInputStream(requestBytes);
		DataInputStream dis = new DataInputStream(bis);

	    long requestId = -1;
	    try {
			requestId = dis.readLong();

			short resultCode = dis.readShort();
			
			if (resultCode != 0) {
				throw new ServiceException(resultCode, requestId);
			}

			TransferResult dgr = new TransferResult();

			// In this reply the message comes before the reference.
			dgr.setMessage(dis.readUTF());
			dgr.setReference(dis.readUTF());
			// The count is read as a signed short. Each item carries the reply's request id and
			// one string.
			int length = dis.readShort();
			GenericResult[] tps = new GenericResult[length];
			for (int i = 0; i < tps.length; i++) {
				tps[i] = new GenericResult();
				tps[i].requestId = requestId;
				tps[i].result = dis.readUTF();
			}
			dgr.setOwners(tps);
			return dgr;
		} catch (IOException e) {
			Log.e("TransferVerificationMobileService", "parsResult", e);
		}
		
		// Reached only after an IOException, with requestId still -1 if the id was never read.
		throw new ServiceException((short)1000, requestId);
	}

}
