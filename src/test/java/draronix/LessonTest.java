package draronix;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Package 1's lesson list, lesson screens and new-words screen, tapped as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessonTest {

	private final List<ShadowMediaPlayer> played = new ArrayList<>();
	private AppRun run;

	@Before
	public void openBookOne() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
		run = AppRun.start(true);
		run.click(3);
	}

	private int raw(String name) {
		return run.activity.getResources().getIdentifier(name, "raw", run.activity.getPackageName());
	}

	/** The sound the screen created last was that raw resource and has been started. */
	private void assertPlayed(String name) {
		ShadowMediaPlayer last = played.get(played.size() - 1);
		assertEquals(name, raw(name), last.getSourceResId());
		assertTrue(name + " " + last.getState(), last.getState() == ShadowMediaPlayer.State.STARTED
				|| last.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
	}

	/** Alpha of the view's pixel at a screen point after drawing the view as the screen does. */
	private static int alphaAt(View v, int x, int y) {
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		return bm.getPixel(x - v.getLeft(), y - v.getTop()) >>> 24;
	}

	/** Taps an arrow (500 back, 501 next) and lets its 500 ms fade end. */
	private void arrow(int tag) {
		long t0 = System.currentTimeMillis();
		run.click(tag);
		System.out.println("TIME click " + (System.currentTimeMillis() - t0));
		Canvas c = new Canvas(Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888));
		run.scene().draw(c);
		AppRun.idleFor(550);
		System.out.println("TIME d1 " + (System.currentTimeMillis() - t0));
		run.scene().draw(c);
		System.out.println("TIME d2 " + (System.currentTimeMillis() - t0));
		AppRun.idle();
	}

	/** Draws the GIF as the screen would until it has played once (its clock is real time). */
	private static void playGif(GifView gif) {
		for (int i = 0; i < 40 && !gif.isplayfinsh; i++) {
			alphaAt(gif, 512, 384);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			AppRun.idle();
		}
		assertTrue("GIF played", gif.isplayfinsh);
	}

	@Test
	public void bookOneShowsLessonList() {
		assertTrue(run.scene() instanceof swkdStart);
		for (int tag = 1; tag <= 13; tag++) {
			assertNotNull("tag " + tag, run.view(tag));
		}
		assertEquals(50, AppRun.app().g_iniInfos.starnum);
		assertEquals("50", AppRun.prefs().getString("Game_Star", ""));
		run.click(11);
		assertTrue(run.scene() instanceof swkdSoundTest);
		assertEquals(0, AppRun.app().g_iniInfos.lessonindex);
		run.click(1);
		assertTrue(run.scene() instanceof swkdStart);
		run.click(13);
		assertTrue(run.scene() instanceof swkdHomePage);
	}

	@Test
	public void lessonOneWordsPhrasesSentencesThenTest() {
		swkStructs data = AppRun.app().g_iniInfos;
		run.click(1);
		assertTrue(run.scene() instanceof swkdWord);
		arrow(500);
		assertTrue("back from the first word", run.scene() instanceof swkdStart);
		run.click(1);
		for (int w = 1; w <= 5; w++) {
			assertEquals(w, data.wordindex);
			AppRun.idleFor(600);
			assertPlayed("hz_zv" + (w - 1) + "_1");
			GifView gif = (GifView) run.view(10);
			assertEquals("stroke-order GIF drawn", 255, alphaAt(gif, 512, 384));
			if (w == 1) {
				playGif(gif);
				// finger writing on the board over the GIF (the screen's last view), erase, rewrite
				ImageView board = (ImageView) run.scene().getChildAt(run.scene().getChildCount() - 1);
				Bitmap ink = ((BitmapDrawable) board.getDrawable()).getBitmap();
				int x = 500 - board.getLeft(), y = 310 - board.getTop();
				run.drag(400, 300, 600, 300);
				assertTrue("ink", (ink.getPixel(x, y) >>> 24) > 0);
				run.click(4);
				assertEquals("erased", 0, ink.getPixel(x, y) >>> 24);
				run.drag(400, 300, 600, 300);
				run.click(5);
				assertEquals("rewrite clears", 0, ink.getPixel(x, y) >>> 24);
				assertFalse(gif.isplayfinsh);
				alphaAt(gif, 512, 384);
				assertFalse("replay consumed by the draw", gif.isreplay);
				playGif(gif);
				run.click(2);
				assertPlayed("hz_zv0_1");
			}
			arrow(501);
		}
		for (int p = 1; p <= 3; p++) {
			assertTrue(run.scene() instanceof swkdPhrase);
			assertEquals(p, data.phraseindex);
			assertNotNull("phrase picture", run.view(100));
			assertNotNull("its two characters", run.view(102));
			AppRun.idleFor(600);
			assertPlayed("hz_cv" + (p - 1) + "_1");
			arrow(501);
		}
		for (int s = 1; s <= 2; s++) {
			assertTrue(run.scene() instanceof swkdSentence);
			assertEquals(s, data.sentenceindex);
			AppRun.idleFor(600);
			assertPlayed("hz_jv" + (s - 1) + "_1");
			arrow(501);
		}
		assertTrue(run.scene() instanceof swkdSoundTest);
	}

	@Test
	public void newWordsTapPlaysThatWord() {
		run.click(12);
		assertTrue(run.scene() instanceof swkdAllWord);
		for (int i = 0; i < 50; i++) {
			assertNotNull("word" + (701 + i), run.view(801 + i));
		}
		run.click(801 + 7);
		assertPlayed("hz_zv7_1");
		run.click(801 + 49);
		assertPlayed("hz_zv49_1");
		run.click(1);
		assertTrue(run.scene() instanceof swkdStart);
	}
}
