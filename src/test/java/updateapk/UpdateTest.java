/*
 * Checks the app's update check against the local server. When the served versioncode equals the
 * app's, no dialog appears at start, so the first dialog after clicking tag 4 is the purchase one.
 * After setUpdateVersion(2), a fresh start shows the new-version dialog, whose positive button
 * opens an ACTION_VIEW intent on the server's apk address.
 */
package updateapk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import draronix.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.MakerServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@After
	public void off() {
		// Runs after every test, failed or not, so the next serverOn() starts a fresh server.
		AppRun.serverOff();
	}

	@Test
	public void newerServerVersionOffersTheDownloadAndAnEqualOneNothing() throws Exception {
		// equal version: nothing at start; the next dialog a user sees is the purchase one
		AppRun.serverOn();
		AppRun run = AppRun.start(true);
		run.click(4);
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Exactly one dialog shown proves no update dialog appeared before the purchase one.
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		assertEquals("购买课程", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		MakerServer.setUpdateVersion(2);
		run = AppRun.start(true);
		AppRun.waitFor(() -> "发现新版本".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		Intent open = shadowOf(run.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getDataString().endsWith("/swkd3mi.apk"));
	}
}
