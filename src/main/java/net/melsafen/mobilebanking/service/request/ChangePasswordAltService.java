/*
 * Encodes a password change as four length-prefixed strings, serial, oldPassword, newPassword and
 * deviceId, in that order. It hands them to makeRequest under the id from getServiceId.
 * parseResponse expects an eight-byte request id and a two-byte error code. A nonzero code is
 * followed by a message string; otherwise a boolean success flag and a uid string follow. The
 * payload and reply layout are the same as ChangePasswordService; the log tag is the same too, and
 * only the service id differs.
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

/**
 * Second password change, answered with a BooleanResult.
 */
public class ChangePasswordAltService extends RequestBuilder {

    public ChangePasswordAltService(byte connectionConfig) {
        super(connectionConfig);
    }

    /**
     * None of the four strings is optional, and writeUTF throws on null, so each must be non-null.
     */
    public String buildRequest(long requestId, ParsedResult parsedResult,
                               String serial, String oldPassword,
                               String newPassword, String deviceId) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(serial);
            // Unlike the block and payment requests, oldPassword has no presence flag here, so it
            // is always written and must be non-null.
            dos.writeUTF(oldPassword);
            dos.writeUTF(newPassword);
            dos.writeUTF(deviceId);
            dos.flush();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The payload is read after close, which leaves the ByteArrayOutputStream contents intact.
        return makeRequest(requestId, getServiceId(), parsedResult.result,
                baos.toByteArray(), AppPreferences.getAes());
    }

    public GenericResult parseResponse(byte[] data) throws ServiceException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        // Stays -1 when the reply cannot supply even the first long.
        long requestId = -1;
        try {
            requestId = dis.readLong();
            short error = dis.readShort();
            // A nonzero code means a message string follows instead of the success fields.
            if (error != 0) {
                String errorMessage = dis.readUTF();
                throw new ServiceException(error, requestId, errorMessage);
            }
            BooleanResult result = new BooleanResult();

            result.requestId = requestId;
            // success is read before uid; swapping the reads would misparse the reply.
            result.success = dis.readBoolean();
            result.uid = dis.readUTF();

            return result;
        } catch (IOException e) {
            Log.e("ChangePasswordService", "parsResult", e);
            // Read failures become code 1000. The log tag here is the same as in
            // ChangePasswordService.
            throw new ServiceException((short) 1000, requestId);
        }
    }

    @Override
    public byte getServiceId() {
        return (byte) 0x65;
    }
}
