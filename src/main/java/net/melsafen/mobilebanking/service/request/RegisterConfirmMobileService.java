/*
 * Builds the register-confirm request from a uid and turns the reply into a RegisterConfirmResult.
 * RequestBuilder.makeRequest wraps the body with the service id, the earlier ParsedResult's result
 * string and the stored AES value. MobileBankingService.parseResult routes replies here under id
 * 118, which is the byte value of the 'v' this class reports.
 */
package net.melsafen.mobilebanking.service.request;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.model.result.RegisterConfirmResult;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.ui.AppPreferences;

/**
 * Sends a uid and reads back one string value.
 */
public class RegisterConfirmMobileService extends RequestBuilder {

    public RegisterConfirmMobileService(byte connectionConfig) {
        super(connectionConfig);
    }

    /**
     * The body is only the uid as a length-prefixed UTF string.
     */
    public String buildRegisterConfirmRequest(long requestId, ParsedResult parsedResult, String uid) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(uid);
            
            dos.flush();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null uid makes writeUTF throw NullPointerException before this line is reached. An
        // IOException is only printed, and whatever body was written is still sent.
        return makeRequest(requestId, getServiceId(), parsedResult.result, baos.toByteArray(), AppPreferences.getAes());
    
    }

    /**
     * Reply layout: long id, short status, then on status 0 one UTF string stored in status. Any
     * non-zero status throws with that code.
     */
    public RegisterConfirmResult parseRegisterConfirm(byte[] msg) throws ServiceException {
        // Logs the reply length, which must be at least 10 bytes (an 8-byte id plus a 2-byte
        // status) before the string.
        Log.d("Len ", String.valueOf(msg.length));
        ByteArrayInputStream bais = new ByteArrayInputStream(msg);
        DataInputStream dis = new DataInputStream(bais);
        // Stays -1 in the thrown exception if the id itself cannot be read.
        long requestId = -1;
        try {
            requestId = dis.readLong();

            short code = dis.readShort();
            if (code != 0) {
                throw new ServiceException(code, requestId);
            } else {

                RegisterConfirmResult result = new RegisterConfirmResult();
                
                result.requestId = requestId;
                result.status = dis.readUTF();
                return result;
            }
        } catch (IOException e) {
            // Reading past the end lands here and becomes code 1000; the log tag reads
            // RegisterMobileService.
            Log.e("RegisterMobileService", "parsResult", e);
            throw new ServiceException((short) 1000, requestId);
        }
    }
    

    @Override
    public byte getServiceId() {
        // 'v' converts to byte 118, the parseResult case for this service.
        return 'v';
    }

}
