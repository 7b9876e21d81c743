/*
 * Apache SSLSocketFactory whose sockets come from its own TLS SSLContext, built from a
 * TrustManagerFactory over the given store. Both createSocket overrides use that context, and the
 * layered one then applies the inherited hostname verifier.
 */
package com.melsabex.assistant.net;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS sockets that trust the certificates of the given store, or the platform's trusted
 * certificates when the store is empty (HttpDownloader passes an empty one). Only constructors
 * and methods that Android's own org.apache.http also has are used.
 */
public class KeyStoreSocketFactory extends SSLSocketFactory {
	private final SSLContext context;

	public KeyStoreSocketFactory(KeyStore trustStore) throws GeneralSecurityException {
		super(trustStore);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Initialising with null selects the platform's default trusted certificates.
		tmf.init(trustStore.size() > 0 ? trustStore : null);
		context = SSLContext.getInstance("TLS");
		// No key managers are given, so no client certificate is presented.
		context.init(null, tmf.getTrustManagers(), null);
	}

	@Override
	public Socket createSocket() throws IOException {
		return context.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) context.getSocketFactory().createSocket(socket, host, port, autoClose);
		// verify throws on a host mismatch, so such a socket is never returned.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}
}
