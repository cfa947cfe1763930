/*
 * Runs package 1's lesson list, lesson screens and new-words screen in Robolectric. Before each
 * test, a ShadowMediaPlayer create listener records every player the screens make, then the app
 * starts and book 1 opens. Tests click tags, advance time with AppRun.idleFor, and check the scene
 * class, the indices held in g_iniInfos, which sound was started, and pixels drawn to bitmaps. The
 * last test checks that package 1's data tables match the resources and the layout rules the
 * screens rely on.
 */
package draronix;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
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
import org.robolectric.shadows.util.DataSource;

/** Package 1's lesson list, lesson screens and new-words screen, tapped as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessonTest {

	/**
	 * Filled in creation order by the listener, so the last entry is the newest player.
	 */
	private final List<ShadowMediaPlayer> played = new ArrayList<>();
	private AppRun run;

	@Before
	public void openBookOne() {
		// The listener is set before start, so players made during start-up are recorded too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
		run = AppRun.start(true);
		run.click(3);
	}

	private int raw(String name) {
		// Gives 0 for an unknown name, so assertPlayed then fails on the resource id.
		return run.activity.getResources().getIdentifier(name, "raw", run.activity.getPackageName());
	}

	/** The sound the screen created last was that raw resource and has been started. */
	private void assertPlayed(String name) {
		ShadowMediaPlayer last = played.get(played.size() - 1);
		assertEquals(name, raw(name), last.getSourceResId());
		// Either state passes, so a short clip that has already finished during the idle time
		// still counts.
		assertTrue(name + " " + last.getState(), last.getState() == ShadowMediaPlayer.State.STARTED
				|| last.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
	}

	/** Alpha of the view's pixel at a screen point after drawing the view as the screen does. */
	private static int alphaAt(View v, int x, int y) {
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		// The screen point is made local by subtracting left and top, and must fall inside the
		// view or getPixel throws; >>> 24 gives the unsigned alpha, so 0x80FFFFFF gives 128.
		return bm.getPixel(x - v.getLeft(), y - v.getTop()) >>> 24;
	}

	/** Taps an arrow (500 back, 501 next) and lets its 500 ms fade end. */
	private void arrow(int tag) {
		run.click(tag);
		Canvas c = new Canvas(Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888));
		// A view animation advances only while the view is drawn, so one draw starts the fade and
		// a second draw after 550 ms, longer than the 500 ms fade, finishes it.
		run.scene().draw(c);
		AppRun.idleFor(550);
		run.scene().draw(c);
		AppRun.idle();
	}

	/** Draws the GIF as the screen would until it has played once (its clock is real time). */
	private static void playGif(GifView gif) {
		// At most 40 rounds of 50 ms, about 2 s of real time; each round draws the GIF so it can
		// advance its frames.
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
		// The 50 starting stars are held both in memory and in prefs.
		assertEquals(50, AppRun.app().g_iniInfos.starnum);
		assertEquals("50", AppRun.prefs().getString("Game_Star", ""));
		// Tag 11 opens the test with lessonindex 0; tag 1 there goes back, and tag 13 leads home.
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
		// The back arrow on the first word returns to the lesson list.
		assertTrue("back from the first word", run.scene() instanceof swkdStart);
		run.click(1);
		for (int w = 1; w <= 5; w++) {
			assertEquals(w, data.wordindex);
			AppRun.idleFor(600);
			// wordindex is 1-based and sound names are 0-based, so word 3 plays hz_zv2_1.
			assertPlayed("hz_zv" + (w - 1) + "_1");
			GifView gif = (GifView) run.view(10);
			// Full alpha at the screen centre shows that the GIF drew an opaque pixel there.
			assertEquals("stroke-order GIF drawn", 255, alphaAt(gif, 512, 384));
			if (w == 1) {
				// the write button while the GIF still plays starts it again; it is not yet played
				run.click(5);
				alphaAt(gif, 512, 384);
				AppRun.idle();
				assertFalse("replay consumed by the draw", gif.isreplay);
				assertFalse("playing again", gif.isplayfinsh);
				playGif(gif);
				// finger writing on the board over the GIF (the screen's last view), erase, rewrite
				ImageView board = (ImageView) run.scene().getChildAt(run.scene().getChildCount() - 1);
				Bitmap ink = ((BitmapDrawable) board.getDrawable()).getBitmap();
				// A point 10 px below the stroke's line, turned into the board bitmap's
				// coordinates.
				int x = 500 - board.getLeft(), y = 310 - board.getTop();
				run.drag(400, 300, 600, 300);
				assertTrue("ink", (ink.getPixel(x, y) >>> 24) > 0);
				// Tag 4 clears the ink.
				run.click(4);
				assertEquals("erased", 0, ink.getPixel(x, y) >>> 24);
				run.drag(400, 300, 600, 300);
				// Tag 5 also clears the ink and sets isreplay.
				run.click(5);
				assertEquals("rewrite clears", 0, ink.getPixel(x, y) >>> 24);
				assertTrue(gif.isreplay);
				playGif(gif);
				// Tag 2 plays the first word's sound again.
				run.click(2);
				assertPlayed("hz_zv0_1");
			}
			// After the fifth word, the next arrow leads to the first phrase.
			arrow(501);
		}
		// the last phrase's and the last sentence's sounds can't be read: no player, the play button does nothing
		for (String name : new String[] { "hz_cv2_1", "hz_jv1_1" }) {
			// Registering a failure for a resource's data source makes a player built from it
			// throw; this is done before those screens open.
			ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://"
					+ run.activity.getPackageName() + "/" + raw(name)), new java.io.IOException(name));
		}
		for (int p = 1; p <= 3; p++) {
			assertTrue(run.scene() instanceof swkdPhrase);
			assertEquals(p, data.phraseindex);
			assertNotNull("phrase picture", run.view(100));
			assertNotNull("its two characters", run.view(102));
			AppRun.idleFor(600);
			// For the last phrase no player is made, so assertPlayed would see the previous one;
			// the test only checks that tapping play goes through.
			if (p < 3) {
				assertPlayed("hz_cv" + (p - 1) + "_1");
			} else {
				run.click(2);
			}
			arrow(501);
		}
		for (int s = 1; s <= 2; s++) {
			assertTrue(run.scene() instanceof swkdSentence);
			assertEquals(s, data.sentenceindex);
			assertNotNull("its first character", run.view(100));
			AppRun.idleFor(600);
			if (s < 2) {
				assertPlayed("hz_jv" + (s - 1) + "_1");
			} else {
				run.click(2);
			}
			arrow(501);
		}
		// The next arrow on the last sentence opens the lesson's test.
		assertTrue(run.scene() instanceof swkdSoundTest);
	}

	@Test
	public void newWordsTapPlaysThatWord() {
		run.click(12);
		assertTrue(run.scene() instanceof swkdAllWord);
		for (int i = 0; i < 50; i++) {
			// Word buttons carry tags 801 to 850, and tag 801 + i plays hz_zv{i}_1.
			assertNotNull("word" + (701 + i), run.view(801 + i));
		}
		run.click(801 + 7);
		assertPlayed("hz_zv7_1");
		run.click(801 + 49);
		assertPlayed("hz_zv49_1");
		run.click(1);
		assertTrue(run.scene() instanceof swkdStart);
	}

	private void res(String name, String type) {
		assertNotEquals(type + " " + name, 0,
				run.activity.getResources().getIdentifier(name, type, run.activity.getPackageName()));
	}

	/** Every character a screen shows (blanks aside) has a wordpic row. */
	private static void shown(swkStructs d, String text) {
		// Blank marks are removed and the rest is split into single characters, each of which
		// needs a wordpic row.
		for (String c : text.replaceAll("[*%&]", "").split("")) {
			assertNotNull(text + ": " + c, d.getwordpic(c));
		}
	}

	@Test
	public void packageOneDataKeepsTheScreensRules() {
		swkStructs d = AppRun.app().g_iniInfos;
		assertEquals(50, d.hz_word.size());
		for (int n = 0; n < 50; n++) {
			struct_word w = d.hz_word.get(n);
			// Words go five per lesson in order: entry 12 is lesson 3, word 3.
			assertEquals(w.word, n / 5 + 1, w.lindex);
			assertEquals(w.word, n % 5 + 1, w.sindex);
			shown(d, w.word);
			res(w.redname, "raw");
			res(w.soundname, "raw");
			res(w.pyname, "drawable");
			res("word" + (701 + n), "drawable");
		}
		for (struct_wordpic p : d.hz_wordpic) {
			res(p.pic, "drawable");
			res(p.pic1, "drawable");
			res(p.sound, "raw");
		}
		// Eleven icons: ten lessons plus the test.
		for (int n = 1; n <= 11; n++) {
			res("hz_front" + n, "drawable");
			res("hz_next" + n, "drawable");
			res(n <= 10 ? "hz_icon_l" + n + "_1" : "hz_icon_test_1", "drawable");
		}
		res("hz_main_word_1", "drawable");
		// Indexed by lesson number 1 to 10; index 0 is unused.
		int[] pnum = new int[11], snum = new int[11], ptypes = new int[11], stypes = new int[11];
		for (struct_phrase p : d.hz_phrase) {
			shown(d, p.phrase);
			res(p.soundname, "raw");
			res(p.picname, "drawable");
			// Within each lesson, sindex must count 1, 2, 3 in list order.
			assertEquals(p.phrase, ++pnum[p.lindex], p.sindex);
		}
		for (struct_sentence s : d.hz_sentence) {
			shown(d, s.sentence);
			res(s.soundname, "raw");
			assertEquals(s.sentence, ++snum[s.lindex], s.sindex);
			// The four segment lengths must add up to the sentence's length.
			assertEquals(s.sentence, s.sentence.length(), s.s_end1 + s.s_end2 + s.s_end3 + s.s_end4);
			// No gaps between segments: ends 3,2,0,0 pass, 3,0,2,0 fail.
			assertTrue(s.sentence, s.s_end1 > 0 && (s.s_end2 > 0 || s.s_end3 + s.s_end4 == 0) && (s.s_end3 > 0 || s.s_end4 == 0));
		}
		int bigtype = 0;
		for (struct_ptest t : d.hz_ptest) {
			shown(d, t.phrase);
			// At most four characters, with exactly one '*'.
			assertTrue(t.phrase, t.phrase.length() <= 4 && t.phrase.replace("*", "").length() == t.phrase.length() - 1);
			assertNotNull(d.hz_wordpic.get(Integer.parseInt(t.right)));
			String[] wrong = t.wrong.split(",");
			assertTrue(t.phrase, wrong.length != 2);
			for (String i : wrong) {
				assertNotNull(d.hz_wordpic.get(Integer.parseInt(i)));
			}
			// bigtype never falls and rises by at most 1 from one entry to the next.
			assertTrue(t.phrase, t.bigtype == bigtype || t.bigtype == bigtype + 1);
			bigtype = t.bigtype;
			ptypes[t.lessonindex] = Math.max(ptypes[t.lessonindex], t.type);
		}
		// The sentence tests continue the bigtype sequence from the last phrase test, not from 0.
		int phraseBig = bigtype;
		for (struct_stest t : d.hz_stest) {
			shown(d, t.sentence);
			String blanks = t.sentence.replaceAll("[^*%&]", "");
			// The blank mark gives the characters per blank: * is 1, % is 2, & is 3.
			int words = "*%&".indexOf(blanks.charAt(0)) + 1;
			// All blanks use the same mark, and there are at most three.
			assertTrue(t.sentence, blanks.replace(blanks.substring(0, 1), "").isEmpty());
			assertTrue(t.sentence, t.num == blanks.length() && t.num <= 3);
			String[] right = t.right.split(","), wrong = t.wrong.split(",");
			assertEquals(t.sentence, t.num, right.length);
			// num 1 needs at least 4 wrong answers, num 2 at least 2, num 3 at least 1.
			assertTrue(t.sentence, wrong.length >= Math.max(1, 2 * (3 - t.num)));
			for (String answer : (t.right + "," + t.wrong).split(",")) {
				String[] idx = answer.split("%");
				// Each answer lists one wordpic index per character of the blank, joined by %.
				assertEquals(t.sentence + ": " + answer, words, idx.length);
				for (String i : idx) {
					assertNotNull(d.hz_wordpic.get(Integer.parseInt(i)));
				}
			}
			assertTrue(t.sentence, t.bigtype == bigtype || t.bigtype == bigtype + 1);
			bigtype = t.bigtype;
			stypes[t.lessonindex] = Math.max(stypes[t.lessonindex], t.type);
		}
		assertTrue(bigtype >= 5 && phraseBig >= 1);
		for (int l = 1; l <= 10; l++) {
			// Each lesson needs phrases and sentences, and its highest phrase-test and
			// sentence-test types must add up to at least 5.
			assertTrue("lesson " + l, pnum[l] > 0 && snum[l] > 0 && ptypes[l] + stypes[l] >= 5);
		}
	}
}
