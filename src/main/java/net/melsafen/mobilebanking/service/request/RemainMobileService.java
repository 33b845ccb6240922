/*
 * Requests one balance with command 122, sending card details. buildRequest writes six
 * length-prefixed strings in a fixed order and passes the bytes to makeRequest. parseResult reads
 * the 8-byte request id and the 2-byte status, and on status 0 reads a single 8-byte value into a
 * RemainResult.
 */
package net.melsafen.mobilebanking.service.request;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.model.result.RemainResult;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.ui.AppPreferences;

public class RemainMobileService extends RequestBuilder {

    public RemainMobileService(byte connectionConfig) {
        super(connectionConfig);
    }

    @Override
    public RemainResult parseResult(byte[] respBuff)
            throws ServiceException {

        ByteArrayInputStream bais = new ByteArrayInputStream(respBuff);
        DataInputStream dis = new DataInputStream(bais);

        // Stays -1 if even the id cannot be read, and the ServiceException below then carries -1.
        long requestId = -1;
        try {
            requestId = dis.readLong();
            short status = dis.readShort();

            // A nonzero status is thrown at once, so remain is read only on success.
            if (status != 0)
                throw new ServiceException(status, requestId);

            RemainResult remainResult = new RemainResult();
            remainResult.requestId = requestId;

            // Only one long follows the status, so a successful reply is 8 + 2 + 8 = 18 bytes. Any
            // bytes after it are left unread.
            remainResult.remain = dis.readLong();

            return remainResult;
        } catch (IOException e) {
            Log.e("RemainMobileService", "parsResult", e);
            throw new ServiceException((short) 1000, requestId);
        }
    }

    /**
     * The body starts with serial, and cvv2 and deviceId go as strings. All six must be
     * non-null because writeUTF rejects null.
     */
    public String buildRequest(long requestId, ParsedResult pr,
                               String serial, String cardNumber, String pin,
                               String expiry, String cvv2, String deviceId) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // expiry is written before cvv2 here, which is the reverse of the command 79 body. The
            // server reads fields by position, so this order must be kept.
            dos.writeUTF(serial);
            dos.writeUTF(cardNumber);
            dos.writeUTF(pin);
            dos.writeUTF(expiry);
            dos.writeUTF(cvv2);
            dos.writeUTF(deviceId);

            // Flushing and closing before toByteArray makes sure every written byte is in the
            // array.
            dos.flush();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // makeRequest gets the command code, pr.result, the body and the AppPreferences.getAes()
        // key.
        return makeRequest(requestId, getServiceId(), pr.result,
                baos.toByteArray(), AppPreferences.getAes());
    }

    @Override
    public byte getServiceId() {
        return 122; // command code of this request
    }
}
