/*
 * A plain stand-in for a phone (see Handset): the one "test" that Handset runs through JUnit, so
 * that the app runs inside Robolectric with the project's robolectric.properties. It is not one of
 * the project's tests (its name does not match surefire's test patterns) and asserts nothing.
 */
package standin.phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandsetSession {

	@Test
	public void session() throws Exception {
		new Phone(System.in, System.out).run();
	}
}
