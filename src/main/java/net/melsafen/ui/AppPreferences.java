/*
 * Stores app settings as static getters and setters over one private SharedPreferences file named
 * "prefs", and commits each write at once. Besides plain values, it keeps a Java-serialized
 * authentication result as Base64 text. It also keeps an AES key encrypted with the session
 * cipher, so saveAuthenticateResult must install that cipher before setAes uses it, and getAes
 * needs the same session present. migrateLegacyPreferences moves the SMS number and REST URL out
 * of the default preferences file into this one and drops other old keys. Per-item error codes
 * share the LAST_ERROR_ prefix so they can be cleared together.
 */
package net.melsafen.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.util.Map;

import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.model.result.ParsedResult;
import net.melsafen.mobilebanking.util.AesCipher;
import net.melsafen.mobilebanking.util.ByteEncoder;

public class AppPreferences {

	/**
	 * Every accessor goes through here, so all keys live in the one private file, fetched again
	 * from the application instance on each call.
	 */
	protected static SharedPreferences getPreferences() {
		return MobileBankingApplication.mobileBankingApplication.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);
	}

	protected static Editor getEditor() {
		return getPreferences().edit();
	}

	public static void setFontStyle(FontSize fontSize) {
		getEditor().putString("FONT_STYLE", fontSize.name()).commit();
	}

	public static FontSize getFontStyle() {
		// A missing key yields Medium, while a stored string that is not a FontSize constant name
		// makes valueOf throw.
		String font = getPreferences().getString("FONT_STYLE", FontSize.Medium.name());
		return FontSize.valueOf(font);
	}

	public static void setBankDbVersion(int version) {
		setInt("BANK_DB_VER", version);
	}

	public static int getBankDbVersion() {
		return getInt("BANK_DB_VER", 0);
	}
	
	public static void setInt(String key, int value) {
		getEditor().putInt(key, value).commit();
	}
	
	public static int getInt(String key, int defaultValue) {
		return getPreferences().getInt(key, defaultValue);
	}

	public static byte getConnectionConfig() {
		// The value is kept as decimal text rather than an int, and parseByte accepts only -128 to
		// 127, so any stored text must parse within that range.
		return Byte.parseByte(getPreferences().getString("CONNECTION_CONFIG", "" + 114));
	}

	public static void setConnectionConfig(byte config) {
		getPreferences().edit().putString("CONNECTION_CONFIG", "" + config).commit();
	}

	public static boolean isNr() {
		String nrStr = getPreferences().getString("NR", null);

		boolean nr = false;
		if (nrStr != null)
			nr = Boolean.parseBoolean(nrStr);

		// Returns true when the flag was stored as "true" or when no session cipher exists, so a
		// missing session counts as set even if the stored flag is false.
		return nr || MobileBankingApplication.getSession() == null;
	}

	public static void setNr(boolean nr) {
		getPreferences().edit().putString("NR", String.valueOf(nr)).commit();
	}

	public static ParsedResult getAuthenticateResult() {
		ObjectInputStream ois = null;

		ParsedResult pr;
		try {
			String authenticateResultStr;
			// When no result is stored, it returns null without logging.
			if ((authenticateResultStr = getPreferences().getString("AuthenticateResult", null)) == null) {
				return null;
			}

			// If decoding fails, decodeBase64 returns null, the stream constructor then throws,
			// and the catch turns that into a null result.
			byte[] bytes = decodeBase64(authenticateResultStr);
			ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			pr = (ParsedResult) ois.readObject();
		} catch (Exception e) {
			log.error("cannot retrieve authentication from stream", e);
			return null;
		} finally {
			if (ois != null)
				try {
					ois.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		return pr;
	}

	/**
	 * pin needs required to generate a new AES
	 */
	public static void saveAuthenticateResult(ParsedResult authenticateResult, String pin) {
		try {

			// The cipher built from the pin must become the session before setAes runs, since
			// setAes encrypts with getSession().
			AesCipher cipher = new AesCipher(pin);
			MobileBankingApplication.setSession(cipher);
			setNr(false);

			// The in-memory session key is persisted in encrypted form, and then the in-memory
			// reference is set to null.
			setAes(MobileBankingApplication.getSessionKey());
			MobileBankingApplication.setSessionKey(null);

			// store result in cache
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(authenticateResult);
			oos.flush();
			byte[] buf = bos.toByteArray();

			getPreferences().edit().putString("AuthenticateResult", encodeBase64(buf)).commit();
		} catch (Exception e) {
			// Any failure, including in the crypto steps, is only logged, so the caller gets no
			// signal and steps already done, such as the new session, stay in effect.
			log.error("failed saving after authentication", e);
		}
	}

	public static void setAes(byte[] aesKey) {
		try {
			// The key is Base64-encoded first, and that text is then encrypted by the current
			// session cipher.
			String aesStr = MobileBankingApplication.getSession().encrypt(encodeBase64(aesKey));
			getPreferences().edit().putString("AES", aesStr).commit();
		} catch (GeneralSecurityException e) {
			log.error("setAesKey", e);
		}
	}

	public static byte[] getAes() {
		String aesStr = getPreferences().getString("AES", "");
		byte[] aesKey = null;
		try {
			// Reverses setAes by decrypting with the session cipher and then Base64-decoding; a
			// security failure is logged and null is returned.
			aesKey = decodeBase64(MobileBankingApplication.getSession().decrypt(aesStr));
		} catch (GeneralSecurityException e) {
			log.error("getAes", e);
		}
		return aesKey;
	}

	public static String encodeBase64(byte[] in) {

		return ByteEncoder.encode(in, 0, in.length);
	}

	public static byte[] decodeBase64(String in) {
		byte[] buf = null;

		try {

			// Decode failures are logged and swallowed, so callers must handle a null array.
			buf = ByteEncoder.decode(in, 0, in.length());
		} catch (Exception e) {
			log.error("unable to decode base64", e);
		}

		return buf;
	}

	public static void setSerial(String serial) {
		getPreferences().edit().putString("SERIAL", serial).commit();
	}

	public static void clearSerial() {
		getPreferences().edit().remove("SERIAL").commit();
	}

	public static void setSim(String sid) {
		getPreferences().edit().putString("SIM", sid).commit();
	}

	public static String getSerial() {
		return getPreferences().getString("SERIAL", "");
	}

	public static String getSim() {
		return getPreferences().getString("SIM", "");
	}

	/**
	 * Works on the default preferences file, not "prefs", and commits each removal separately.
	 */
	public static void migrateLegacyPreferences() {
		// migrateSerialSIM
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(MobileBankingApplication.mobileBankingApplication);
		pref.edit().remove("serial").commit();
		pref.edit().remove("SIM").commit();
		pref.edit().remove("AuthenticateResult").commit();

		String phoneNumber = pref.getString("SMS_NUMBER", null);

		if (phoneNumber != null) {
			// The value is copied into "prefs" before the old key is removed, so a crash between
			// the two leaves it in both files rather than in neither.
			setSmsNumber(phoneNumber);
			pref.edit().remove("SMS_NUMBER").commit();
		}

		String restUrl = pref.getString("REST_URL", null);

		if (restUrl != null) {
			setRestUrl(restUrl);
			pref.edit().remove("REST_URL").commit();
		}

	}

	public static void setRestUrl(String restUrl) {
		getPreferences().edit().putString("REST_URL", restUrl).commit();
	}

	public static String getRestUrl() {
		String defaultRestUrl = MobileBankingApplication.mobileBankingApplication.getString(R.string.rest_url);
		String restUrl;
		try {
			// A stored value wins, and the string resource is used only when none is set; if
			// reading throws, the default overwrites the stored entry.
			restUrl = getPreferences().getString("REST_URL", null);

			if (restUrl == null)
				restUrl = defaultRestUrl;

		} catch (Exception e) {
			log.error("getRestUrl", e);
			setRestUrl(defaultRestUrl);
			restUrl = defaultRestUrl;
		}
		return restUrl;
	}

	public static void setSmsNumber(String smsNumber) {
		getPreferences().edit().putString("SMS_NUMBER", smsNumber).commit();
	}

	public static String getSmsNumber() {
		String defaultSmsNumber = MobileBankingApplication.mobileBankingApplication.getString(R.string.phone_number);
		String smsNumber;

		try {
			// Uses the same fallback as getRestUrl, but with the phone number resource.
			smsNumber = getPreferences().getString("SMS_NUMBER", null);
			if (smsNumber == null)
				smsNumber = defaultSmsNumber;
		} catch (Exception e) {
			setSmsNumber(defaultSmsNumber);
			log.error("getSmsNumber", e);
			smsNumber = defaultSmsNumber;
		}

		return smsNumber;

	}

	public static void setLastError(String item, short errorCode) {
		// Stored as an int under LAST_ERROR_ plus the item name, and getLastError narrows it back
		// to short.
		setInt("LAST_ERROR_" + item, errorCode);
	}

	public static void clearLastErrors() {
		SharedPreferences preferences = getPreferences();
		// One editor gathers every removal of a prefixed key and commits once; keys come from the
		// getAll map, so removing them through the editor does not disturb the loop.
		Editor editor = preferences.edit();
		Map<String, ?> all = preferences.getAll();

		for (String key : all.keySet()) {
			if (key.startsWith("LAST_ERROR_"))
				editor.remove(key);
		}

		editor.commit();
	}

	public static short getLastError(String item) {
		// -1 means no error is recorded for the item, so getLastError("x") with nothing stored
		// returns -1.
		return (short) getInt("LAST_ERROR_" + item, -1);
	}

	/**
	 * Tagged logger shared by all the static methods above.
	 */
	private static LogFactory.TaggedLogger log = LogFactory.getInstance().createLogger("Preferences");

}
