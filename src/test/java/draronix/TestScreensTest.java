/*
 * Drives the lesson test end to end through the Quiz helpers: the dog intro, five sound questions
 * dragged to their answers, five word or sentence items, then the result, review and grade
 * screens. swkStructs, read through Quiz.ini(), is the state shared between the screens and the
 * assertions; its counters (hz_sound_testindex, hz_testindex, hz_testgrade) advance with each
 * answer. Results persist in shared preferences as Max_Grade, GradeN_Y/M/D/G and Game_Star, which
 * some tests seed beforehand to choose which row a new result lands in.
 */
package draronix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;

import cn.cheerz.swkd3mi.R;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** The lesson test (sound questions, word and sentence items), its result, review and grade screens. */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

	private static ShadowSoundPool sounds(AppRun run) {
		return shadowOf((SoundPool) ReflectionHelpers.getField(run.activity, "mianSoundPool"));
	}

	/**
	 * Counts only direct children of the scene that are ImageViews with an id above 0 showing the
	 * picture pic; views with no positive id are never counted.
	 */
	private static int count(AppRun run, String pic) {
		int n = 0;
		for (int i = 0; i < run.scene().getChildCount(); i++) {
			View v = run.scene().getChildAt(i);
			if (v.getId() > 0 && v instanceof android.widget.ImageView && Quiz.picName(v).equals(pic)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void soundTestShowsTheDogFirstThenFiveQuestionsToDrag() {
		AppRun run = Quiz.lessonList();
		Quiz.openLessonTest(run, 2);
		assertEquals(View.VISIBLE, run.view(2).getVisibility());
		assertTrue(sounds(run).wasResourcePlayed(R.raw.hz_startquzi));
		AppRun.idleFor(1000);
		// A tap at 1000 ms, while the dog is still showing, must not bring up a question; even at
		// 2600 ms view 10 is still absent.
		Quiz.tap(run, 900, 700);               // the dog is still busy: no question yet
		AppRun.idleFor(1600);
		assertNull(run.view(10));
		Quiz.passDog(run);
		assertEquals(View.INVISIBLE, run.view(2).getVisibility());

		swkStructs s = Quiz.ini();
		struct_soundtest q = s.hz_sound_t_con.get(0);
		// Five words per lesson, so index 5 is the second lesson's first word (5 / 5 = 1).
		assertEquals(5, q.resutlid);                // lesson 2's first word
		assertEquals(s.hz_word.get(5).pyname, Quiz.picName(run.view(12)));
		// View 12 shows the right word's picture; view 15 shows the picture of choice select_3.
		assertEquals(s.getwordpic(s.hz_word.get(q.select_3).word), Quiz.picName(run.view(15)));
		AppRun.idleFor(4000);                       // the word is played once
		MediaPlayer word = ReflectionHelpers.getField(run.scene(), "wordPlayer");
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(word).getState());
		// The player's source must be the raw resource named by the word's soundname.
		assertEquals(run.activity.getResources().getIdentifier(s.hz_word.get(5).soundname, "raw",
				run.activity.getPackageName()), shadowOf(word).getSourceResId());

		for (int n = 1; n <= 5; n++) {
			assertEquals(n, s.hz_sound_testindex);
			// The dog's view 2 exists only while the first question is up.
			assertEquals(n == 1, run.view(2) != null);
			Quiz.answerSound(run, false);
			AppRun.idleFor(500);
		}
		assertTrue(run.scene() instanceof swkdWordTest || run.scene() instanceof swkdPhraseTest);
		assertEquals(5, s.hz_testgrade);
		for (struct_soundtest t : s.hz_sound_t_con) {
			assertTrue(t.isright);
		}
		int good = 0;
		// The praise sound varies among hz_test_good1_1 to hz_test_good10_1, so the playbacks of
		// all ten are summed: exactly 5, one per right answer.
		for (int i = 1; i <= 10; i++) {
			good += sounds(run).getResourcePlaybacks(run.activity.getResources().getIdentifier(
					"hz_test_good" + i + "_1", "raw", run.activity.getPackageName())).size();
		}
		assertEquals(5, good);
	}

	@Test
	public void wrongCardGoesBackAndCostsTheItemThenTheResultIsSaved() {
		// Seeding Max_Grade at "2" makes this result go to slot 3.
		AppRun.prefs().edit().putString("Max_Grade", "2").commit();
		AppRun run = Quiz.lessonList();
		Quiz.openLessonTest(run, 1);
		Quiz.soundTest(run, 0);
		swkStructs s = Quiz.ini();
		boolean wordWrong = false, sentenceWrong = false;
		for (int n = 1; n <= 5; n++) {
			boolean word = run.scene() instanceof swkdWordTest;
			// Only the first item of each kind is answered wrongly: if item 1 is a word, wrong is
			// true and wordWrong becomes set, so later word items are answered right.
			boolean wrong = word ? !wordWrong : !sentenceWrong;
			wordWrong |= word;
			sentenceWrong |= !word;
			Quiz.answerItem(run, wrong);
			assertEquals(!wrong, s.hz_test_con.get(n - 1).isright);
		}
		assertTrue(wordWrong && sentenceWrong);

		// the result screen: 8 of 10 right
		Calendar c = Calendar.getInstance();
		// Five right sound answers plus three right items out of five give 8 of 10, stored as "80"
		// in slot 3.
		assertEquals("3", AppRun.prefs().getString("Max_Grade", ""));
		assertEquals("" + c.get(Calendar.YEAR), AppRun.prefs().getString("Grade3_Y", ""));
		assertEquals("" + (c.get(Calendar.MONTH) + 1), AppRun.prefs().getString("Grade3_M", ""));
		assertEquals("" + c.get(Calendar.DAY_OF_MONTH), AppRun.prefs().getString("Grade3_D", ""));
		assertEquals("80", AppRun.prefs().getString("Grade3_G", ""));
		assertEquals("58", AppRun.prefs().getString("Game_Star", ""));
		assertEquals(58, s.starnum);
		assertEquals(4, count(run, "hz_test_star"));
		for (int id = 3100; id <= 3103; id++) {
			assertTrue(run.view(id) instanceof android.widget.Button);
		}

		// Starting again resets the grade to 0 and the index to 1, but Max_Grade stays "3", since
		// no new result has been saved.
		run.click(3100);                            // again: a new test with the dog
		assertTrue(run.scene() instanceof swkdSoundTest);
		assertNotNull(run.view(2));
		assertEquals(0, s.hz_testgrade);
		assertEquals(1, s.hz_testindex);
		assertEquals("3", AppRun.prefs().getString("Max_Grade", ""));
	}

	@Test
	public void reviewUnderlinesTheWrongAnswersAndATapPlaysTheWord() {
		AppRun run = Quiz.lessonList();
		Quiz.openLessonTest(run, 3);
		Quiz.soundTest(run, 2);
		swkStructs s = Quiz.ini();
		struct_testcon first = s.hz_test_con.get(0);
		Quiz.items(run, 1);
		// The grade of 80 means two of the ten answers were wrong.
		assertEquals("80", AppRun.prefs().getString("Grade1_G", ""));

		run.click(3101);
		assertTrue(run.scene() instanceof swkdReview);
		assertTrue(sounds(run).wasResourcePlayed(R.raw.hz_fuxi));
		AppRun.idleFor(1600);
		int lines = 2;                              // the second sound question and the first item ...
		// A sentence item gets one line per blank word: starting at 1 for the sound question, each
		// '*' adds 1, '%' 2 and '&' 3, other characters 0 (indexOf gives -1). For example "a*b%"
		// gives 1 + 1 + 2 = 4.
		if (first.type == 2) {                      // ... every word of its blanks
			lines = 1;
			for (char ch : first.testcon.toCharArray()) {
				lines += "*%&".indexOf(ch) + 1;
			}
		}
		assertEquals(lines, count(run, "hz_test_reviewline"));
		assertNotNull(run.view(12000));

		// The tap at x 280 hits a right answer and creates no player; the tap at x 410 plays the
		// sound of the second sound question's word, looked up in hz_wordpic.
		Quiz.tap(run, 280, 113);                    // a right answer: nothing plays
		assertNull(ReflectionHelpers.getField(run.scene(), "wordPlayer"));
		Quiz.tap(run, 410, 113);
		MediaPlayer word = ReflectionHelpers.getField(run.scene(), "wordPlayer");
		assertTrue(word.isPlaying());
		String snd = s.hz_wordpic.get(s.hz_sound_t_con.get(1).resutlid).sound;
		assertEquals(run.activity.getResources().getIdentifier(snd, "raw", run.activity.getPackageName()),
				shadowOf(word).getSourceResId());
		Quiz.tap(run, 410, 113);                    // a second tap: the first player is released
		// Tapping again releases the previous player, which reaches the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(word).getState());
	}

	@Test
	public void gradeHistoryShowsTheNewRowFirstAndScrollsPastFiveRows() {
		// Five stored rows of 50 mean the new test becomes the sixth row, shown first.
		android.content.SharedPreferences.Editor e = AppRun.prefs().edit().putString("Max_Grade", "5");
		for (int i = 1; i <= 5; i++) {
			e.putString("Grade" + i + "_Y", "2023").putString("Grade" + i + "_M", "9")
					.putString("Grade" + i + "_D", "1").putString("Grade" + i + "_G", "50");
		}
		e.commit();
		AppRun run = Quiz.lessonList();
		Quiz.openLessonTest(run, 4);
		Quiz.soundTest(run, 0);
		Quiz.items(run, 0);
		run.click(3103);
		assertTrue(run.scene() instanceof swkdGrade);
		swkdBaseLayout rows = (swkdBaseLayout) run.scene().getChildAt(1);
		// Each row uses the same tag slots shifted by 50 per row: the top row has its number at
		// 101, its year digits at 105 to 108, and a grade of 100 at 115 to 117; the sixth row's
		// slot 118 is 5 * 50 + 118 = 368.
		assertEquals("hz_num_1", Quiz.picName(rows.getChildByTag(101)));     // row 1: today's test
		String year = "" + Calendar.getInstance().get(Calendar.YEAR);
		for (int k = 0; k < 4; k++) {
			assertEquals("hz_num_" + year.charAt(k), Quiz.picName(rows.getChildByTag(105 + k)));
		}
		assertEquals("hz_num_1", Quiz.picName(rows.getChildByTag(115)));    // 100
		assertEquals("hz_num_0", Quiz.picName(rows.getChildByTag(117)));
		assertEquals("hz_num_5", Quiz.picName(rows.getChildByTag(5 * 50 + 118)));  // the oldest: 50
		assertNotNull(rows.getChildByTag(5 * 50 + 120));

		run.drag(512, 600, 512, 300);
		// With six rows, dragging up 300 moves the list only to -100; dragging down 40 then moves
		// it the full 40, to -60.
		assertEquals(-100, ((android.widget.AbsoluteLayout.LayoutParams) rows.getLayoutParams()).y);
		run.drag(512, 300, 512, 340);
		assertEquals(-60, ((android.widget.AbsoluteLayout.LayoutParams) rows.getLayoutParams()).y);
	}

	@Test
	public void reviewTestOfTheLessonListRunsToItsResult() {
		AppRun run = Quiz.lessonList();
		run.click(11);
		assertTrue(run.scene() instanceof swkdSoundTest);
		swkStructs s = Quiz.ini();
		assertEquals(0, s.lessonindex);
		Set<Integer> lessons = new HashSet<>();
		for (struct_soundtest q : s.hz_sound_t_con) {
			// The lesson index is resutlid / 5, e.g. word 12 is lesson 2; five distinct lessons
			// must be drawn.
			lessons.add(q.resutlid / 5);
		}
		assertEquals(5, lessons.size());
		Quiz.soundTest(run, 0);
		Quiz.items(run, 0);
		assertEquals("1", AppRun.prefs().getString("Max_Grade", ""));
		assertEquals("100", AppRun.prefs().getString("Grade1_G", ""));
		// With no earlier results, this one goes to slot 1 with a grade of "100".
		assertEquals("60", AppRun.prefs().getString("Game_Star", ""));
		run.click(3102);
		assertTrue(run.scene() instanceof swkdGame);
	}

	@Test
	public void everyLessonsTestEndsWithFiveItemsAndEveryRowCanBeAnswered() throws InterruptedException {
		AppRun run = Quiz.lessonList();
		swkStructs s = Quiz.ini();
		for (int lesson = 0; lesson <= 10; lesson++) {
			for (int k = 0; k < 20; k++) {
				int l = lesson;
				// Each draw runs on a daemon thread joined for up to 2 s, so a draw that never
				// ends fails the test instead of hanging the run.
				Thread t = new Thread(() -> s.create_testcon(l));
				t.setDaemon(true);
				t.start();
				t.join(2000);
				assertFalse("lesson " + lesson + " never ends", t.isAlive());
				for (struct_testcon c : s.hz_test_con) {
					assertTrue(c.type == 1 || c.type == 2);
				}
			}
		}
		// each shipped row in its screen: the right card is there and fills the gaps; a tap
		// beside the cards first changes nothing. Row -1 is row 0 with two wrong entries.
		for (int r = -1; r < s.hz_ptest.size() + s.hz_stest.size(); r++) {
			for (int i = 0; i < 5; i++) {
				struct_testcon c = s.hz_test_con.get(i);
				if (r < s.hz_ptest.size()) {
					struct_ptest p = s.hz_ptest.get(Math.max(r, 0));
					c.type = 1;
					c.testcon = p.phrase;
					c.right = p.right;
					// The regex drops the last comma-separated entry, e.g. "a,b,c" becomes "a,b".
					c.wrong = r < 0 ? p.wrong.replaceAll(",[^,]*$", "") : p.wrong;
				} else {
					struct_stest p = s.hz_stest.get(r - s.hz_ptest.size());
					c.type = 2;
					c.testcon = p.sentence;
					c.right = p.right;
					c.wrong = p.wrong;
					c.choicenum = p.num;
					c.s_end = p.s_end;
					c.maxnum = p.maxnum;
				}
			}
			s.hz_testindex = 1;
			// Opens the item screen for the first item's type: argument 3 for a phrase, 4 for a
			// sentence.
			swkdTools.sendMsg(run.scene().avContextHandler, 1, 2 + s.hz_test_con.get(0).type, 1);
			// A tap away from the cards must leave the item unanswered before the right answer is
			// given.
			Quiz.tap(run, 1000, 750);
			Quiz.answerItem(run, false);
			assertTrue("row " + r, s.hz_test_con.get(0).isright);
			assertEquals(2, s.hz_testindex);
		}
	}

	@Test
	public void gradeRowsDrawTheirNumbersAndOnlyMoreThanFiveRowsScroll() {
		android.content.SharedPreferences.Editor e = AppRun.prefs().edit().putString("Max_Grade", "5");
		// Rows are listed newest first, so with Max_Grade "5" row 5 is Grade1 (12/5, 100) and
		// Grade6 is not shown.
		String[][] rec = { { "2024", "12", "5", "100" }, { "2025", "3", "25", "0" }, { "2025", "4", "1", "70" },
				{ "2025", "4", "2", "70" }, { "2025", "4", "3", "70" }, { "2025", "4", "4", "70" } };
		for (int i = 0; i < 6; i++) {
			e.putString("Grade" + (i + 1) + "_Y", rec[i][0]).putString("Grade" + (i + 1) + "_M", rec[i][1])
					.putString("Grade" + (i + 1) + "_D", rec[i][2]).putString("Grade" + (i + 1) + "_G", rec[i][3]);
		}
		e.commit();
		AppRun run = AppRun.start(true);
		swkdTools.sendMsg(run.scene().avContextHandler, 1, 10, 0);
		swkdBaseLayout rows = (swkdBaseLayout) run.scene().getChildAt(1);
		String[] first = { "hz_num_2", "hz_num_5", "hz_num_1", "hz_num_0", "hz_num_0" };   // row 5: 12/5, 100
		// Row 5's slots are 4 * 50 + 110 and so on: the month's last digit at 310, the day's at
		// 313, the grade at 315 to 317.
		int[] tags = { 310, 313, 315, 316, 317 };
		for (int k = 0; k < 5; k++) {
			assertEquals(first[k], Quiz.picName(rows.getChildByTag(tags[k])));
		}
		assertEquals("hz_num_3", Quiz.picName(rows.getChildByTag(260)));     // row 4: 3/25, 0
		assertEquals("hz_num_2", Quiz.picName(rows.getChildByTag(262)));
		assertEquals("hz_num_0", Quiz.picName(rows.getChildByTag(269)));
		run.drag(512, 600, 512, 300);
		// Five rows fit the screen, so the drag leaves them at 0.
		assertEquals(0, ((android.widget.AbsoluteLayout.LayoutParams) rows.getLayoutParams()).y);

		AppRun.prefs().edit().putString("Max_Grade", "6").commit();
		swkdTools.sendMsg(run.scene().avContextHandler, 1, 10, 0);
		rows = (swkdBaseLayout) run.scene().getChildAt(1);
		run.drag(512, 600, 512, 500);
		// With a sixth row, the same 100 px drag scrolls the list to -100.
		assertEquals(-100, ((android.widget.AbsoluteLayout.LayoutParams) rows.getLayoutParams()).y);
	}
}
