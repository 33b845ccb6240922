/*
 * Builds a device identifier. It returns the telephony device ID when there is one, and otherwise
 * a fifteen-character value hashed from a system serial property. It also shifts ASCII digits and
 * reads system properties by reflection, falling back to a default on any failure.
 */
package net.melsafen.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.Locale;

public class DeviceIds {

    /**
     * Adds 1728 to each ASCII digit and copies every other char unchanged, so '5' (53) becomes
     * char 1781; null comes back as null.
     */
    public static String toArabicDigits(String data) {
        if (data != null) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < data.length(); i++) {
                char ch = data.charAt(i);
                if (ch >= '0' && ch <= '9') {
                    ch += 1728;
                }
                buffer.append(ch);
            }
            data = buffer.toString();
        }
        return data;
    }


    // ------------------- IMEI ---------------------

    public static String getDeviceId(Context context) {
        String id;
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if ((id = telephonyManager.getDeviceId()) == null) {
            // The inner lookup runs first, as the outer default. The sixteen-zero fallback is
            // returned as it is, without hashing.
            String serial = getSystemProperty("ro.serialno", getSystemProperty("ril.serialnumber", "0000000000000000"));
            id = "0000000000000000".equals(serial) ? serial : hashDeviceSerial(serial);
        }

        return id;
    }

    private static String hashDeviceSerial(String serial) {
        long hash = 1;

        char[] charArray = serial.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            char ch = charArray[i];
            // The sum is computed in double, truncated to long and kept below 10^13. For "AB":
            // 1+65=66, then 66+66*10=726, which gives "990000000000726".
            hash = (long) (hash + (long) ch * Math.pow(10, i)) % 10000000000000L;
        }

        return String.format(Locale.US, "99%013d", hash);
    }

    public static String getSystemProperty(final String key, final String defaultValue) {
        // turn around:
        //        use the Reflection API to
        //        get access to the hidden method android.os.SystemProperties.get(String key, String defaultValue)

        String value = defaultValue;

        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", new Class[]{String.class, String.class});

            // get is static, so the first invoke argument is ignored.
            value = (String) method.invoke(clazz, key, defaultValue);
        } catch (Exception ex) {
            // fall back to the default value
        }

        return value;
    }

}
