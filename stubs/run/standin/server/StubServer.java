/*
 * A plain stand-in for the app's whole backend (accounts, sings, contests, comments, letters,
 * lessons, the media and download hosts), which cannot be had. It is not the product's server:
 * it answers every URL the app's code calls with the JSON shapes the app's parsers read,
 * computed from an in-memory store seeded from stubs/data/seed.json.
 *
 * One loopback socket serves as the JVM's HTTP and SOCKS proxy: plain requests come in with an
 * absolute URI and are answered here whatever their host; CONNECT to a host ending in ".example"
 * is answered with TLS made here (a self-signed certificate created at start and added to the
 * JVM's trust store); a SOCKS5 connect to a ".example" host (the app's raw-socket upload) is
 * served here as plain HTTP with a path and a Host header. Any other host is tunnelled to itself.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {

	private static final String PASS = "changeit";
	/** Names the port of the running stand-in, so a copy of this class in another class loader
	 * (a Robolectric sandbox) uses the same one. */
	private static final String PORT_PROPERTY = "standin.server.port";
	private static StubServer instance;

	private final ServerSocket server;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "standin-server");
		t.setDaemon(true);
		return t;
	});
	private final ServerSocket tlsServer;
	private final Backend backend;
	private final int viewPort;
	private volatile boolean running = true;

	/**
	 * Starts the stand-in once per JVM (later calls answer the running one) and points the JVM's
	 * http, https and socks proxy settings and its trust store at it.
	 */
	public static synchronized StubServer start() {
		if (instance == null) {
			try {
				String running = System.getProperty(PORT_PROPERTY);
				instance = running != null && answers(Integer.parseInt(running)) ? new StubServer(Integer.parseInt(running)) : new StubServer();
			} catch (Exception e) {
				throw new IllegalStateException("stand-in server did not start", e);
			}
		}
		return instance;
	}

	public int port() {
		return viewPort > 0 ? viewPort : server.getLocalPort();
	}

	/** Stops the stand-in; on a copy that only uses one started elsewhere, just forgets it. */
	public synchronized void stop() {
		if (viewPort > 0) {
			synchronized (StubServer.class) {
				instance = null;
			}
			return;
		}
		System.clearProperty(PORT_PROPERTY);
		running = false;
		try {
			server.close();
			tlsServer.close();
		} catch (IOException ignored) {
		}
		pool.shutdownNow();
		synchronized (StubServer.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	private static boolean answers(int port) {
		try (Socket s = new Socket(Proxy.NO_PROXY)) {
			s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 1000);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** A view of the stand-in another class loader started on port. */
	private StubServer(int port) {
		viewPort = port;
		server = null;
		tlsServer = null;
		backend = null;
	}

	private StubServer() throws Exception {
		viewPort = 0;
		backend = new Backend(Backend.loadSeed());
		tlsServer = makeTls().getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		String port = String.valueOf(server.getLocalPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		System.setProperty("socksProxyHost", "127.0.0.1");
		System.setProperty("socksProxyPort", port);
		System.setProperty(PORT_PROPERTY, port);
		for (ServerSocket ss : new ServerSocket[] { server, tlsServer }) {
			Thread accept = new Thread(() -> acceptLoop(ss), "standin-accept");
			accept.setDaemon(true);
			accept.start();
		}
		log("listening on 127.0.0.1:" + port);
	}

	static void log(String msg) {
		System.err.println("[standin] " + msg);
	}

	private void acceptLoop(ServerSocket ss) {
		while (running) {
			try {
				Socket s = ss.accept();
				pool.execute(() -> serve(s, ss == tlsServer ? "" : null));
			} catch (IOException e) {
				if (running) {
					log("accept: " + e);
				}
			}
		}
	}

	/**
	 * The self-signed certificate: keytool makes a key pair into a temporary PKCS12 store; the
	 * trust store written next to it holds the JDK's own CA certificates plus this one, so other
	 * https traffic of the JVM keeps working.
	 */
	private static SSLContext makeTls() throws Exception {
		File dir = Files.createTempDirectory("standin-tls").toFile();
		dir.deleteOnExit();
		File keys = new File(dir, "server.p12");
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "3650", "-dname", "CN=api.example",
				"-ext", "SAN=dns:api.example,dns:localhost,ip:127.0.0.1",
				"-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS)
				.redirectErrorStream(true).start();
		byte[] out = p.getInputStream().readAllBytes();
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed: " + new String(out, StandardCharsets.UTF_8));
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			ks.load(in, PASS.toCharArray());
		}
		Certificate cert = ks.getCertificate("standin");

		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
		if (cacerts.isFile()) {
			KeyStore jdk = KeyStore.getInstance(KeyStore.getDefaultType());
			try (InputStream in = new FileInputStream(cacerts)) {
				jdk.load(in, null);
				for (String alias : java.util.Collections.list(jdk.aliases())) {
					if (jdk.isCertificateEntry(alias)) {
						trust.setCertificateEntry(alias, jdk.getCertificate(alias));
					}
				}
			} catch (Exception e) {
				log("JDK CA certificates not read: " + e);
			}
		}
		trust.setCertificateEntry("standin-server", cert);
		File trustFile = new File(dir, "trust.p12");
		try (OutputStream o = new FileOutputStream(trustFile)) {
			trust.store(o, PASS.toCharArray());
		}
		keys.deleteOnExit();
		trustFile.deleteOnExit();
		System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASS);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		// The default context may already exist in this JVM, so it is replaced as well.
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, tmf.getTrustManagers(), null);
		SSLContext.setDefault(client);
		HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** One connection: requests one after the other; tlsHost is non-null on the TLS socket. */
	private void serve(Socket s, String tlsHost) {
		try (Socket sock = s) {
			sock.setSoTimeout(120 * 1000);
			InputStream in = new java.io.BufferedInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			if (tlsHost == null) {
				in.mark(1);
				int first = in.read();
				in.reset();
				if (first == 5 && !socks(in, out)) {
					return;
				}
			}
			while (running) {
				String line = readLine(in);
				if (line == null) {
					return;
				}
				if (line.isEmpty()) {
					continue;
				}
				String[] parts = line.split(" ");
				if (parts.length < 2) {
					return;
				}
				String method = parts[0].toUpperCase(Locale.ROOT);
				String target = parts[1];
				boolean http10 = parts.length > 2 && parts[2].endsWith("1.0");
				Map<String, String> headers = new LinkedHashMap<>();
				for (String h; (h = readLine(in)) != null && !h.isEmpty();) {
					int c = h.indexOf(':');
					if (c > 0) {
						headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
					}
				}
				if (method.equals("CONNECT")) {
					connect(in, out, target);
					return;
				}
				if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
					out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				}
				byte[] body = readBody(in, headers);
				String scheme = tlsHost != null ? "https" : "http";
				String host = headers.getOrDefault("host", tlsHost == null ? "" : tlsHost);
				String rawPath = target;
				String rawQuery = null;
				if (target.startsWith("http://") || target.startsWith("https://")) {
					int slash = target.indexOf('/', target.indexOf("//") + 2);
					scheme = target.substring(0, target.indexOf(':'));
					host = slash < 0 ? target.substring(target.indexOf("//") + 2) : target.substring(target.indexOf("//") + 2, slash);
					rawPath = slash < 0 ? "/" : target.substring(slash);
				}
				int q = rawPath.indexOf('?');
				if (q >= 0) {
					rawQuery = rawPath.substring(q + 1);
					rawPath = rawPath.substring(0, q);
				}
				int colon = host.indexOf(':');
				if (colon > 0) {
					host = host.substring(0, colon);
				}
				Map<String, String> params = new LinkedHashMap<>();
				parseForm(rawQuery, params);
				String ctype = headers.getOrDefault("content-type", "");
				if (body.length > 0 && (ctype.isEmpty() || ctype.startsWith("application/x-www-form-urlencoded"))
						&& !rawPath.endsWith("/mini.json")) {
					parseForm(new String(body, StandardCharsets.UTF_8), params);
				}
				Reply reply;
				try {
					reply = backend.handle(new Request(method, scheme, host, decode(rawPath), params, body));
				} catch (Exception e) {
					log("failed " + method + " " + host + rawPath + ": " + e);
					e.printStackTrace();
					reply = Reply.json(500, Backend.fail(500, "stand-in error: " + e));
				}
				boolean close = http10 || "close".equalsIgnoreCase(headers.get("connection")) || reply.close;
				StringBuilder head = new StringBuilder();
				head.append("HTTP/1.1 ").append(reply.code).append(reply.code == 200 ? " OK" : " Status").append("\r\n");
				head.append("Content-Type: ").append(reply.type).append("\r\n");
				head.append("Content-Length: ").append(reply.body.length).append("\r\n");
				head.append(close ? "Connection: close\r\n" : "Connection: keep-alive\r\n");
				head.append("\r\n");
				ByteArrayOutputStream all = new ByteArrayOutputStream();
				all.write(head.toString().getBytes(StandardCharsets.UTF_8));
				if (!method.equals("HEAD")) {
					all.write(reply.body);
				}
				out.write(all.toByteArray());
				out.flush();
				if (close) {
					return;
				}
			}
		} catch (IOException e) {
			// the peer went away
		}
	}

	/**
	 * CONNECT: a host ending in ".example" is tunnelled to this stand-in's own TLS socket (so any
	 * JSSE provider works, Conscrypt under Robolectric included); any other host to itself.
	 */
	private void connect(InputStream in, OutputStream out, String target) throws IOException {
		int colon = target.lastIndexOf(':');
		String host = colon > 0 ? target.substring(0, colon) : target;
		int port = colon > 0 ? Integer.parseInt(target.substring(colon + 1)) : 443;
		if (host.toLowerCase(Locale.ROOT).endsWith(".example")) {
			tunnel(in, out, "127.0.0.1", tlsServer.getLocalPort(), CONNECT_OK, CONNECT_FAIL);
		} else {
			tunnel(in, out, host, port, CONNECT_OK, CONNECT_FAIL);
		}
	}

	private static final byte[] CONNECT_OK = "HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
	private static final byte[] CONNECT_FAIL = "HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
	private static final byte[] SOCKS_OK = { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 };
	private static final byte[] SOCKS_FAIL = { 5, 5, 0, 1, 0, 0, 0, 0, 0, 0 };

	/** The bytes of a CONNECT (or SOCKS connect) are passed through both ways, never via a proxy. */
	private void tunnel(InputStream in, OutputStream out, String host, int port, byte[] ok, byte[] failed) throws IOException {
		try (Socket remote = new Socket(Proxy.NO_PROXY)) {
			remote.connect(new InetSocketAddress(host, port), 30 * 1000);
			out.write(ok);
			out.flush();
			pool.execute(() -> {
				try {
					in.transferTo(remote.getOutputStream());
				} catch (IOException ignored) {
				}
			});
			remote.getInputStream().transferTo(out);
		} catch (IOException e) {
			out.write(failed);
		}
	}

	/**
	 * A SOCKS5 connect (java.net.Socket follows socksProxyHost, which start() sets, so the app's
	 * raw-socket upload to media.server.example:80 arrives here). True when the connection is to
	 * be served here as plain HTTP; otherwise it has been tunnelled or refused.
	 */
	private boolean socks(InputStream in, OutputStream out) throws IOException {
		in.read();
		in.readNBytes(in.read());
		out.write(new byte[] { 5, 0 });
		out.flush();
		byte[] req = in.readNBytes(4);
		String host;
		if (req[3] == 1) {
			host = InetAddress.getByAddress(in.readNBytes(4)).getHostAddress();
		} else if (req[3] == 4) {
			host = InetAddress.getByAddress(in.readNBytes(16)).getHostAddress();
		} else {
			host = new String(in.readNBytes(in.read()), StandardCharsets.ISO_8859_1);
		}
		int port = (in.read() << 8) | in.read();
		if (req[1] != 1) {
			out.write(SOCKS_FAIL);
			return false;
		}
		boolean local = host.toLowerCase(Locale.ROOT).endsWith(".example");
		if (local && port != 443) {
			out.write(SOCKS_OK);
			out.flush();
			return true;
		}
		tunnel(in, out, local ? "127.0.0.1" : host, local ? tlsServer.getLocalPort() : port, SOCKS_OK, SOCKS_FAIL);
		return false;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				b.write(c);
			}
		}
		if (c == -1 && b.size() == 0) {
			return null;
		}
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (String size; (size = readLine(in)) != null;) {
				int semi = size.indexOf(';');
				int n = Integer.parseInt((semi >= 0 ? size.substring(0, semi) : size).trim(), 16);
				if (n == 0) {
					while (true) {
						String trailer = readLine(in);
						if (trailer == null || trailer.isEmpty()) {
							break;
						}
					}
					break;
				}
				b.write(in.readNBytes(n));
				readLine(in);
			}
			return b.toByteArray();
		}
		String len = headers.get("content-length");
		if (len == null) {
			return new byte[0];
		}
		return in.readNBytes(Integer.parseInt(len.trim()));
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			into.put(k, v);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** One parsed request. */
	static final class Request {
		final String method;
		final String scheme;
		final String host;
		final String path;
		final Map<String, String> params;
		final byte[] body;

		Request(String method, String scheme, String host, String path, Map<String, String> params, byte[] body) {
			this.method = method;
			this.scheme = scheme;
			this.host = host;
			this.path = path;
			this.params = params;
			this.body = body;
		}

		String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		long l(String key, long def) {
			try {
				return Long.parseLong(p(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		int i(String key, int def) {
			return (int) l(key, def);
		}
	}

	/** One answer. */
	static final class Reply {
		final int code;
		final String type;
		final byte[] body;
		boolean close;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		static Reply json(int code, Object json) {
			return new Reply(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
		}
	}
}
