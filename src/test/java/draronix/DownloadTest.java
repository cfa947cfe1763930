package draronix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import alipay.PayTools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Books 4-8 (packages 2-6) once bought: the download, and a downloaded package's lessons. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private final List<ShadowMediaPlayer> played = new ArrayList<>();
	private AppRun run;

	@Before
	public void boughtBooks() throws Exception {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
		AppRun.serverOn();
		run = AppRun.start(true);
		PayTools.writeAllBuyRecord(run.activity);
	}

	@After
	public void off() {
		AppRun.serverOff();
	}

	private static String pack(String file) {
		return CzDownLoadManager.getSaveDir() + "hz_2_w/" + file;
	}

	private static ShadowBitmap pic(View v) {
		return shadowOf(((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap());
	}

	/** The file a picture was read from (null for the app's own resources). */
	private static String file(View v) {
		return pic(v).getCreatedFromPath();
	}

	/** The sound created last is that downloaded file and has been started. */
	private void assertPlayed(String path) {
		ShadowMediaPlayer last = played.get(played.size() - 1);
		assertEquals(DataSource.toDataSource(path), last.getDataSource());
		assertTrue(path, new File(path).length() > 0);
		assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
	}

	/** Runs the main thread one task at a time (the download reports from its own thread) until done. */
	private static void step(BooleanSupplier done) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (main.isIdle()) {
				LockSupport.parkNanos(5000000);
			} else {
				main.runOneTask();
			}
		}
	}

	private void tapAt(View v) {
		float[] c = AppRun.centre(v);
		run.touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		run.touch(MotionEvent.ACTION_UP, c[0], c[1]);
	}

	/** Book 4, "是": runs only that click, so the download has just started; returns the progress bar. */
	private czProgress startDownload() {
		run.click(4);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("是否下载该课程"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask();
		for (int i = 0; i < run.scene().getChildCount(); i++) {
			if (run.scene().getChildAt(i) instanceof czProgress) {
				return (czProgress) run.scene().getChildAt(i);
			}
		}
		throw new AssertionError("no progress bar");
	}

	private void downloadBookFour() {
		czProgress bar = startDownload();
		AppRun.waitFor(() -> bar.getVisibility() != View.VISIBLE);
	}

	@Test
	public void bookFourAsksThenDownloadsWithAMovingBarAndOpens() {
		run.click(4);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("是否下载该课程"));
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.idle();
		assertFalse(ask.isShowing());
		assertEquals("still locked", View.VISIBLE, run.view(24).getVisibility());
		assertFalse(new File(pack("")).exists());

		czProgress bar = startDownload();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(0, bar.m_nProgress);
		step(() -> bar.m_nProgress > 0);
		assertEquals("the bar moves while it shows", View.VISIBLE, bar.getVisibility());
		tapAt(run.view(3));
		assertTrue("book 1 does not react during the download", run.scene() instanceof swkdHomePage);
		AppRun.waitFor(() -> bar.getVisibility() != View.VISIBLE);

		assertEquals(View.INVISIBLE, run.view(24).getVisibility());
		View cover = run.view(4);
		assertEquals("the bought cover", 2130837506, pic(cover).getCreatedFromResId());
		assertEquals("1", AppRun.prefs().getString("isDownLoad2", ""));
		tapAt(cover);
		assertTrue("package 2's lesson list", run.scene() instanceof swkdStart);
		assertEquals(2, AppRun.app().g_curPackage);
		for (int l = 1; l <= 10; l++) {
			assertEquals(pack("hz_icon_l" + l + "_2.png"), file(run.view(l)));
		}
		assertEquals(pack("hz_main_word_2.png"), file(run.scene().getChildAt(2)));
		assertEquals("hz_bs0_2", AppRun.app().g_iniInfos.hz_word.get(0).redname);
	}

	@Test
	public void lessonOfBookFourPlaysDownloadedSoundAndGifAndItsTestAndReviewUseIt() throws Exception {
		downloadBookFour();
		run.click(4);
		run.click(1);
		assertTrue(run.scene() instanceof swkdWord);
		AppRun.idleFor(600);
		assertPlayed(pack("hz_zv0_2.mp3"));
		java.lang.reflect.Field gif = GifView.class.getDeclaredField("gif");
		gif.setAccessible(true);
		assertNotNull("stroke-order GIF read from the pack", gif.get(run.view(10)));

		run.click(3);
		assertTrue(run.scene() instanceof swkdSoundTest);
		swkStructs s = Quiz.ini();
		Quiz.passDog(run);
		struct_soundtest q = s.hz_sound_t_con.get(0);
		assertEquals(pack(s.hz_word.get(q.resutlid).pyname + ".png"), file(run.view(12)));
		assertEquals(pack(s.getwordpic(s.hz_word.get(q.select_1).word) + ".png"), file(run.view(13)));
		AppRun.idleFor(2100);
		assertPlayed(pack(s.hz_word.get(q.resutlid).soundname + ".mp3"));
		for (int n = 1; n <= 5; n++) {
			Quiz.answerSound(run, n == 1);
			AppRun.idleFor(500);
		}
		for (int n = 1; n <= 5; n++) {
			Quiz.answerItem(run, false);
		}
		assertEquals("90", AppRun.prefs().getString("Grade1_G", ""));

		run.click(3101);
		assertTrue(run.scene() instanceof swkdReview);
		assertEquals(pack(s.hz_wordpic.get(q.resutlid).pic + ".png"), file(run.view(50)));
		Quiz.tap(run, 280, 113);
		String snd = pack(s.hz_wordpic.get(q.resutlid).sound + ".mp3");
		assertPlayed(snd);
		// the sound file gone: a tap starts no player
		assertTrue(new File(snd).delete());
		ShadowMediaPlayer.addException(DataSource.toDataSource(snd), new java.io.FileNotFoundException(snd));
		Quiz.tap(run, 280, 113);
		assertNull(org.robolectric.util.ReflectionHelpers.getField(run.scene(), "wordPlayer"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void afterARestartTheBookIsOpenAndItsLessonsNeedNoNewDownload() {
		downloadBookFour();
		AppRun.serverOff();
		run = AppRun.start(true);
		assertEquals(View.INVISIBLE, run.view(24).getVisibility());
		assertEquals(2130837506, pic(run.view(4)).getCreatedFromResId());
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		run.click(4);
		assertSame("no download dialog", before, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(run.scene() instanceof swkdStart);
		run.click(2);
		assertTrue(run.scene() instanceof swkdWord);
		AppRun.idleFor(600);
		assertPlayed(pack("hz_zv5_2.mp3"));
	}

	/** Every pack, fetched as the app does, parses with swkStructs, follows package 1's rules and holds every file it names. */
	@Test
	public void everyPackParsesAndHoldsEveryFileItNames() throws Exception {
		for (int n = 2; n <= 6; n++) {
			boolean[] done = { false };
			CzDownLoadManager dm = new CzDownLoadManager(run.activity);
			dm.setDownLoadMsgHandle(new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message m) {
					done[0] |= m.what == 3;
				}
			});
			dm.downFileByName("hz_" + n + "_w");
			AppRun.waitFor(() -> done[0]);
			String dir = CzDownLoadManager.getSaveDir() + "hz_" + n + "_w/", p = "package " + n + ": ";
			swkStructs s = new swkStructs(run.activity);
			s.loadInis(n);
			List<String> names = new ArrayList<>();
			names.add("hz_main_word_" + n + ".png");
			for (int l = 1; l <= 10; l++) {
				names.add("hz_icon_l" + l + "_" + n + ".png");
			}
			assertEquals(p + "50 words", 50, s.hz_word.size());
			Set<String> words = new HashSet<>();
			StringBuilder text = new StringBuilder();
			for (int k = 0; k < 50; k++) {
				struct_word w = s.hz_word.get(k);
				assertEquals(p + w.word, (k / 5 + 1) * 10 + k % 5 + 1, w.lindex * 10 + w.sindex);
				words.add(w.word);
				text.append(w.word);
				names.add("word" + (701 + 50 * (n - 1) + k) + ".png");
				names.add(w.redname + ".gif");
				names.add(w.soundname + ".mp3");
				names.add(w.pyname + ".png");
			}
			assertEquals(p + "50 different words", 50, words.size());
			for (struct_wordpic w : s.hz_wordpic) {
				names.add(w.pic + ".png");
				names.add(w.pic1 + ".png");
				names.add(w.sound + ".mp3");
			}
			int[] phrases = new int[11], sentences = new int[11];
			for (struct_phrase ph : s.hz_phrase) {
				phrases[ph.lindex]++;
				text.append(ph.phrase);
				names.add(ph.soundname + ".mp3");
				names.add(ph.picname + ".png");
			}
			for (struct_sentence se : s.hz_sentence) {
				sentences[se.lindex]++;
				assertEquals(p + se.sentence, se.sentence.length(), se.s_end1 + se.s_end2 + se.s_end3 + se.s_end4);
				text.append(se.sentence);
				names.add(se.soundname + ".mp3");
			}
			for (int l = 1; l <= 10; l++) {
				assertTrue(p + "lesson " + l + " has phrases and a sentence", phrases[l] > 0 && sentences[l] > 0);
			}
			for (struct_ptest t : s.hz_ptest) {
				text.append(t.phrase);
				assertEquals(p + t.phrase, 1, t.phrase.length() - t.phrase.replace("*", "").length());
				Set<String> cards = new HashSet<>();
				cards.add(t.right);
				for (String w : t.wrong.split(",")) {
					assertTrue(p + t.phrase + " cards differ", cards.add(w));
				}
				assertNotEquals(p + t.phrase, 3, cards.size());
				for (String c : cards) {
					assertTrue(p + t.phrase, Integer.parseInt(c) < s.hz_wordpic.size());
				}
			}
			for (struct_stest t : s.hz_stest) {
				text.append(t.sentence);
				String blanks = t.sentence.replaceAll("[^*%&]", "");
				assertEquals(p + t.sentence, t.num, blanks.length());
				int size = "*%&".indexOf(blanks.charAt(0)) + 1, wrong = t.wrong.split(",").length;
				assertTrue(p + t.sentence, wrong >= new int[] { 0, 5, 3, 1 }[t.num]);
				for (String a : (t.right + "," + t.wrong).split(",")) {
					assertEquals(p + a, size, a.split("%").length);
					for (String i : a.split("%")) {
						assertTrue(p + a, Integer.parseInt(i) < s.hz_wordpic.size());
					}
				}
				for (String a : t.right.split(",")) {
					assertFalse(p + a, ("," + t.wrong + ",").contains("," + a + ","));
				}
			}
			for (char c : text.toString().replaceAll("[*%&]", "").toCharArray()) {
				assertNotNull(p + c + " has a wordpic row", s.getwordpic(String.valueOf(c)));
			}
			for (String f : names) {
				assertTrue(p + f, new File(dir + f).length() > 0);
			}
			for (int l = 0; l <= 10; l++) {
				int lesson = l;
				Thread t = new Thread(() -> s.create_testcon(lesson));
				t.setDaemon(true);
				t.start();
				t.join(2000);
				assertFalse(p + "the test of lesson " + l + " is built", t.isAlive());
				for (struct_testcon c : s.hz_test_con) {
					assertTrue(p + "lesson " + l, c.type == 1 || c.type == 2);
				}
			}
		}
	}
}
