/*
 * Turns a device's unregistration into a request and reads the bank's answer to it.
 * buildUnregisterRequest packs seven strings into a body and passes it to the inherited
 * makeRequest, with the id from getServiceId and the key from AppPreferences.getAes(), which
 * returns the request as a String. parseUnregister then reads the reply bytes into an
 * UnregisterResult or throws ServiceException.
 */
package net.melsafen.mobilebanking.service.request;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.model.result.UnregisterResult;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.ui.AppPreferences;

/**
 * Sends the unregistration fields and reads back a success flag.
 */
public class UnregisterMobileService extends RequestBuilder {

    public UnregisterMobileService(byte connectionConfig) {
        super(connectionConfig);
    }

    /**
     * The seven fields are written back to back with no tags, so their order is the only thing
     * that tells them apart. A null field throws NullPointerException out of this method.
     */
    public String buildUnregisterRequest(long requestId, ParsedResult parsedResult, String serial, String password, String deviceId, String deviceName, String phoneNumber, String simSerial, String emptyString) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // writeUTF puts each string's two-byte encoded length in front of it, and that length
            // is what lets the reader split the untagged fields.
            dos.writeUTF(serial);
            dos.writeUTF(password);
            dos.writeUTF(deviceId);
            dos.writeUTF(deviceName);
            dos.writeUTF(phoneNumber);
            dos.writeUTF(simSerial);
            dos.writeUTF(emptyString);
            
            dos.flush();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return makeRequest(requestId, getServiceId(), parsedResult.result, baos.toByteArray(), AppPreferences.getAes());
    
    }

    /**
     * Reply layout: long id, short status, then on status 0 one boolean byte, where any non-zero
     * value means true.
     */
    public UnregisterResult parseUnregister(byte[] msg) throws ServiceException {
        Log.d("Len ", String.valueOf(msg.length));
        ByteArrayInputStream bais = new ByteArrayInputStream(msg);
        DataInputStream dis = new DataInputStream(bais);
        // Starts at -1 so that a reply too short to hold the id still raises a ServiceException,
        // with -1 as its id.
        long requestId = -1;
        try {
            requestId = dis.readLong();

            short code = dis.readShort();
            // Any non-zero status ends the parse here: no success flag is read, and the status
            // goes into the ServiceException.
            if (code != 0) {
                throw new ServiceException(code, requestId);
            } else {

                UnregisterResult result = new UnregisterResult();
                result.requestId = requestId;
                result.success = dis.readBoolean();
                return result;
            }
        } catch (IOException e) {
            Log.e("RegisterMobileService", "parsResult", e);
            // A reply cut short fails here, such as ten bytes holding only the id and status 0.
            // readBoolean hits the end and throws EOFException, which becomes status 1000 with the
            // id already read.
            throw new ServiceException((short) 1000, requestId);
        }
    }
    

    @Override
    public byte getServiceId() {
        // The char 'u' narrows to the byte 117.
        return 'u';
    }

}
