package draronix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SmokeTest {
	static void dump(android.view.View v, String ind) {
		System.out.println(ind + v.getClass().getSimpleName() + " id=" + v.getId() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " lp=" + (v.getLayoutParams() instanceof android.widget.AbsoluteLayout.LayoutParams ? ((android.widget.AbsoluteLayout.LayoutParams) v.getLayoutParams()).x + "," + ((android.widget.AbsoluteLayout.LayoutParams) v.getLayoutParams()).y : ""));
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
	}
	@Test
	public void starts() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		android.view.View d = a.getWindow().getDecorView();
		android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(1024, 768, android.graphics.Bitmap.Config.ARGB_8888);
		d.draw(new android.graphics.Canvas(bm));
		try (java.io.FileOutputStream o = new java.io.FileOutputStream("target/smoke.png")) { bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); } catch (Exception e) { throw new RuntimeException(e); }
		System.out.println("SCREEN " + a.getWindowManager().getDefaultDisplay().getWidth() + "x" + a.getWindowManager().getDefaultDisplay().getHeight());
	}
}
