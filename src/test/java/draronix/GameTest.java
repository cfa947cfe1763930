/*
 * Drives the decorating game in a Robolectric-run app through AppRun: each test starts its own
 * run, reaches a maze button, taps views by id or sends raw touches at screen points worked out
 * from AbsoluteLayout params, and compares shown bitmaps with drawable resources. The game's state
 * lives in AppRun.prefs(), which tests read, and sometimes seed, to check what survives leaving
 * the scene and entering it again.
 */
package draronix;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The decorating game (swkdGame), played from the home page's maze buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	/** Per scene: sky or wallpaper (tag 1), floor (tag 2), the first shop item. */
	static final String[][] PICS = {
		{ "hz_game_wallpaper_1_1", "hz_game_floor_1_1", "hz_game_item_1_1" },
		{ "hz_game_sky_1_2", "hz_game_road_1_2", "hz_game_item_1_2" },
		{ "wallpaper_1_3", "floor_1_3", "item_1_3" },
		{ "hz_game_zoo_bg_1_4", "hz_game_zoo_fl_1_4", "hz_game_zoo_item_1_4" },
		{ "hz_game_sky_1_5", "hz_game_floor_1_5", "hz_game_item_1_5" },
		{ "hz_game_sky_1_6", "hz_game_floor_1_6", "hz_game_item_1_6" },
		{ "hz_game_sky_1", "hz_game_floor_1", "hz_game_item_1" },
	};

	/** A new user opens book 1 (the lesson list gives 50 stars), goes back home and taps maze button n. */
	static AppRun enter(int scene) {
		AppRun run = AppRun.start(true);
		run.click(3);
		run.click(13);
		// Maze buttons carry tags 10 to 16 for scenes 1 to 7, so scene 1 clicks tag 10.
		run.click(9 + scene);
		return run;
	}

	static View find(AppRun run, int id) {
		// findViewById gives null for an id the scene lacks, which the tests use to check that an
		// item or layer is absent.
		return run.scene().findViewById(id);
	}

	static void tap(AppRun run, int id) {
		find(run, id).performClick();
		AppRun.idle();
	}

	static AbsoluteLayout.LayoutParams lp(View v) {
		return (AbsoluteLayout.LayoutParams) v.getLayoutParams();
	}

	/** Screen centre of a view inside one of the game's layers. */
	static float[] at(View v) {
		// Both the view and its parent layer must have AbsoluteLayout params, since a child's x
		// and y are relative to its layer; a 50 px wide view at x 100 in a layer at x 200 has its
		// centre at 200 + 100 + 25 = 325.
		AbsoluteLayout.LayoutParams p = lp(v), layer = lp((View) v.getParent());
		return new float[] { layer.x + p.x + p.width / 2f, layer.y + p.y + p.height / 2f };
	}

	static void tapAt(AppRun run, float x, float y) {
		run.touch(MotionEvent.ACTION_DOWN, x, y);
		run.touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A drag whose last move before the lift is 1 px. */
	static void dragEndingSlowly(AppRun run, float x, float y, float dy) {
		// The pointer moves dy + 1 px in all, in two steps; with dy 100 it ends 101 px below the
		// start, and the last step is only 1 px.
		run.touch(MotionEvent.ACTION_DOWN, x, y);
		run.touch(MotionEvent.ACTION_MOVE, x, y + dy);
		run.touch(MotionEvent.ACTION_MOVE, x, y + dy + 1);
		run.touch(MotionEvent.ACTION_UP, x, y + dy + 1);
	}

	static boolean shows(View v, String name) {
		Resources r = v.getResources();
		// getIdentifier returns 0 for an unknown name, so a missing drawable gives false instead
		// of a decode failure; otherwise the shown bitmap is compared pixel by pixel with a fresh
		// decode of the resource.
		int id = r.getIdentifier(name, "drawable", v.getContext().getPackageName());
		return id != 0 && ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeResource(r, id));
	}

	static String stars(AppRun run) {
		return ((TextView) find(run, 2008)).getText().toString();
	}

	/** Home button, then the same maze button again. */
	static void leaveAndReturn(AppRun run, int scene) {
		tap(run, 2004);
		assertTrue(run.scene() instanceof swkdHomePage);
		// Entering again rebuilds the scene, so what it shows afterwards has to come from saved
		// state.
		run.click(9 + scene);
	}

	@Test
	public void mazeButtonsOpenTheirScenesAndHomeReturns() {
		AppRun run = enter(1);
		// Each pass ends on the home page, so scenes after the first are opened straight from
		// their maze button.
		for (int s = 1; s <= 7; s++) {
			if (s > 1) {
				run.click(9 + s);
			}
			assertTrue(run.scene() instanceof swkdGame);
			assertTrue("scene " + s, shows(find(run, 1), PICS[s - 1][0]));
			assertTrue("scene " + s, shows(find(run, 2), PICS[s - 1][1]));
			assertTrue("scene " + s, shows(find(run, 2200), PICS[s - 1][2]));
			// Only scenes 1 and 3 have the line layer with id 3.
			assertEquals(s == 1 || s == 3, find(run, 3) != null);
			assertEquals(View.VISIBLE, find(run, 2002).getVisibility());
			assertEquals(View.VISIBLE, find(run, 2015).getVisibility());
			assertEquals(View.INVISIBLE, find(run, 2016).getVisibility());
			assertEquals("50", stars(run));
			// the first pictures are saved under the names initData reads back
			assertEquals("1", AppRun.prefs().getString("Game_Line1_" + s, ""));
			tap(run, 2004);
			assertTrue(run.scene() instanceof swkdHomePage);
		}
	}

	@Test
	public void menuFoldsAndShopOpensScrollsCloses() {
		AppRun run = enter(1);
		View menu = (View) find(run, 2002).getParent(), shop = (View) find(run, 2200).getParent();
		// Each fold or unfold is followed by a 400 ms wait so that the menu layer reaches its end
		// position.
		tap(run, 2002);
		AppRun.idleFor(400);
		assertEquals(-75, lp(menu).y);
		tap(run, 2002);
		AppRun.idleFor(400);
		assertEquals(0, lp(menu).y);

		tap(run, 2015);
		assertEquals(0, lp(shop).y);
		assertEquals(View.VISIBLE, find(run, 2016).getVisibility());
		assertEquals(View.INVISIBLE, find(run, 2015).getVisibility());
		// three shelves (9 items): 1138 high, scrolls from 0 up to 768-1138+50 = -320
		run.drag(512, 700, 512, 100);
		// A 600 px upward drag goes past the limit and is held at -320.
		assertEquals(-320, lp(shop).y);
		run.drag(512, 100, 512, 300);
		// From -320, a 200 px downward drag gives -120.
		assertEquals(-120, lp(shop).y);
		float[] sofa = at(find(run, 2204));
		// A drag that starts on a shop item still scrolls the shop: -120 + 101 = -19.
		dragEndingSlowly(run, sofa[0], sofa[1], 100);
		assertEquals("a scroll buys nothing", "50", stars(run));
		assertEquals(-19, lp(shop).y);
		tap(run, 2016);
		// Closing the shop moves it to y 768, the bottom edge of the 768-high screen.
		assertEquals(768, lp(shop).y);
		assertEquals(View.VISIBLE, find(run, 2015).getVisibility());

		// folding the menu also closes an open shop
		tap(run, 2015);
		// The shop is opened first, so this fold is what closes it.
		tap(run, 2002);
		assertEquals(768, lp(shop).y);
		assertEquals(View.VISIBLE, find(run, 2015).getVisibility());
	}

	@Test
	public void buyingSpendsStarsOnlyWhenTheyCoverThePrice() {
		AppRun run = enter(1);
		TextView price40 = (TextView) find(run, 2405);
		// With 50 stars, the 40-star price at 2405 is white and the price at 2407 is red.
		assertEquals(Color.WHITE, price40.getCurrentTextColor());
		assertEquals(Color.RED, ((TextView) find(run, 2407)).getCurrentTextColor());

		tap(run, 2015);
		float[] sofa = at(find(run, 2204));
		tapAt(run, sofa[0], sofa[1]);
		// The sofa costs 30, so 50 - 30 = 20, both on screen and in Game_Star.
		assertEquals("20", stars(run));
		assertEquals("20", AppRun.prefs().getString("Game_Star", ""));
		assertEquals(View.VISIBLE, find(run, 2015).getVisibility());
		View item = find(run, 500);
		assertTrue(shows(item, "hz_game_item_5_1"));
		// A bought item is placed with its centre at the middle of the 1024x768 screen.
		assertEquals(512, (int) at(item)[0]);
		assertEquals(384, (int) at(item)[1]);
		assertEquals(Color.RED, price40.getCurrentTextColor());
		// At 20 stars the 40-star price turns red, while the price at 2401 stays white.
		assertEquals(Color.WHITE, ((TextView) find(run, 2401)).getCurrentTextColor());

		// 40 stars are too dear now: nothing is bought, the shop stays open
		tap(run, 2015);
		float[] vase = at(find(run, 2205));
		tapAt(run, vase[0], vase[1]);
		assertEquals("20", stars(run));
		assertEquals(View.VISIBLE, find(run, 2016).getVisibility());
		assertNull(find(run, 501));

		// the stars and the bought item are still there after leaving
		leaveAndReturn(run, 1);
		assertEquals("20", stars(run));
		assertTrue(shows(find(run, 500), "hz_game_item_5_1"));
		assertEquals(512, (int) at(find(run, 500))[0]);
		assertEquals(384, (int) at(find(run, 500))[1]);

		// all 100 slots of the room used (99 of them deleted): a 101st item is not bought
		SharedPreferences.Editor e = AppRun.prefs().edit().putString("MaxItem1_1", "100");
		for (int i = 2; i <= 100; i++) {
			// Item 1 keeps its entry; slots 2 to 100 are marked deleted with "-1".
			e.putString("UserItem_1_" + i + "_1", "-1");
		}
		e.commit();
		leaveAndReturn(run, 1);
		tap(run, 2015);
		// The price of 2201 is shown by 2401, which was white at 20 stars, so only the used-up
		// slots can stop this purchase.
		float[] cheap = at(find(run, 2201));
		tapAt(run, cheap[0], cheap[1]);
		assertEquals("20", stars(run));
		assertEquals("100", AppRun.prefs().getString("MaxItem1_1", ""));
	}

	@Test
	public void draggedItemKeepsItsPlaceAndDeleteRemovesIt() {
		AppRun run = enter(1);
		tap(run, 2015);
		float[] bed = at(find(run, 2200));
		tapAt(run, bed[0], bed[1]);
		// The new bed starts at the screen centre 512,384, so the drag starts on it.
		run.drag(512, 384, 212, 584);
		assertEquals(212, (int) at(find(run, 500))[0]);
		assertEquals(584, (int) at(find(run, 500))[1]);

		leaveAndReturn(run, 1);
		View item = find(run, 500);
		assertTrue(shows(item, "hz_game_item_1_1"));
		assertEquals(212, (int) at(item)[0]);
		assertEquals(584, (int) at(item)[1]);

		dragEndingSlowly(run, 212, 584, -100);
		leaveAndReturn(run, 1);
		// dragEndingSlowly ends at 584 - 100 + 1 = 485, and the item keeps that y.
		assertEquals(485, (int) at(find(run, 500))[1]);

		// A tap selects the item; 15999 then deletes it.
		tapAt(run, 212, 485);
		tap(run, 15999);
		assertNull(find(run, 500));
		assertEquals("-1", AppRun.prefs().getString("UserItem_1_1_1", ""));
		leaveAndReturn(run, 1);
		assertNull(find(run, 500));
	}

	@Test
	public void aMazeButtonStraightAfterStartOpensTheLessonListsRoom() {
		AppRun run = AppRun.start(true);
		// Tag 10 is tapped right after start, without opening book 1 first.
		run.click(10);
		tapAt(run, 512, 300);
		String sky = AppRun.prefs().getString("Game_Sky1_1", "");
		assertNotEquals("1", sky);
		tap(run, 2004);
		run.click(3);
		run.click(13);
		run.click(10);
		// Reaching the same room later by the book-1 path still shows the sky chosen here, so that
		// path does not reset the room.
		assertTrue(shows(find(run, 1), "hz_game_wallpaper_" + sky + "_1"));
	}

	@Test
	public void tappingSkyLineAndFloorChangesThemForGood() {
		AppRun run = enter(1);
		// The three taps hit the sky at y 300, the line at y 538 and the floor at y 700.
		tapAt(run, 512, 300);
		tapAt(run, 512, 538);
		tapAt(run, 512, 700);
		SharedPreferences p = AppRun.prefs();
		String sky = p.getString("Game_Sky1_1", ""), line = p.getString("Game_Line1_1", ""),
				floor = p.getString("Game_Fl1_1", "");
		assertNotEquals("1", sky);
		assertNotEquals("1", line);
		assertNotEquals("1", floor);
		// The first pass checks the screen right after the taps; the second checks it after
		// leaving and returning.
		for (int i = 0; i < 2; i++) {
			assertTrue(shows(find(run, 1), "hz_game_wallpaper_" + sky + "_1"));
			assertTrue(shows(find(run, 3), "hz_game_line_" + line + "_1"));
			assertTrue(shows(find(run, 2), "hz_game_floor_" + floor + "_1"));
			leaveAndReturn(run, 1);
		}
	}
}
