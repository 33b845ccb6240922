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

	public TransferService(byte version) {
		super(version);
	}

	public byte loadPublicKey() {
		return 120;
	}

	/**
	 * Same order rule as the other requests. The strings must be non-null, and pass is optional.
	 */
	public String encodeRequest(long requestId, ParsedResult pr, 
			String fromSrcNumber, String srcNumberType, String destNumber, String destNumberType, String typeName, String destName, long amount, String emailID, String comment, String pass) {
		// The current epoch milliseconds are sent as a decimal UTF string, not as a long.
		String regTimestamp = String.valueOf(System.currentTimeMillis());
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try {
			dos.writeUTF(fromSrcNumber);
			dos.writeUTF(srcNumberType);
			dos.writeUTF(destNumber);
			dos.writeUTF(destNumberType);
			dos.writeUTF(typeName);
			dos.writeUTF(destName);
			dos.writeLong(amount);
			dos.writeUTF(emailID);
			dos.writeUTF(comment);
			dos.writeUTF(regTimestamp);
			// Null and empty pass are treated alike: a 0 flag byte with no string after it. A 1
			// flag is always followed by the pass string.
			if(pass!=null && !pass.isEmpty())
			{
				dos.writeByte(1);
				dos.writeUTF(pass);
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
        return makeRequest(requestId, loadPublicKey(), pr.result, bos.toByteArray(), AppPreferences.getAes());
	}

	/**
	 * The reply holds an 8-byte id, a 2-byte code, then the result and uid strings.
	 */
	public GenericResult parseResult(byte[] requestBytes) throws ServiceException {
		ByteArrayInputStream bis = new ByteArrayInputStream(requestBytes);
		DataInputStream dis = new DataInputStream(bis);

	    long requestId = -1;
	    try {
			requestId = dis.readLong();

			short resultCode = dis.readShort();
			
			if (resultCode != 0) {
				throw new ServiceException(resultCode, requestId);
			}

			// A PaymentResult is returned although the declared type is GenericResult, so callers
			// need a cast to reach uid.
			PaymentResult dgr = new PaymentResult();
			
			dgr.requestId = requestId;

			dgr.result = dis.readUTF();
			dgr.uid=dis.readUTF();
			return dgr;
		} catch (IOException e) {
			Log.e("TransferMobileService", "parsResult", e);
		}
		
		// Reached only after an IOException, with requestId still -1 if the id was never read.
		throw new ServiceException((short)1000, requestId);
	}

}
