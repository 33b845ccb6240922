/*
 * Encodes a bill payment and decodes a GenericResult reply holding a result string and a uid.
 * buildRequest writes the fields in an order unlike its parameter list, with the amount as an
 * eight-byte long. It ends with an optional secondPassword behind a flag byte. The bytes go to
 * makeRequest with the value from getServiceId, the parsedResult string and
 * AppPreferences.getAes(). parseResponse reads a request id and an error code, then two strings on
 * success.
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
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.ui.AppPreferences;

public class PaymentService extends RequestBuilder {

    public PaymentService(byte connectionConfig) {
        super(connectionConfig);
    }

    /**
     * amount is a boxed Long that is unboxed for writeLong, so a null amount throws
     * NullPointerException; every string except secondPassword must be non-null too.
     */
    public String buildRequest(long requestId, ParsedResult parsedResult, String uid, String billId,
                               String payId, String serial, Long amount, String accountNumber, String deviceId,
                               String trackingCode, String secondPassword) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // The wire order differs from the parameter order: uid, deviceId, serial, billId, payId,
            // amount, trackingCode, accountNumber, then the secondPassword flag.
            dos.writeUTF(uid);
            dos.writeUTF(deviceId);
            dos.writeUTF(serial);
            dos.writeUTF(billId);
            dos.writeUTF(payId);
            // The amount goes out as eight big-endian bytes, so 1000 is sent as seven zero bytes
            // followed by 0x03 and 0xE8.
            dos.writeLong(amount);
            dos.writeUTF(trackingCode);
            dos.writeUTF(accountNumber);

            // presence flag, followed by the optional value
            if (secondPassword != null && !secondPassword.isEmpty()) {
                // A null or empty secondPassword sends only a zero byte; otherwise a one byte is
                // followed by the string.
                dos.writeByte(1);
                dos.writeUTF(secondPassword);
            } else
                dos.writeByte(0);

            dos.flush();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bytes are read after close, which a ByteArrayOutputStream permits.
        return makeRequest(requestId, getServiceId(), parsedResult.result,
                baos.toByteArray(), AppPreferences.getAes());
    }

    public GenericResult parseResponse(byte[] data) throws ServiceException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        // -1 is what a ServiceException reports if the first long cannot be read.
        long requestId = -1;
        try {
            requestId = dis.readLong();
            short error = dis.readShort();
            // No message string follows a nonzero code in this reply.
            if (error != 0) {
                throw new ServiceException(error, requestId);
            }
            GenericResult result = new GenericResult();

            result.requestId = requestId;
            // The result text comes before the uid in the reply.
            result.result = dis.readUTF();
            result.uid = dis.readUTF();

            return result;
        } catch (IOException e) {
            Log.e("PaymentMobileService", "parsResult", e);
            // Any read failure is mapped to code 1000 with the request id read so far.
            throw new ServiceException((short) 1000, requestId);
        }
    }

    @Override
    public byte getServiceId() {
        return (byte) 0x70;
    }
}
