/*
 * Builds the byte payload for a block request and decodes the reply. buildRequest writes serial,
 * deviceId and cardNumber as length-prefixed strings, then an optional secondPassword behind a
 * one-byte flag. It passes the bytes to makeRequest together with the value from getServiceId, the
 * parsedResult string and AppPreferences.getAes(). parseResponse reads the reply in a fixed order:
 * an eight-byte request id, a two-byte error code, then either an error message or a boolean and a
 * uid.
 */
package net.melsafen.mobilebanking.service.request;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.melsafen.mobilebanking.model.result.BooleanResult;
import net.melsafen.mobilebanking.model.result.GenericResult;
import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.ui.AppPreferences;

public class BlockService extends RequestBuilder {

    public BlockService(byte connectionConfig) {
        super(connectionConfig);
    }

    /**
     * Each required string goes through writeUTF, which throws on null, so serial, deviceId and
     * cardNumber must be non-null.
     */
    public String buildRequest(long requestId, ParsedResult parsedResult, String serial,
                               String deviceId, String cardNumber, String secondPassword) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(serial);
            dos.writeUTF(deviceId);
            dos.writeUTF(cardNumber);

            // presence flag, followed by the optional value
            if (secondPassword != null && !secondPassword.isEmpty()) {
                // An empty secondPassword is treated like null, so only a zero byte is written.
                // With "12" the bytes are 1, then the two-byte length 2, then the two characters.
                dos.writeByte(1);
                dos.writeUTF(secondPassword);
            } else
                dos.writeByte(0);

            dos.flush();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // toByteArray still returns the written bytes after close, because closing a
        // ByteArrayOutputStream has no effect on its buffer.
        return makeRequest(requestId, getServiceId(), parsedResult.result,
                baos.toByteArray(), AppPreferences.getAes());
    }

    public GenericResult parseResponse(byte[] data) throws ServiceException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        // If the reply is too short to hold the first long, -1 is the request id carried by the
        // exception.
        long requestId = -1;
        try {
            requestId = dis.readLong();
            short error = dis.readShort();
            // Only a nonzero code is followed by a message string, and that message goes into the
            // ServiceException.
            if (error != 0) {
                String errorMessage = dis.readUTF();
                throw new ServiceException(error, requestId, errorMessage);
            }
            BooleanResult result = new BooleanResult();

            result.requestId = requestId;
            result.success = dis.readBoolean();
            result.uid = dis.readUTF();

            return result;
        } catch (IOException e) {
            Log.e("BlockMobileService", "parsResult", e);
            // Any read failure, such as a truncated reply, is reported as code 1000 with whatever
            // request id was read.
            throw new ServiceException((short) 1000, requestId);
        }
    }

    @Override
    public byte getServiceId() {
        return (byte) 0x6b;
    }
}
