/*
 * Builds the accounts request and parses its reply into account number and type pairs.
 * buildAccountsRequest writes the body, and RequestBuilder.makeRequest wraps it with the service
 * id, the result string from an earlier ParsedResult and the stored AES value. parseAccounts reads
 * the reply fields in a fixed order; its service id 'a' is byte 97, the value
 * MobileBankingService.parseResults routes to it.
 */
package net.melsafen.mobilebanking.service.request;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.melsafen.mobilebanking.model.result.AccountAndType;
import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.ui.AppPreferences;

public class AccountsMobileService extends RequestBuilder {

    public AccountsMobileService(byte connectionConfig) {
        super(connectionConfig);
    }

    /**
     * The body is serial, then deviceId, each as modified UTF-8 with a two-byte length
     * prefix. A null argument throws NullPointerException out of this method. An IOException is
     * only printed, and the request is built from whatever was written.
     */
    public String buildAccountsRequest(long requestId, ParsedResult parsedResult,
            String serial, String deviceId) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(serial);
            dos.writeUTF(deviceId);
            dos.flush();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // parsedResult must be non-null, since its result string is read here and sent as the
        // third makeRequest argument.
        return makeRequest(requestId, getServiceId(), parsedResult.result, baos.toByteArray(),
                AppPreferences.getAes());
    }

    public AccountAndType[] parseAccounts(byte[] msg) throws ServiceException {
        ByteArrayInputStream bais = new ByteArrayInputStream(msg);
        DataInputStream dis = new DataInputStream(bais);
        // Stays -1 in the thrown exception if the reply is too short to hold even the id.
        long requestId = -1;
        try {
            requestId = dis.readLong();

            // Any non-zero status becomes a ServiceException carrying that code and the id.
            short code = dis.readShort();
            if (code != 0) {
                throw new ServiceException(code, requestId);
            } else {
                // A short count comes first, and each entry is two UTF strings, number then type.
                // For example, count 2 reads four strings, and count 0 gives an empty array.
                AccountAndType[] accounts = new AccountAndType[dis.readShort()];
                for (int i = 0; i < accounts.length; i++) {
                    accounts[i] = new AccountAndType();
                    accounts[i].requestId = requestId;
                    accounts[i].accountNumber = dis.readUTF();
                    accounts[i].accountType = dis.readUTF();
                }
                return accounts;
            }
        } catch (IOException e) {
            Log.e("AccountsMobileService", "parsResult", e);
            throw new ServiceException((short) 1000, requestId);
        }
    }

    @Override
    public byte getServiceId() {
        // The char 'a' converts to byte 97, the case parseResults switches on.
        return 'a';
    }

}
