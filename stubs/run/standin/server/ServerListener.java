/*
 * Part of the server stand-in (see StubServer): starts it once, before any test runs and before
 * Robolectric creates the app's Application, so that the app reads the proxy settings at start
 * as it does on the handset. Surefire names it as a JUnit listener.
 */
package standin.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class ServerListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		StubServer.start();
	}
}
