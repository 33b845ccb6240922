/*
 * Reads each identifier on demand from the platform, through MobileBankingApplication's static
 * context and TelephonyManager, so those must be set before the calls that use them. getDeviceId
 * and getDeviceName pass their values through without the null check the others get.
 */
package net.melsafen.mobilebanking.util;

import android.os.Build;
import android.provider.Settings;

import net.melsafen.device.DeviceIds;
import net.melsafen.mobilebanking.MobileBankingApplication;

/**
 * The device's identifiers as the requests send them. A value the phone does not give is "", as
 * the requests write no null.
 */
public class DeviceInfo {

	public static String getDeviceId() {
		return DeviceIds.getDeviceId(MobileBankingApplication.mobileBankingApplication);
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	public static String getPhoneNumber() {
		// The platform gives null here when no number is available, and that becomes "".
		return orEmpty(MobileBankingApplication.telephonyManager.getLine1Number());
	}

	public static String getSimSerial() {
		return orEmpty(MobileBankingApplication.telephonyManager.getSimSerialNumber());
	}

	public static String getId() {
		return orEmpty(Settings.Secure.getString(MobileBankingApplication.mobileBankingApplication.getContentResolver(),
				Settings.Secure.ANDROID_ID));
	}

	public static String getEmptyString() {
		return "";
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
