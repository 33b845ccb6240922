/*
 * Turns a password change into a byte payload and decodes the server's boolean reply. buildRequest
 * writes serial, oldPassword, newPassword and deviceId as length-prefixed strings, in the same
 * order as its parameters. It passes the bytes to makeRequest with the value from getServiceId,
 * the parsedResult string and AppPreferences.getAes(). parseResponse reads a request id and an
 * error code. It then reads either a message for a ServiceException, or a success boolean and a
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

/**
 * Sends the old and new password with the device id and reads back a BooleanResult.
 */
public class ChangePasswordService extends RequestBuilder {

    public ChangePasswordService(byte connectionConfig) {
        super(connectionConfig);
    }

    /**
     * Every string is required and written unconditionally; a null one makes writeUTF throw before
     * the request is built.
     */
    public String buildRequest(long requestId, ParsedResult parsedResult,
                               String serial, String oldPassword, String newPassword, String deviceId) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // writeUTF prefixes each string with a two-byte length, so "abc" is sent as 0, 3, then
            // the three bytes.
            dos.writeUTF(serial);
            dos.writeUTF(oldPassword);
            dos.writeUTF(newPassword);
            dos.writeUTF(deviceId);
            dos.flush();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // parsedResult.result and the AppPreferences value are handed to makeRequest unchanged.
        return makeRequest(requestId, getServiceId(), parsedResult.result,
                baos.toByteArray(), AppPreferences.getAes());
    }

    public GenericResult parseResponse(byte[] data) throws ServiceException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        // Remains -1 if reading the first long fails, and that value is then reported with code
        // 1000.
        long requestId = -1;
        try {
            requestId = dis.readLong();
            short error = dis.readShort();
            // The server sends a message string only when the code is nonzero.
            if (error != 0) {
                String errorMessage = dis.readUTF();
                throw new ServiceException(error, requestId, errorMessage);
            }
            BooleanResult result = new BooleanResult();

            result.requestId = requestId;
            // The success byte is read with readBoolean, so any nonzero byte means true.
            result.success = dis.readBoolean();
            result.uid = dis.readUTF();

            return result;
        } catch (IOException e) {
            Log.e("ChangePasswordService", "parsResult", e);
            // An IOException from any read, including a reply ending early, becomes
            // ServiceException code 1000.
            throw new ServiceException((short) 1000, requestId);
        }
    }

    @Override
    public byte getServiceId() {
        return (byte) 0x63;
    }
}
