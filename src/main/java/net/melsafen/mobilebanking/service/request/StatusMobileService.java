package net.melsafen.mobilebanking.service.request;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.melsafen.log.LogFactory;
import net.melsafen.log.LogFactory.TaggedLogger;
import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;

/**
 * Builds the login request (service 108) and parses its reply.
 */
public class StatusMobileService extends RequestBuilder {

	static TaggedLogger logger = LogFactory.getInstance().createLogger("logger");

	public StatusMobileService(byte connectionConfig) {
		super(connectionConfig);
	}

	/**
	 * Unlike the other builders, this one passes sessionId as the third makeRequest argument
	 * instead of a ParsedResult's result.
	 */
	public String buildStatusRequest(long requestId, String sessionId, String serial, String password, String deviceId) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
            dos.writeUTF(serial);
            dos.writeUTF(password);
            dos.writeUTF(deviceId);
            // the stored key of this request follows, prefixed by its length
            byte[] requestKey = LocalDataService.getInstance().getRequestKey(requestId);
            // writeShort keeps only the low 16 bits, so the key must stay under 65536 bytes for
            // the prefix to match it.
            dos.writeShort(requestKey.length);
            dos.write(requestKey);
            dos.flush();
            dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Passes null where the other builders pass AppPreferences.getAes().
		return makeRequest(requestId, getServiceId(), sessionId, baos.toByteArray(), null);
	}

	/**
	 * Only codes 0, 44 and 45 count as answers, mapped to errorCode 0, 1 and 2. Any other code
	 * throws. The result string follows for all three.
	 */
	public ParsedResult parseStatus(byte[] msg) throws ServiceException {
	    
	    Log.d("Len ", String.valueOf(msg.length));
		ByteArrayInputStream bais = new ByteArrayInputStream(msg);
		DataInputStream dis = new DataInputStream(bais);
		long requestId = -1;
		try {
			requestId = dis.readLong();

			short code = dis.readShort();
			
			ParsedResult parsedResult = new ParsedResult();
			switch (code) {
			case 0: {
				parsedResult.errorCode = 0;
				break;
			}
			case 44: {
				parsedResult.errorCode = 1;
				break;
			}
            case 45: {
                parsedResult.errorCode = 2;
                break;
            }
			default:
				throw new ServiceException(code, requestId);
			}

            parsedResult.requestId = requestId;
            parsedResult.result = dis.readUTF();
            return parsedResult;
		} catch (IOException e) {
			logger.error("parsResult", e);
			throw new ServiceException((short) 1000, requestId);
		}
	}

	public byte getServiceId() {
	    return 'l';
	}

}
