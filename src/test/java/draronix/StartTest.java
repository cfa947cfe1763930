/*
 * Robolectric tests of the app's start: the splash hands over to the home page, the first-run
 * guide, message 1004's sounds, the home and back keys. The class-wide @Config installs
 * StreamSoundPool in place of Robolectric's SoundPool shadow, so each played sound gets a stream
 * id distinct from its sound id, and every stop() is recorded. The helpers reach private fields by
 * reflection, so they depend on those field names staying as they are.
 */
package draronix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.cheerz.swkd3mi.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.StreamSoundPool.class)
public class StartTest {

	/** SoundPool whose play() answers a stream id unlike any sound id, and which records stop(). */
	@Implements(SoundPool.class)
	public static class StreamSoundPool extends ShadowSoundPool {
		/**
		 * Static, so it is shared by every test in the class; a test that asserts on it must clear
		 * it first, as the home-key test does.
		 */
		static final List<Integer> stopped = new ArrayList<>();
		/**
		 * The stream id most recently handed out by _play, read by tests that need the id a later
		 * stop() should receive.
		 */
		static int lastStream;

		/**
		 * With minSdk = 34, this override applies only on API 34 and up; on older SDK levels the
		 * inherited shadow's play is used instead.
		 */
		@Implementation(minSdk = 34)
		protected int _play(int soundID, float left, float right, int priority, int loop, float rate, int playerIId) {
			super._play(soundID, left, right, priority, loop, rate, playerIId);
			// The playback is still recorded by super, but the answer is offset: sound id 7
			// becomes stream 507, so stopping a sound id in place of its stream id fails the test.
			return lastStream = 500 + soundID;
		}

		@Implementation
		protected void stop(int streamID) {
			// No call to super: the stop is only recorded, for comparison against lastStream.
			stopped.add(streamID);
		}
	}

	private static ShadowSoundPool sounds(AppRun run) {
		// The field name must match the activity's field exactly as spelled.
		return shadowOf((SoundPool) ReflectionHelpers.getField(run.activity, "mianSoundPool"));
	}

	private static MediaPlayer music(AppRun run) {
		// Reads the music player of whichever scene is current at the time of the call.
		return ReflectionHelpers.getField(run.scene(), "bgmPlayer");
	}

	@Test
	public void startShowsTheHomePageWithTitleSoundAndMusic() {
		AppRun.mediaOn();
		AppRun run = new AppRun();
		// The activity is built directly so the splash scene can be checked before any idling
		// moves it on.
		run.controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
		run.activity = run.controller.get();
		assertTrue(run.scene() instanceof GameStart);
		// The 100 ms beyond SHOW_TIME is a margin so the hand-over to the home page has run.
		AppRun.idleFor(GameStart.SHOW_TIME + 100);

		assertTrue(run.scene() instanceof swkdHomePage);
		for (int tag : new int[] { 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 16, 17 }) {
			assertEquals(View.VISIBLE, run.view(tag).getVisibility());
		}
		// Exactly one playback: the title sound must not be repeated during the start.
		assertEquals(1, sounds(run).getResourcePlaybacks(R.raw.hz_title).size());
		assertTrue(music(run).isPlaying());
	}

	@Test
	public void firstRunGuideHasThreePagesAndTheBulbOpensItAgain() {
		AppRun run = AppRun.start(false);
		// The guide is the scene's last child, added over the home page.
		ViewGroup guide = (ViewGroup) run.scene().getChildAt(run.scene().getChildCount() - 1);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.findViewById(3).performClick();
		guide.findViewById(4).performClick();
		// After pages 3 and 4 are clicked through, the guide holds a single child.
		assertEquals(1, guide.getChildCount());
		// Touching at (950, 380) closes the guide and stores DM_FIRST_PLAY as "1".
		run.touch(MotionEvent.ACTION_DOWN, 950, 380);
		assertEquals(View.INVISIBLE, guide.getVisibility());
		assertEquals("1", AppRun.prefs().getString("DM_FIRST_PLAY", ""));

		run.click(17);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// Reopening rebuilds the first page, so view 3 exists again.
		assertNotNull(guide.findViewById(3));
	}

	@Test
	public void message1004PlaysTheSlotItNames() {
		AppRun run = AppRun.start(true);
		// Argument 10 must play hz_test_bad_1 and no good sound; argument 13 plays hz_lesson_1.
		swkdTools.sendMsg(run.scene().avContextHandler, 1004, 10, 0);
		assertTrue(sounds(run).wasResourcePlayed(R.raw.hz_test_bad_1));
		assertFalse(sounds(run).wasResourcePlayed(R.raw.hz_test_good1_1));
		swkdTools.sendMsg(run.scene().avContextHandler, 1004, 13, 0);
		assertTrue(sounds(run).wasResourcePlayed(R.raw.hz_lesson_1));
	}

	@Test
	public void homeKeyPausesTheSceneAndStopsTheSoundComingBackResumes() {
		StreamSoundPool.stopped.clear();
		AppRun run = AppRun.start(true);
		swkdTools.sendMsg(run.scene().avContextHandler, 1004, 13, 0);
		int stream = StreamSoundPool.lastStream;

		run.homeKey();
		run.controller.pause().stop();
		// List equality demands exactly one stop(), and it must use the stream id rather than the
		// sound id.
		assertEquals(List.of(stream), StreamSoundPool.stopped);
		assertFalse(music(run).isPlaying());

		run.controller.restart().resume();
		assertTrue(music(run).isPlaying());

		// After destroy, the home-key receiver must not remain registered with the application.
		run.controller.pause().stop().destroy();
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(run.activity.getApplication()).getRegisteredReceivers()) {
			assertFalse("home-key receiver left registered", w.broadcastReceiver instanceof MainActivity.HomeKeyEventBroadCastReceiver);
		}
	}

	@Test
	public void backKeyAsksBeforeQuittingAndCancelKeepsTheApp() {
		AppRun run = AppRun.start(true);
		run.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's message must match this text exactly.
		assertEquals("确定要退出吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.idle();
		// The negative button dismisses the dialog without finishing the activity, and the home
		// page stays current.
		assertFalse(dialog.isShowing());
		assertFalse(run.activity.isFinishing());
		assertTrue(run.scene() instanceof swkdHomePage);
	}
}
