/*
 * Wraps the socket factory of a freshly initialised SSLContext so that each socket it creates
 * passes through enableTLSOnSocket before being returned, and forwards cipher-suite queries
 * unchanged. One instance is built in the static initializer and handed out by getInstance. Every
 * createSocket overload follows the same path: ask the wrapped factory, then narrow the result.
 */
package io.jalrivik.basic.rest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory that restricts every created SSL socket to TLS 1.2.
 */
public class TLSSocketFactory extends SSLSocketFactory {

	private static TLSSocketFactory tlsSocketFactory;

	static {
		// If building the context fails, the exception is only printed and the field stays null,
		// so getInstance then returns null.
		try {
			tlsSocketFactory = new TLSSocketFactory();
		}
		catch (KeyManagementException | NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	private SSLSocketFactory internalSSLSocketFactory;

	private TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext context = SSLContext.getInstance("TLS");
		// Null key managers, trust managers and random source make SSLContext fall back to the
		// platform defaults for each.
		context.init(null, null, null);
		internalSSLSocketFactory = context.getSocketFactory();
	}

	private Socket enableTLSOnSocket(Socket socket) {
		// Null and non-SSL sockets come back unchanged; for an SSLSocket the enabled list is
		// replaced with TLSv1.2 alone, so no other version can be negotiated on it.
		if ((socket != null) && (socket instanceof SSLSocket)) {
			((SSLSocket) socket).setEnabledProtocols(new String[] { "TLSv1.2" });
		}
		return socket;
	}

	public static TLSSocketFactory getInstance() {
		return tlsSocketFactory;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
	throws IOException {
		return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port, localAddress, localPort));
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		// This overload layers TLS over an already connected socket s; autoClose decides whether
		// closing the SSL socket also closes s.
		return enableTLSOnSocket(internalSSLSocketFactory.createSocket(s, host, port, autoClose));
	}

	@Override
	public String[] getDefaultCipherSuites() {
		// Cipher suites are not narrowed; only the protocol version is restricted.
		return internalSSLSocketFactory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return internalSSLSocketFactory.getSupportedCipherSuites();
	}
}
