/*
 * Requests an account statement and turns each record of the reply into a Statement with a
 * formatted time. buildRequest sends accountNumber, count as a four-byte int, the start and end
 * dates as epoch milliseconds, and deviceId. It passes them to makeRequest with the value from
 * getServiceId, the parsedResult string and AppPreferences.getAes(). parseResponse reads a request
 * id, an error code and a record count, then decodes each record's fields in a fixed order. It
 * then formats each record's time through a PersianCalendar into a display string and a summary.
 */
package net.melsafen.mobilebanking.service.request;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.model.result.Statement;
import net.melsafen.mobilebanking.service.RequestBuilder;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.calendar.PersianCalendar;
import net.melsafen.ui.AppPreferences;

public class StatementService extends RequestBuilder {

    public StatementService(byte connectionConfig) {
        super(connectionConfig);
    }

    /**
     * dateStart and dateEnd must be non-null because getTime is called on them; count is sent as
     * given.
     */
    public String buildRequest(long requestId, ParsedResult parsedResult,
                               String accountNumber, int count, Date dateStart, Date dateEnd, String deviceId) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(accountNumber);
            dos.writeInt(count);
            // Dates go out as milliseconds since the epoch, each as eight bytes.
            dos.writeLong(dateStart.getTime());
            dos.writeLong(dateEnd.getTime());
            dos.writeUTF(deviceId);
            dos.flush();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return makeRequest(requestId, getServiceId(), parsedResult.result,
                baos.toByteArray(), AppPreferences.getAes());
    }

    public Statement[] parseResponse(byte[] data) throws ServiceException {
        // Assigned only inside the try; every path that leaves the try without assigning it
        // throws.
        Statement[] result;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        int recordCount;
        long requestId = -1;
        try {
            requestId = dis.readLong();
            short error = dis.readShort();
            // An error reply has no message string, so the exception holds only the code and
            // request id.
            if (error != 0) {
                throw new ServiceException(error, requestId);
            }
            // The count is a signed 16-bit value, so at most 32767 records can come back.
            recordCount = dis.readShort();
            result = new Statement[recordCount];
            for (int i = 0; i < result.length; i++) {
                result[i] = new Statement();
                result[i].requestId = requestId;
                // Each record is read as type string, id, date millis, amount, balance and
                // description, in that order.
                result[i].transactionType = dis.readUTF();
                result[i].id = dis.readLong();
                // The date, amount and balance longs are kept as decimal text; the date text is
                // parsed back below to build the calendar.
                result[i].transactionDate = String.valueOf(dis.readLong());
                result[i].amount = String.valueOf(dis.readLong());
                result[i].balance = String.valueOf(dis.readLong());
                result[i].description = dis.readUTF();
                PersianCalendar c = new PersianCalendar();
                c.setTime(new Date(Long.valueOf(result[i].transactionDate)));
                StringBuffer sb = new StringBuffer();
                // Locale.US keeps the printed digits ASCII whatever the device locale is.
                Formatter formatter = new Formatter(new StringBuilder(), Locale.US);
                // The MONTH field is printed plus one, and %02d pads, so a field value of 0 prints
                // as 01.
                formatter.format("%04d/%02d/%02d", c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
                sb.append(formatter.toString()).append(" ");
                formatter = new Formatter(new StringBuilder(), Locale.US);
                // Hour and minute are zero-padded, so 9 and 5 print as 09:05.
                formatter.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
                sb.append(formatter.toString());
                result[i].transactionDateStr = sb.toString();
                // The summary joins the transaction type and the formatted time with one space.
                result[i].summary = result[i].transactionType + " " + result[i].transactionDateStr;
            }

        } catch (IOException e) {
            Log.e("BallanceMobileService", "parsResult", e);
            // Any read failure is reported as code 1000; the records already decoded are
            // discarded.
            throw new ServiceException((short) 1000, requestId);
        }
        return result;
    }

    @Override
    public byte getServiceId() {
        return (byte) 0x62;
    }
}
