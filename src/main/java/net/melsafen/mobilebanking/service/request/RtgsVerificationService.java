/*
 * Builds the payload for service 106 and decodes its reply. encodeRequest serializes six strings
 * and the amount with DataOutputStream, then passes the bytes, the service id, the ParsedResult's
 * result and the AES key from AppPreferences to makeRequest. parseResult reads a request id and
 * status code, throws on a nonzero code, and otherwise fills a ReceiptResult with two strings.
 */
package net.melsafen.mobilebanking.service.request;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.model.result.ReceiptResult;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.ui.AppPreferences;

/**
 * Requests go out under the byte from getServiceId, and replies are parsed here. Field order on
 * both sides must match the peer exactly.
 */
public class RtgsVerificationService extends RequestBuilder {

    public RtgsVerificationService(byte connectionConfig) {
        super(connectionConfig);
    }

    public byte getServiceId() {
        return 106;
    }

    public String encodeRequest(long requestId, ParsedResult parsedResult, String serial, String deviceId,
            String accountNumber, String iban, String owner, String description, Long amount) {

        // Each writeUTF emits a 2-byte big-endian length and then modified UTF-8, so "AB" becomes
        // 00 02 41 42. A null string throws NullPointerException, which the IOException catch
        // below does not handle.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            dos.writeUTF(serial);
            dos.writeUTF(deviceId);
            dos.writeUTF(accountNumber);
            dos.writeUTF(iban);
            dos.writeUTF(owner);
            dos.writeUTF(description);
            // The Long is unboxed here, so amount must be non-null. It is written as 8 big-endian
            // bytes.
            dos.writeLong(amount);
            dos.flush();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The key is read from AppPreferences on every call, not cached in this object.
        return makeRequest(requestId, getServiceId(), parsedResult.result, bos.toByteArray(), AppPreferences.getAes());
    }

    /**
     * Expects an 8-byte request id, a 2-byte status code, then two length-prefixed UTF strings.
     */
    public ReceiptResult parseResult(byte[] responseBytes) throws ServiceException {
        ByteArrayInputStream bis = new ByteArrayInputStream(responseBytes);
        DataInputStream dis = new DataInputStream(bis);

        // Stays -1 if even the first read fails, so the fallback exception then carries -1.
        long requestId = -1;
        try {
            requestId = dis.readLong();

            short resultCode = dis.readShort();

            if (resultCode != 0) {
                // Thrown inside the try but not caught there, since only IOException is caught;
                // the server's code reaches the caller unchanged.
                throw new ServiceException(resultCode, requestId);
            }

            ReceiptResult result = new ReceiptResult();

            // The reference is read before the message. TransferVerificationService reads them in the
            // opposite order.
            result.setReference(dis.readUTF());
            result.setMessage(dis.readUTF());

            return result;
        } catch (IOException e) {
            Log.e("TransferRtgsVerificationMobileService", "parsResult", e);
        }

        // Reached only after an IOException, such as EOFException on a truncated reply. Code 1000
        // then stands for any local parse failure.
        throw new ServiceException((short) 1000, requestId);
    }

}
