/*
 * A plain stand-in for a phone, not part of the app and not a test: it runs the app under
 * Robolectric (the "phone") and lets a person or a script use it from standard input.
 *
 * main starts the server stand-in (standin.server.StubServer, which also points the JVM's proxy
 * and trust settings at itself) and then runs HandsetSession through JUnit's runner API, so
 * Robolectric reads the same robolectric.properties and resources as the tests. The session
 * launches the manifest's launcher activity and reads one command a line (see Phone).
 */
package standin.phone;

import java.lang.reflect.InvocationTargetException;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Handset {

	private static final String SERVER = "standin.server.StubServer";

	public static void main(String[] args) throws Exception {
		startServer();
		Result result = new JUnitCore().run(Request.method(HandsetSession.class, "session"));
		for (Failure failure : result.getFailures()) {
			System.err.println("handset: the session stopped: " + failure.getTrace());
		}
		System.out.flush();
		// The app leaves threads running (services, executors); the phone is switched off here.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Starts the server stand-in before Robolectric creates the app's Application, so the proxy
	 * properties are set when the app first reads them. It runs in the plain JVM, outside
	 * Robolectric's sandbox. Named by reflection: the phone builds without it.
	 */
	private static void startServer() throws Exception {
		Class<?> server;
		try {
			server = Class.forName(SERVER);
		} catch (ClassNotFoundException e) {
			System.err.println("handset: no " + SERVER + " on the class path; the app's requests go nowhere");
			return;
		}
		try {
			server.getMethod("start").invoke(null);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("the server stand-in did not start", e.getCause());
		}
	}
}
