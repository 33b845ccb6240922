/*
 * Encodes an installment payment and decodes a PaymentResult reply. buildRequest writes the source
 * account, loan number, amount, serial, deviceId, reference and the current time as a string, then
 * an optional secondPassword behind a flag byte. It passes the bytes to makeRequest with the value
 * from getServiceId, the parsedResult string and AppPreferences.getAes(). parseResponse reads a
 * request id and an error code; on code 0 it reads two strings into result and uid.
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
import net.melsafen.mobilebanking.model.result.PaymentResult;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.ui.AppPreferences;

/**
 * Pays an installment and reads back a PaymentResult holding a result string and a uid.
 */
public class InstallmentTransferService extends RequestBuilder {

    public InstallmentTransferService(byte connectionConfig) {
        super(connectionConfig);
    }

    /**
     * The caller supplies no timestamp; the time field comes from the device clock at build time.
     */
    public String buildRequest(long requestId, ParsedResult parsedResult,
                               String fromAccountNumber, String loanNumber, long amount, String serial, String deviceId,
                               String reference, String secondPassword) {
        // The clock value is sent as decimal text, not as a long; 1500 ms would be sent as the
        // four-character string "1500".
        String localTime = String.valueOf(System.currentTimeMillis());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // Every string except secondPassword is required, because writeUTF throws on null.
            dos.writeUTF(fromAccountNumber);
            dos.writeUTF(loanNumber);
            // The amount is an eight-byte long, placed between loanNumber and serial on the wire.
            dos.writeLong(amount);
            dos.writeUTF(serial);
            dos.writeUTF(deviceId);
            dos.writeUTF(reference);
            // localTime follows reference and precedes the optional password flag.
            dos.writeUTF(localTime);

            // presence flag, followed by the optional value
            if (secondPassword != null && !secondPassword.isEmpty()) {
                // A null or empty secondPassword writes a single zero byte and nothing after it.
                dos.writeByte(1);
                dos.writeUTF(secondPassword);
            } else
                dos.writeByte(0);

            dos.flush();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The payload is taken after close, which leaves a ByteArrayOutputStream readable.
        return makeRequest(requestId, getServiceId(), parsedResult.result,
                baos.toByteArray(), AppPreferences.getAes());
    }

    public GenericResult parseResponse(byte[] data) throws ServiceException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        long requestId = -1;
        try {
            requestId = dis.readLong();
            short error = dis.readShort();
            // Unlike the boolean replies, an error here carries no message string, so
            // ServiceException gets only the code and request id.
            if (error != 0) {
                throw new ServiceException(error, requestId);
            }
            PaymentResult result = new PaymentResult();

            result.requestId = requestId;
            // Two strings follow a zero code: the result text, then the uid.
            result.result = dis.readUTF();
            result.uid = dis.readUTF();

            return result;
        } catch (IOException e) {
            Log.e("InstallmentTransferMS", "parsResult", e);
            // Any read failure becomes code 1000 with the request id read so far, or -1.
            throw new ServiceException((short) 1000, requestId);
        }
    }

    @Override
    public byte getServiceId() {
        return (byte) 0x4e;
    }
}
