package draronix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

/**
 * Answers the lesson tests as a user does (drags cards onto the frame or blanks); the right card is
 * found from the questions swkStructs built and the picture each card shows.
 */
public class Quiz {

	static swkStructs ini() {
		return AppRun.app().g_iniInfos;
	}

	/** Home, book 1, the lesson list. */
	static AppRun lessonList() {
		AppRun run = AppRun.start(true);
		run.click(3);
		assertTrue(run.scene() instanceof swkdStart);
		return run;
	}

	/** Lesson n's first word, then its test button. */
	static void openLessonTest(AppRun run, int lesson) {
		run.click(lesson);
		assertTrue(run.scene() instanceof swkdWord);
		run.click(3);
		assertTrue(run.scene() instanceof swkdSoundTest);
	}

	/** Centre of a view from its layout params (screen = design units at 1024x768). */
	static int[] mid(View v) {
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
		return new int[] { lp.x + lp.width / 2, lp.y + lp.height / 2 };
	}

	static void dragTo(AppRun run, View v, int x, int y) {
		int[] c = mid(v);
		run.drag(c[0], c[1], x, y);
	}

	/** The drawable name an ImageView shows. */
	static String picName(View v) {
		org.robolectric.shadows.ShadowBitmap bmp = shadowOf(((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap());
		if (bmp.getCreatedFromPath() != null) {     // a downloaded pack's picture: its file name
			return new java.io.File(bmp.getCreatedFromPath()).getName().replace(".png", "");
		}
		return v.getResources().getResourceEntryName(bmp.getCreatedFromResId());
	}

	static void tap(AppRun run, int x, int y) {
		run.touch(MotionEvent.ACTION_DOWN, x, y);
		run.touch(MotionEvent.ACTION_UP, x, y);
	}

	/** The dog lands, the user taps once, the first question comes in. */
	static void passDog(AppRun run) {
		AppRun.idleFor(2600);
		tap(run, 900, 700);
		AppRun.idleFor(1000);
	}

	/** Option index (0..3) of the current sound question's answer. */
	static int soundAnswer() {
		struct_soundtest q = ini().hz_sound_t_con.get(ini().hz_sound_testindex - 1);
		int[] s = { q.select_1, q.select_2, q.select_3, q.select_4 };
		for (int k = 0; k < 4; k++) {
			if (s[k] == q.resutlid) {
				return k;
			}
		}
		throw new AssertionError("answer not among the choices");
	}

	/** Drops the current sound question's card on the frame; wrongFirst drops another card first. */
	static void answerSound(AppRun run, boolean wrongFirst) {
		int k = soundAnswer();
		if (wrongFirst) {
			dragTo(run, run.view(23 + (k + 1) % 4), 512, 348);
			AppRun.idleFor(500);
		}
		dragTo(run, run.view(23 + k), 512, 348);
		AppRun.idleFor(1600);
	}

	/** The dog intro, then the five sound questions; wrongAt (1..5, 0 none) gets a wrong drop first. */
	static void soundTest(AppRun run, int wrongAt) {
		passDog(run);
		for (int q = 1; q <= 5; q++) {
			assertTrue(run.scene() instanceof swkdSoundTest);
			answerSound(run, q == wrongAt);
			AppRun.idleFor(500);
		}
	}

	/** Answers the current word or sentence item; a wrong card is first dropped on the target if asked. */
	static void answerItem(AppRun run, boolean wrongFirst) {
		struct_testcon t = ini().hz_test_con.get(ini().hz_testindex - 1);
		if (run.scene() instanceof swkdWordTest) {
			int len = t.testcon.length(), x = t.testcon.indexOf('*') * 160 + 512 - (len - 1) * 80;
			String right = ini().hz_wordpic.get(Integer.parseInt(t.right)).pic1;
			View ok = null, bad = null;
			for (int i = 2000; i < 2004; i++) {
				View v = run.view(i);
				if (v != null && picName(v).equals(right)) {
					ok = run.view(i - 10);
				} else if (v != null) {
					bad = run.view(i - 10);
				}
			}
			assertNotNull("right card shown", ok);
			if (wrongFirst) {
				dropBack(run, bad, x, 318);
			}
			dragTo(run, ok, x, 318);
		} else {
			assertTrue(run.scene() instanceof swkdPhraseTest);
			int per = t.result1.split("%").length + 1, card = 0;
			if (wrongFirst) {
				int[] b = blank(t, 0);
				dropBack(run, run.view(2000 + t.choicenum * per), b[0], b[1]);
			}
			for (int n = 0; blank(t, n) != null; n++) {
				int[] b = blank(t, n);
				dragTo(run, run.view(2000 + card++ * per), b[0], b[1]);
			}
		}
		AppRun.idleFor(1600);
	}

	/** Drops a wrong card on the target and checks it goes back to where it was. */
	static void dropBack(AppRun run, View card, int x, int y) {
		int[] was = mid(card);
		dragTo(run, card, x, y);
		AppRun.idleFor(500);
		assertArrayEquals(was, mid(card));
	}

	/** Centre of the n-th blank of a sentence item, as swkdPhraseTest lays the row out; null past the last. */
	static int[] blank(struct_testcon t, int n) {
		int x = 550 - t.maxnum * 60, y = t.s_end == 0 ? 318 : 268;
		for (int i = 0; i < t.testcon.length(); i++) {
			int half = "*%&".indexOf(t.testcon.charAt(i)) < 0 ? 0 : new int[] { 60, 110, 150 }["*%&".indexOf(t.testcon.charAt(i))];
			if (half > 0 && n-- == 0) {
				return new int[] { x + half, y };
			}
			x += half == 0 ? 120 : half * 2 + 20;
			if (t.s_end > 0 && i + 1 == t.s_end) {
				x = (half == 0 ? 562 : 550) - t.maxnum * 60;
				y = 398;
			}
		}
		return null;
	}

	/** Answers the five items; wrongAt (1..5, 0 none) gets a wrong drop first. Ends on the result screen. */
	static void items(AppRun run, int wrongAt) {
		for (int q = 1; q <= 5; q++) {
			answerItem(run, q == wrongAt);
		}
	}
}
