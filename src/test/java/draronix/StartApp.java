package draronix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does (not part of the test run): `mvn test -Dtest=StartApp`.
 * The server stand-in runs on 127.0.0.1 and the app's addresses point at it; MainActivity
 * starts, the splash passes, and the screen is written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("server: " + AppRun.serverOn());
		AppRun run = AppRun.start(false);
		run.screenshot("target/start.png");
		System.out.println("screen: target/start.png, showing " + run.scene().getClass().getSimpleName());
		AppRun.serverOff();
	}
}
