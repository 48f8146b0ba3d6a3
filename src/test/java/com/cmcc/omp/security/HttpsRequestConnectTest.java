/*
 * Runs HttpsRequestConnect.getHttps against a local HTTPS server that echoes the
 * OMP_Encrypted_Info header and the posted body as JSON, checking that the body is sent and the
 * reply returned. The test makes its own self-signed certificate, serves with it and trusts it
 * through the JVM trust-store properties. The finally block restores the global HTTPS defaults and
 * removes the server and the temporary file.
 */
package com.cmcc.omp.security;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpsRequestConnectTest {
	private static final char[] PASS = "omp-test".toCharArray();

	@Test
	public void getHttpsPostsBodyAndReturnsAnswer() throws Exception {
		// The certificate is valid from one minute ago to one hour ahead, so small clock
		// differences don't fail the handshake.
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X500Principal name = new X500Principal("CN=127.0.0.1");
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		gen.setSerialNumber(BigInteger.ONE);
		gen.setIssuerDN(name);
		gen.setSubjectDN(name);
		gen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
		gen.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
		gen.setPublicKey(pair.getPublic());
		gen.setSignatureAlgorithm("SHA256withRSA");
		gen.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
		X509Certificate cert = gen.generate(pair.getPrivate());

		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(null, null);
		keys.setKeyEntry("omp", pair.getPrivate(), PASS, new Certificate[] { cert });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASS);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port; the test reads the real port back to build the
		// URL.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/omp", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			// The reply has a line break after the info field, but the expected value below has
			// none, so getHttps must return the lines joined without it.
			byte[] answer = ("{\"info\":\"" + exchange.getRequestHeaders().getFirst("OMP_Encrypted_Info") + "\",\n\"body\":" + body + "}").getBytes(UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();

		// This store holds only the certificate, not the key, and becomes the JVM trust store
		// through the properties below.
		File trust = File.createTempFile("omp-trust", ".p12");
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("omp", cert);
		try (FileOutputStream out = new FileOutputStream(trust)) {
			trusted.store(out, PASS);
		}
		// Saved so the finally block can put them back, keeping any change made by the code under
		// test out of later tests.
		SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
		System.setProperty("javax.net.ssl.trustStore", trust.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
		try {
			String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/omp";
			assertEquals("{\"info\":\"abc\",\"body\":{\"a\":1}}", HttpsRequestConnect.getHttps(url, "abc", "{\"a\":1}"));
		} finally {
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
			HttpsURLConnection.setDefaultSSLSocketFactory(factory);
			HttpsURLConnection.setDefaultHostnameVerifier(verifier);
			server.stop(0);
			trust.delete();
		}
	}
}
