package draronix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the app as a user does under Robolectric: start MainActivity, let the splash pass, find the
 * current scene, tap and drag, wait for the network. Shared by the tests and the start example.
 */
public class AppRun {

	public ActivityController<MainActivity> controller;
	public MainActivity activity;

	/** Robolectric's MediaPlayer knows no media until it is told a duration (the host's part). */
	public static void mediaOn() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private static final String ROOT = alipay.PayTools.DOWNLOAD_SERVER_ROOT, API = network.CzAsyncHttpGet.CzApiURL;

	/** Starts the maker's server stand-in (stubserver.MakerServer) and points the app's addresses at it. */
	public static String serverOn() throws java.io.IOException {
		String base = stubserver.MakerServer.start();
		alipay.PayTools.DOWNLOAD_SERVER_ROOT = base;
		network.CzAsyncHttpGet.CzApiURL = base + "api.php?";
		return base;
	}

	/** Stops the stand-in and gives the app its own addresses back. */
	public static void serverOff() {
		stubserver.MakerServer.stop();
		alipay.PayTools.DOWNLOAD_SERVER_ROOT = ROOT;
		network.CzAsyncHttpGet.CzApiURL = API;
	}

	/** Starts MainActivity and lets the splash pass; skipGuide marks the first-run guide as seen. */
	public static AppRun start(boolean skipGuide) {
		mediaOn();
		// MainActivity asks the server at once (update check): a run never reaches the code's own address
		if (alipay.PayTools.DOWNLOAD_SERVER_ROOT.equals(ROOT)) {
			try {
				serverOn();
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		}
		if (skipGuide) {
			prefs().edit().putString("DM_FIRST_PLAY", "1").commit();
		}
		AppRun run = new AppRun();
		run.controller = Robolectric.buildActivity(MainActivity.class).setup();
		run.activity = run.controller.get();
		idleFor(GameStart.SHOW_TIME + 100);
		return run;
	}

	public static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("gameDatas", Context.MODE_PRIVATE);
	}

	public static swkdApp app() {
		return (swkdApp) RuntimeEnvironment.getApplication();
	}

	/** The scene MainActivity shows now (the one child of its base layout). */
	public swkdBaseLayout scene() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		ViewGroup base = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		return (swkdBaseLayout) base.getChildAt(base.getChildCount() - 1);
	}

	/** The first direct child of the current scene with that id (tag), or null. */
	public View view(int id) {
		return scene().getChildByTag(id);
	}

	/** Taps a button or picture with its click listener, then runs what the tap posted. */
	public void click(int id) {
		view(id).performClick();
		idle();
	}

	/** Sends a touch event to the scene at screen point x,y. */
	public void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		scene().dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	/** A finger that goes down at one point, moves to another and lifts there. */
	public void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/** Centre of a view in screen (scene) coordinates. */
	public static float[] centre(View v) {
		return new float[] { v.getLeft() + v.getWidth() / 2f, v.getTop() + v.getHeight() / 2f };
	}

	/** The home key as the system reports it. */
	public void homeKey() {
		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits up to 10 s for work on other threads (network), running the main looper meanwhile. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	/** Draws the window into a 1024x768 PNG (needs @GraphicsMode(NATIVE) on the test class). */
	public void screenshot(String path) throws IOException {
		View d = activity.getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(bm));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
