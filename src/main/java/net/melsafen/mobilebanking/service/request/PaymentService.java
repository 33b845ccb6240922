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

/**
 * Sends a payment and reads back a GenericResult holding a result string and a uid.
 */
public class PaymentService extends RequestBuilder {

    public PaymentService(byte nodeId) {
        super(nodeId);
    }

    public String buildRequest(long requestId, ParsedResult parsedRequest, String pan, String ncs,
                               String id, String token, Long amount, String localTime, String digest,
                               String referenceId, String deviceInfo) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // The wire order differs from the parameter order: pan, digest, token, ncs, id,
            // amount, referenceId, localTime, then the device flag.
            dos.writeUTF(pan);
            dos.writeUTF(digest);
            dos.writeUTF(token);
            dos.writeUTF(ncs);
            dos.writeUTF(id);
            // amount is a boxed Long unboxed here, so a null amount throws NullPointerException
            // rather than an IOException.
            dos.writeLong(amount);
            dos.writeUTF(referenceId);
            // localTime is supplied by the caller here, not read from the device clock.
            dos.writeUTF(localTime);

            // presence flag, followed by the optional value
            if (deviceInfo != null && !deviceInfo.isEmpty()) {
                dos.writeByte(1);
                dos.writeUTF(deviceInfo);
            } else
                dos.writeByte(0);

            dos.flush();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return makeRequest(requestId, loadPublicKey(), parsedRequest.result,
                baos.toByteArray(), AppPreferences.getAes());
    }

    public GenericResult parseResponse(byte[] data) throws ServiceException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        long requestId = -1;
        try {
            requestId = dis.readLong();
            short error = dis.readShort();
            if (error != 0) {
                // No message string follows the code on this error path.
                throw new ServiceException(error, requestId);
            }
            GenericResult result = new GenericResult();

            result.requestId = requestId;
            result.result = dis.readUTF();
            result.uid = dis.readUTF();

            return result;
        } catch (IOException e) {
            Log.e("PaymentMobileService", "parsResult", e);
            throw new ServiceException((short) 1000, requestId);
        }
    }

    @Override
    public byte loadPublicKey() {
        return (byte) 0x70;
    }
}
