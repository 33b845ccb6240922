/*
 * Turns incoming SMS broadcasts into SmsMessage objects and hands each one to the SmsService held
 * by MobileBankingService. Messages are passed on one at a time, in the order their PDUs appear in
 * the "pdus" extra. If no SmsService exists, or the intent has no extras, nothing is passed on.
 */
package net.melsafen.mobilebanking.service.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import net.melsafen.mobilebanking.service.MobileBankingService;

public class RecieveBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("MobileBankingApplication#RecieveBroadcastReceiver", "sms received...");
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs;
        if (bundle != null) {
            // The "pdus" extra holds one raw byte array per message part.
            Object[] pdus = (Object[]) bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];
            Log.i("MobileBankingApplication#RecieveBroadcastReceiver", "dispatching sms message to parser...");
            for (int i = 0; i < msgs.length; i++) {
                // Uses the single-argument createFromPdu, which takes no format argument.
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

                // The service is looked up again for every PDU, so it may appear partway through a
                // batch.
                SmsService smsService = MobileBankingService.getSmsService();
                if (smsService != null) {
                    smsService.onSmsReceived(msgs[i]);
                }

            }
        } else {
            // Only logged; no message is created.
            Log.i("MobileBankingApplication#RecieveBroadcastReceiver", "null sms bundle!");
        }
    }
}
