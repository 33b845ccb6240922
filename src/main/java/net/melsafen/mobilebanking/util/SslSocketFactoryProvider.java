/*
 * Builds once, then caches, an SSL socket factory that trusts only server chains anchored at the
 * single X.509 certificate bundled as a raw application resource. getSocketFactory parses that
 * certificate and puts it into an empty in-memory key store. It then initialises a TLS context
 * from a trust manager factory over that store and wraps the context's factory in
 * DelegatingSslSocketFactory. When the building call passes checkHostName false, it also gives
 * HttpDownloader a hostname verifier that accepts sessions tied to that certificate and otherwise
 * defers to the platform verifier. The cached factory is shared static state, so the flag only
 * matters on the call that builds it.
 */
package net.melsafen.mobilebanking.util;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import net.melsafen.download.HttpDownloader;
import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.askariyeh.R;

public class SslSocketFactoryProvider {

	/**
	 * Stays null after a failed build, so every later call repeats the whole construction.
	 */
	private static SSLSocketFactory socketFactory;

	static LogFactory.TaggedLogger logger = LogFactory.getInstance().createLogger("UrlFactory");

	/**
	 * Returns the cached factory, or null when building failed; the failure is logged, not thrown.
	 * The null check and the assignment are not synchronised.
	 */
	public static SSLSocketFactory getSocketFactory(final boolean checkHostName) {
		if (socketFactory == null) {
			try {
				// Load CAs from an InputStream
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				InputStream caInput = new BufferedInputStream(MobileBankingApplication.mobileBankingApplication.getResources()
						.openRawResource(R.raw.ssl_key));
				Certificate ca;
				try {
					// The stream is closed in the finally block even when parsing throws; that
					// exception then reaches the outer catch.
					ca = cf.generateCertificate(caInput);
				} finally {
					caInput.close();
				}

				// Create a KeyStore containing our trusted CAs
				String keyStoreType = KeyStore.getDefaultType();
				KeyStore keyStore = KeyStore.getInstance(keyStoreType);
				// Loading from a null stream creates an empty store, which must happen before
				// setCertificateEntry can be called.
				keyStore.load(null, null);
				keyStore.setCertificateEntry("ca", ca);

				// Create a TrustManager that trusts the CAs in our KeyStore
				String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
				tmf.init(keyStore);

				// Create an SSLContext that uses our TrustManager
				SSLContext context = SSLContext.getInstance("TLS");
				// Null key managers means no client certificate is offered; a null random source
				// selects the default one.
				context.init(null, tmf.getTrustManagers(), null);

				// This branch runs only when the factory is first built, because later calls
				// return the cached instance.
				if (!checkHostName) {
					// The platform default is captured here so that sessions not tied to the
					// bundled certificate still get the normal hostname check.
					final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
					final Certificate serverCa = ca;
					HttpDownloader.setHostnameVerifier(new HostnameVerifier() {
						@Override
						public boolean verify(String hostname, SSLSession session) {
							if (isIssuedBy(session, serverCa)) {
								return true;
							}
							return platformVerifier.verify(hostname, session);
						}
					});
				}

				socketFactory = new DelegatingSslSocketFactory(context.getSocketFactory());
			} catch (Exception ex) {
				logger.error("Could not initiate socket factory by provided .cer/.crt file ", ex);
			}
		}
		return socketFactory;
	}

	/**
	 * Walks the peer chain from the leaf and returns true as soon as an entry equals the bundled
	 * certificate or verifies against its public key. Between steps, each entry must verify
	 * against the next entry's key. A broken link throws, and like any failure from
	 * getPeerCertificates it yields false. Example: for chain [leaf, intermediate], the leaf fails
	 * against the CA but verifies against the intermediate; the intermediate then verifies against
	 * the CA, so the result is true.
	 */
	private static boolean isIssuedBy(SSLSession session, Certificate ca) {
		try {
			Certificate[] chain = session.getPeerCertificates();
			for (int i = 0; i < chain.length; i++) {
				if (chain[i].equals(ca)) {
					return true;
				}
				try {
					chain[i].verify(ca.getPublicKey());
					return true;
				} catch (Exception notSignedByCa) {
					// continue along the chain
				}
				// The last entry was reached without a match, and there is no next key to check it
				// against.
				if (i + 1 >= chain.length) {
					break;
				}
				chain[i].verify(chain[i + 1].getPublicKey());
			}
		} catch (Exception ex) {
			return false;
		}
		return false;
	}

}
