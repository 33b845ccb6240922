/*
 * Asks for the list of card media tied to a serial and deviceId, and decodes the reply into an
 * array. buildRequest sends the two strings through makeRequest with the value from getServiceId,
 * the parsedResult string and AppPreferences.getAes(). parseResponse reads a request id and an
 * error code. On code 0 it reads a count, then a card number and a description for each entry.
 */
package net.melsafen.mobilebanking.service.request;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.melsafen.mobilebanking.model.result.Media;
import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.ui.AppPreferences;

public class MediasService extends RequestBuilder {

    public MediasService(byte connectionConfig) {
        super(connectionConfig);
    }

    public String buildRequest(long requestId, ParsedResult parsedResult,
                               String serial, String deviceId) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // Only serial and deviceId are sent, in that order.
            dos.writeUTF(serial);
            dos.writeUTF(deviceId);
            dos.flush();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return makeRequest(requestId, getServiceId(), parsedResult.result,
                baos.toByteArray(), AppPreferences.getAes());
    }

    /**
     * Returns an array whose length is the count sent by the server; a count of zero gives an
     * empty array.
     */
    public Media[] parseResponse(byte[] data) throws ServiceException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        long requestId = -1;
        try {
            requestId = dis.readLong();
            short error = dis.readShort();
            // An error reply carries no message, so only the code and request id reach the
            // exception.
            if (error != 0) {
                throw new ServiceException(error, requestId);
            }
            // The count is a signed 16-bit value, so at most 32767 entries can be described.
            Media[] result = new Media[dis.readShort()];
            for (int i = 0; i < result.length; i++) {
                result[i] = new Media();
                // Each entry is stamped with the reply's request id.
                result[i].requestId = requestId;
                // Each entry takes two strings, card number then description; reading them in the
                // other order would swap the fields.
                result[i].cardNumber = dis.readUTF();
                result[i].cardDescription = dis.readUTF();

            }
            return result;
        } catch (IOException e) {
            Log.e("MediasMobileService", "parsResult", e);
            // Read failures, such as fewer entries than the count promised, become code 1000.
            throw new ServiceException((short) 1000, requestId);
        }
    }

    @Override
    public byte getServiceId() {
        return (byte) 0x6d;
    }
}
