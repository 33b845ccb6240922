/*
 * Sends a transfer inquiry for a destination account or card and parses the reply into a
 * TransferResult. The request body is three UTF strings, wrapped by RequestBuilder.makeRequest
 * with the earlier ParsedResult's result string and the stored AES value. The reply holds the
 * destination number, a reference and a counted list of owner strings, each wrapped in a
 * GenericResult that carries the request id. MobileBankingService.parseResult reaches
 * parseTransferVerification under id 115, the byte value of 's'.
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

/**
 * Builds the transfer verification request and parses its destination number, reference and owner
 * strings.
 */
public class TransferVerificationMobileService extends RequestBuilder {

    public TransferVerificationMobileService(byte connectionConfig) {
        super(connectionConfig);
    }

    /**
     * The fields carry no tags, so the order toAccountNumber, toCardNumber, deviceId is what
     * separates them.
     */
    public String buildTransferVerificationRequest(long requestId, ParsedResult parsedResult, String toAccountNumber, String toCardNumber, String deviceId) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // All three arguments must be non-null, since writeUTF throws NullPointerException on
            // null.
            dos.writeUTF(toAccountNumber);
            dos.writeUTF(toCardNumber);
            dos.writeUTF(deviceId);
            dos.flush();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // parsedResult must be non-null, since its result string is sent as the third makeRequest
        // argument.
        return makeRequest(requestId, getServiceId(), parsedResult.result, baos.toByteArray(), AppPreferences.getAes());
    }

    public TransferResult parseTransferVerification(byte[] msg) throws ServiceException {
        ByteArrayInputStream bais = new ByteArrayInputStream(msg);
        DataInputStream dis = new DataInputStream(bais);
        // Stays -1 in the thrown exception if the reply is too short to hold the id.
        long requestId = -1;
        try {
        	requestId = dis.readLong();
        	
            short code = dis.readShort();
            // A non-zero status throws with that code, and no fields are read after it.
            if (code != 0) {
                throw new ServiceException(code, requestId);
            } else {
                // Only the owner entries receive the request id; the TransferResult itself is not
                // given one here.
                TransferResult result = new TransferResult();
                result.setDestinationNumber(dis.readUTF());
                result.setReference(dis.readUTF());
                // A short count follows the two strings. For example, count 2 reads two more UTF
                // strings as owners, and count 0 leaves an empty owner array.
                GenericResult[] results = new GenericResult[dis.readShort()];
                for (int i = 0; i < results.length; i++) {
                    results[i] = new GenericResult();
                    results[i].requestId = requestId;
                    results[i].result = dis.readUTF();
                }
                result.setOwners(results);
                return result;
            }
        } catch (IOException e) {
            // Any read past the end becomes ServiceException code 1000 with the id read so far.
            Log.e("TransferVerificationMobileService", "parsResult", e);
            throw new ServiceException((short) 1000, requestId);
        }
    }

    @Override
    public byte getServiceId() {
        // 's' converts to byte 115, the parseResult case that calls parseTransferVerification.
        return 's';
    }
}
