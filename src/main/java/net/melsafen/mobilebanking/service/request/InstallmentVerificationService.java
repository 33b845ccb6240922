package net.melsafen.mobilebanking.service.request;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import net.melsafen.mobilebanking.model.result.GenericResult;
import net.melsafen.mobilebanking.model.result.InstallmentResult;
import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.ui.AppPreferences;

/**
 * Fetches an installment summary and a list of owners.
 */
public class InstallmentVerificationService extends RequestBuilder {

    public InstallmentVerificationService(byte connectionConfig) {
        super(connectionConfig);
    }

    public String buildRequest(long requestId, ParsedResult parsedResult,
                               String loanNumber, String deviceId) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(loanNumber);
            dos.writeUTF(deviceId);
            dos.flush();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return makeRequest(requestId, getServiceId(), parsedResult.result,
                baos.toByteArray(), AppPreferences.getAes());
    }

    public InstallmentResult parseResponse(byte[] data) throws ServiceException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        long requestId = -1;
        try {
            requestId = dis.readLong();
            short error = dis.readShort();
            if (error != 0) {
                throw new ServiceException(error, requestId);
            }

            // Five longs are read in a fixed order: payable, fine, remaining, installment amount and
            // due date.
            InstallmentResult result = new InstallmentResult();
            result.setPayableAmount(dis.readLong());
            result.setFineAmount(dis.readLong());
            result.setRemainingAmount(dis.readLong());
            result.setInstallmentAmount(dis.readLong());
            // The due date arrives as epoch milliseconds.
            result.setInstallmentDate(new Date(dis.readLong()));

            // The reference comes after the five longs and before the owner count.
            result.setReference(dis.readUTF());

            // A signed 16-bit count is followed by one string per owner; a count of zero gives
            // an empty array.
            GenericResult[] lst = new GenericResult[dis.readShort()];
            for (int i = 0; i < lst.length; i++) {
                lst[i] = new GenericResult();
                // Each owner carries the reply's request id.
                lst[i].requestId = requestId;
                lst[i].result = dis.readUTF();
            }
            result.setOwners(lst);

            return result;
        } catch (IOException e) {
            Log.e("InstallmentVerificationMobileService", "parsResult", e);
            // A truncated reply lands here as code 1000.
            throw new ServiceException((short) 1000, requestId);
        }
    }

    @Override
    public byte getServiceId() {
        return (byte) 0x6e;
    }
}
