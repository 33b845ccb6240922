/*
 * Builds the string sent for a request, either as a binary frame or as JSON. makeRequest chooses
 * the format from connectionConfig. Both formats encrypt the payload with the given AES key, or
 * with the RSA public key read from the public_key.pem asset when the key is null. Subclasses
 * supply the service id and, where a reply is read, parseResult. decryptAes is public so the reply
 * can be opened with the same AES key.
 */
package net.melsafen.mobilebanking.service;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.service.rest.GenericRequest;
import net.melsafen.mobilebanking.util.ByteEncoder;

/**
 * 
 * <code>RequestBuilder</code> Used for preparing the request.
 * This class encrypts the request data.
 * 
 */
public abstract class RequestBuilder {
	static net.melsafen.log.LogFactory.TaggedLogger log = net.melsafen.log.LogFactory.getInstance().createLogger("MobileService");

	/**
	 * Read by makeRequest: 115 selects the binary frame, and any other value selects JSON.
	 */
	public byte connectionConfig;

	public RequestBuilder(byte connectionConfig) {
		super();
		this.connectionConfig = connectionConfig;
	}

	/**
	 * Encrypts, then turns the bytes into a string with ByteEncoder, the same encoder the binary
	 * frame uses.
	 */
	protected static String encryptAesBase64(byte[] data, byte[] keyBytes) {
		byte[] encrypted = encryptAes(data, keyBytes);
		return ByteEncoder.encode(encrypted, 0, encrypted.length);
	}

	protected static byte[] encryptAes(byte[] data, byte[] keyBytes) {
		byte[] encrypted = null;

		try {
			SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
			// No IV is involved, so decryptAes needs only the same key bytes. The key must be 16,
			// 24 or 32 bytes. Padding rounds up to whole 16-byte blocks, so 20 bytes of data give
			// 32 bytes.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);

			encrypted = cipher.doFinal(data);
		} catch (Exception e) {
			// Any failure leaves encrypted null.
			e.printStackTrace();
		}

		return encrypted;
	}

	/**
	 * Returns null instead of throwing when the key or the padding doesn't match; the cause is
	 * logged.
	 */
	public static byte[] decryptAes(byte[] data, byte[] keyBytes) {
		byte[] decrypted = null;

		try {
			SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);

			decrypted = cipher.doFinal(data);
		} catch (Exception e) {
			log.error("failed decode ", e);
		}

		return decrypted;
	}

	/**
	 * Builds the binary request: request id, service, session id, version
	 * and the encrypted data, encoded as a string.
	 * 
	 * @param requestId
	 * @param service
	 * @param sessionId
	 * @param data
	 * @param key AES key, or null to encrypt with the RSA public key
	 * @return
	 */
	protected String makeBinaryRequest(long requestId, byte service, String sessionId, byte[] data, byte[] key) {
		// Stays empty if RSA encryption throws, so the frame is still written, only with no
		// payload.
		byte[] encrypted = new byte[0];
		
		// use the RSA public key when no AES key is given

		if (key == null) {
			try {
				encrypted = encryptRsa(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			encrypted = encryptAes(data, key);
		}

		// the output stream and data stream
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		// write data to stream
		try {
			// Frame layout: an 8-byte request id, a 1-byte service, the session id via writeUTF
			// (2-byte length plus modified UTF-8), version byte 6, then the ciphertext with no
			// length prefix. A 5-character ASCII session id therefore makes a 17-byte header.
			dos.writeLong(requestId);
			dos.writeByte(service);
			dos.writeUTF(sessionId);
			dos.writeByte(6);
			dos.write(encrypted);
			dos.flush();
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On a write failure the caller receives this literal text instead of an encoded
			// frame.
			return "Error!";
		}
		byte[] requestBytes = baos.toByteArray();

		return ByteEncoder.encode(requestBytes, 0, requestBytes.length);

	}

	protected String makeRestRequest(long requestId, byte service, String sessionId, byte[] data, byte[] key) {
		// Carries the same fields as the binary frame, with the session id in ticket and the
		// encoded ciphertext in data.
		Gson gson = new GsonBuilder().create();

		GenericRequest request = new GenericRequest();
		request.requestId = requestId;
		request.service = service;
		request.ticket = sessionId;
		request.version = (byte) 6;

		if (key == null) {
			try {
				byte[] encrypted = encryptRsa(data);
				request.data = ByteEncoder.encode(encrypted, 0, encrypted.length);
			} catch (Exception e) {
				// data stays unset on RSA failure, and a default Gson instance leaves null fields
				// out of the JSON.
				log.error("makeRESTRequestString", e);
			}
		} else {
			request.data = encryptAesBase64(data, key);
		}

		return gson.toJson(request);
	}

	protected String makeRequest(long requestId, byte service, String sessionId, byte[] data, byte[] key) {
		// The same inputs give either format; only this byte decides which one.
		if (this.connectionConfig == 115) 
			return makeBinaryRequest(requestId, service, sessionId, data, key);
		else 
			return makeRestRequest(requestId, service, sessionId, data, key);
	}

	/**
	 * this method generate random aes key with size of 128b
	 * 
	 * @return random aes key byte array
	 */
	public static byte[] generateAesKey() {
		byte[] raw = null;
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			// 128 bits gives a 16-byte key, which suits encryptAes. raw stays null if AES is
			// unavailable.
			kgen.init(128);
			SecretKey skey = kgen.generateKey();
			raw = skey.getEncoded();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return raw;

	}

	public byte[] encryptRsa(byte[] data) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// The key file is read and parsed again on every call.
		PublicKey pk = readRsaPublicKey();
		// PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11, so 245 bytes for
		// a 2048-bit key. Larger data throws IllegalBlockSizeException, which both make methods
		// catch.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
		cipher.init(Cipher.ENCRYPT_MODE, pk);
		return cipher.doFinal(data);
	}

	private static PublicKey readRsaPublicKey() throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
		InputStream is = null;
		BufferedReader br = null;
		try {

			is = getContext().getAssets().open("public_key.pem");
			StringBuffer sb = new StringBuffer();
			br = new BufferedReader(new InputStreamReader(is));
			String strLine = null;
			while ((strLine = br.readLine()) != null) {
				// Skips lines until the BEGIN marker, then collects trimmed lines up to the END
				// marker.
				if (strLine.indexOf("-----BEGIN PUBLIC KEY-----") != -1) {
					while ((strLine = br.readLine()) != null) {
						if (strLine.indexOf("-----END PUBLIC KEY") != -1) {
							break;
						} else {
							sb.append(strLine.trim());

						}
					}
					break;
				}
			}
			// strLine is null here both when BEGIN was never found and when no END line followed
			// it; either case throws.
			if (strLine == null)
				throw new IOException("PUBLIC KEY not found");
			// The joined body is the DER of an X.509 SubjectPublicKeyInfo, which is why
			// X509EncodedKeySpec is used.
			byte[] publicKeyBytes = Base64.decode(sb.toString(), Base64.DEFAULT);
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(keySpec);

		} finally {
			// Close failures are only printed, so they never hide the key or the exception from
			// the try block.
			try {
				if (is != null)
					is.close();
				if (br != null)
					br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The service id that the request is sent under.
	 */
	public abstract byte getServiceId();

	/**
	 * Overridden by the builders whose reply is read with parseResult.
	 */
	public Object parseResult(byte[] data) throws ServiceException {
		// Builders that don't parse replies keep this default and throw.
		throw new UnsupportedOperationException();
	}

	public static Context getContext() {
		// Asset access in readRsaPublicKey goes through this static application instance.
		return MobileBankingApplication.mobileBankingApplication;
	}

}
