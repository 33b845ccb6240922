/*
 * A Runnable that sends one text to one number as a multipart SMS. The text is split into parts.
 * Only the last part gets pending intents for the SmsService SENT_ACTION and DELIVERED_ACTION
 * broadcasts; earlier parts get placeholder intents. Any failure is logged instead of being
 * thrown.
 */
package net.melsafen.mobilebanking.service.sms;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Random;

import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.MobileBankingApplication;

public class SmsSender implements Runnable {
  /**
   * Shared by all senders, under the "SmsDemon" tag.
   */
  static LogFactory.TaggedLogger log = LogFactory.getInstance().createLogger("SmsDemon");
  private String phoneNumber;
  private String text;

  public SmsSender(String phoneNumber, String text) {
    this.phoneNumber = phoneNumber;
    this.text = text;
  }

  @Override
  public void run() {
    try {
      log.info("Sending sms to " + phoneNumber);
      ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
      ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
      SmsManager smsManager = SmsManager.getDefault();
      // Splits the text into chunks that each fit one SMS. The sent and delivery lists must match
      // this list in size.
      ArrayList<String> messages = smsManager.divideMessage(text);

      // Adds one placeholder per part except the last. With 3 parts, it adds 2 placeholders, and
      // the real intent below becomes the third entry in each list.
      for(int i = 0; i < messages.size() - 1; i++){
        sentIntents.add(PendingIntent.getBroadcast(
            MobileBankingApplication.mobileBankingApplication,
            0,
            new Intent("dummy-nothing"),
            0));

        deliveryIntents.add(PendingIntent.getBroadcast(
            MobileBankingApplication.mobileBankingApplication,
            0,
            new Intent("dummy-nothing"),
            0));
      }
      
      // A random request code keeps this PendingIntent apart from earlier ones with the same
      // action, instead of reusing them.
      int randomInt = new Random(System.currentTimeMillis()).nextInt();
      sentIntents.add(PendingIntent.getBroadcast(
          MobileBankingApplication.mobileBankingApplication,
          randomInt,
          new Intent(SmsService.SENT_ACTION),
          0));
      deliveryIntents.add(PendingIntent.getBroadcast(
          MobileBankingApplication.mobileBankingApplication,
          ++randomInt,
          new Intent(SmsService.DELIVERED_ACTION),
          0));

      log.info("sms parts count to send is: " + messages.size());
      // A null service center address makes the platform use the default one.
      smsManager.sendMultipartTextMessage(
          phoneNumber,
          null,
          messages,
          sentIntents,
          deliveryIntents);
    }
    catch (Throwable t){
      log.error("unable to send Message", t);
    }
  }
}
