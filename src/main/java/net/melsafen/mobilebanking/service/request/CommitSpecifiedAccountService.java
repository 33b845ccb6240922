/*
 * Encodes the commit request as three length-prefixed strings and decodes a boolean reply. The
 * bytes go to makeRequest with the value from getServiceId, the parsedResult string and
 * AppPreferences.getAes(). parseResponse reads an eight-byte request id and a two-byte error code.
 * On code 0 it builds a BooleanResult from a success flag and a uid; otherwise it throws with the
 * message that follows.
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
 * Sends serial, deviceId and accountNumber as three length-prefixed strings and reads back a BooleanResult.
 */
public class CommitSpecifiedAccountService extends RequestBuilder {

    public CommitSpecifiedAccountService(byte connectionConfig) {
        super(connectionConfig);
    }

    /**
     * The argument order matches the wire order, and every string must be non-null for writeUTF.
     */
    public String buildRequest(long requestId, ParsedResult parsedResult, String serial, String deviceId, String accountNumber) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(serial);
            dos.writeUTF(deviceId);
            // Nothing optional follows accountNumber, so the payload ends here with no flag byte.
            dos.writeUTF(accountNumber);

            dos.flush();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bytes are taken after close, which a ByteArrayOutputStream allows.
        return makeRequest(requestId, getServiceId(), parsedResult.result,
                baos.toByteArray(), AppPreferences.getAes());
    }

    public GenericResult parseResponse(byte[] data) throws ServiceException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        // -1 marks a request id that could not be read from the reply.
        long requestId = -1;
        try {
            requestId = dis.readLong();
            short error = dis.readShort();
            // A nonzero code is followed by a message string that goes into the exception.
            if (error != 0) {
                String errorMessage = dis.readUTF();
                throw new ServiceException(error, requestId, errorMessage);
            }

            BooleanResult result = new BooleanResult();
            result.requestId = requestId;
            // The reply carries the success flag first, then the uid string.
            result.success = dis.readBoolean();
            result.uid = dis.readUTF();

            return result;
        } catch (IOException e) {
            Log.e("CommitSpecifiedAccountService", "parsResult", e);
            // All read failures are reported as code 1000 with the request id read so far.
            throw new ServiceException((short) 1000, requestId);
        }
    }

    @Override
    public byte getServiceId() {
        return (byte) 0x64;
    }
}
