package draronix;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashPassesToHomePage() {
		AppRun run = AppRun.start(true);
		assertTrue(run.scene() instanceof swkdHomePage);
	}
}
