/*
 * Sends serial, deviceId and newPassword as length-prefixed strings to set up a second password.
 * The reply is decoded into a BooleanResult. The payload goes through makeRequest with the value
 * from getServiceId, the parsedResult string and AppPreferences.getAes(). parseResponse reads a
 * request id and an error code, then either a message for a ServiceException or a success flag and
 * a uid.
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
 * Same payload and reply shape as the commit request; only the value from getServiceId differs.
 */
public class CreateSecondPasswordService extends RequestBuilder {

    public CreateSecondPasswordService(byte connectionConfig) {
        super(connectionConfig);
    }

    /**
     * newPassword is written as the third string; unlike the optional secondPassword in payment
     * requests, it carries no presence flag and must be non-null.
     */
    public String buildRequest(long requestId, ParsedResult parsedResult, String serial, String deviceId, String newPassword) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(serial);
            dos.writeUTF(deviceId);
            dos.writeUTF(newPassword);

            dos.flush();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The buffer is read after close, which does not clear a ByteArrayOutputStream.
        return makeRequest(requestId, getServiceId(), parsedResult.result,
                baos.toByteArray(), AppPreferences.getAes());
    }

    public GenericResult parseResponse(byte[] data) throws ServiceException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        // Reported as -1 when the reply is shorter than eight bytes.
        long requestId = -1;
        try {
            requestId = dis.readLong();
            short error = dis.readShort();
            // Only error replies carry a message string at this point.
            if (error != 0) {
                String errorMessage = dis.readUTF();
                throw new ServiceException(error, requestId, errorMessage);
            }

            BooleanResult result = new BooleanResult();
            result.requestId = requestId;
            // readBoolean treats any nonzero byte as true.
            result.success = dis.readBoolean();
            result.uid = dis.readUTF();

            return result;
        } catch (IOException e) {
            Log.e("CreateSecondPasswordService", "parsResult", e);
            // A truncated or malformed reply surfaces as code 1000 rather than as the IOException.
            throw new ServiceException((short) 1000, requestId);
        }
    }

    @Override
    public byte getServiceId() {
        return (byte) 0x77;
    }
}
